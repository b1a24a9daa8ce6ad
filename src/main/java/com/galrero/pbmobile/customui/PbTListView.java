/*
 * Drives a pull-to-refresh header, added as the first non-selectable row, through a four-state
 * machine. In the done state a top padding of minus its height hides the header. Pull and release
 * follow a drag. Refreshing shows the header at full size. A downward drag that starts with the
 * first row visible moves the header by half the finger distance. Letting go past the header
 * height switches to refreshing and calls the OnRefreshListener. The owner must later call
 * onRefreshComplete to hide the header. With no refresh listener set, touches go straight to the
 * ListView.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrero.uimanager.uicontroll.PbUIListener;

/**
 * ListView with a pull-to-refresh header (always the first row): pulled down past the header height and released, it
 * shows the refreshing state and calls the OnRefreshListener; onRefreshComplete hides the header.
 */
public class PbTListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * updateHeader treats any value other than pull, release or refreshing like STATE_DONE.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    // 拉动距离与头部位移的比例
    private static final int RATIO = 2;

    private LinearLayout headerView;
    private TextView tipView;
    private ProgressBar progressBar;
    /**
     * This height is measured once at construction. It serves both as the hiding padding and as
     * the pull distance needed to reach the release state.
     */
    private int headerHeight;
    private int state = STATE_DONE;
    /**
     * This is true while a drag that began with the first row visible is being tracked; startY is
     * the y where that drag began.
     */
    private boolean recording;
    private int startY;
    private OnRefreshListener refreshListener;
    private PbUIListener uiListener;

    public PbTListView(Context context) {
        super(context);
        initHeader(context);
    }

    public PbTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    public PbTListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setPbUIListener(PbUIListener listener) {
        this.uiListener = listener;
    }

    private void initHeader(Context context) {
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        // Converts 10dp to pixels for the tip's padding.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        tipView = new TextView(context);
        tipView.setPadding(pad, pad, pad, pad);
        headerView.addView(progressBar);
        headerView.addView(tipView);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Measuring with UNSPECIFIED gives the wrap-content height before any layout pass; later
        // changes to the header's content do not update headerHeight.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        addHeaderView(headerView, null, false);
        // The state is still STATE_DONE here, so this starts the header hidden.
        updateHeader();
    }

    /**
     * Puts the refresh header back in its idle, hidden state.
     */
    public void initRefreshView() {
        // Unlike onRefreshComplete, this also drops any drag in progress.
        state = STATE_DONE;
        recording = false;
        updateHeader();
    }

    /**
     * Until this is called the header stays in the refreshing state, and drag moves do not change
     * it.
     */
    public void onRefreshComplete() {
        state = STATE_DONE;
        updateHeader();
    }

    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void updateHeader() {
        switch (state) {
            case STATE_PULL:
                progressBar.setVisibility(View.GONE);
                tipView.setText("下拉刷新");
                break;
            case STATE_RELEASE:
                progressBar.setVisibility(View.GONE);
                tipView.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                tipView.setText("正在刷新...");
                break;
            default:
                // A negative top padding equal to the measured height pushes the header's content
                // out of view.
                headerView.setPadding(0, -headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                tipView.setText("下拉刷新");
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag is only recorded when the list is scrolled to the top.
                if (getFirstVisiblePosition() == 0 && !recording) {
                    recording = true;
                    startY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) ev.getY();
                // If the finger went down while the list was scrolled, recording starts on the
                // first move that sees the top row, so a scroll that reaches the top can turn into
                // a pull.
                if (!recording && getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = y;
                }
                if (state != STATE_REFRESHING && recording) {
                    // Example: the finger moves from y=100 to y=300, so the offset is 100. With a
                    // headerHeight of 60 the state becomes STATE_RELEASE, and the padding of 40
                    // shows the header plus a 40px gap.
                    int offset = (y - startY) / RATIO;
                    if (state == STATE_DONE && offset > 0) {
                        state = STATE_PULL;
                        updateHeader();
                    }
                    if (state == STATE_PULL || state == STATE_RELEASE) {
                        // This keeps the list pinned to its first row while the header is being
                        // pulled.
                        setSelection(0);
                        // Moving back above startY gives an offset of 0 or less, which means
                        // STATE_DONE, and updateHeader then hides the header again.
                        int newState = offset >= headerHeight ? STATE_RELEASE : (offset > 0 ? STATE_PULL : STATE_DONE);
                        if (newState != state) {
                            state = newState;
                            updateHeader();
                        }
                        if (state != STATE_DONE) {
                            headerView.setPadding(0, offset - headerHeight, 0, 0);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release past the threshold starts a refresh; a shorter pull snaps back,
                // and a running refresh is left alone.
                if (state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    updateHeader();
                    onRefresh();
                } else if (state == STATE_PULL) {
                    state = STATE_DONE;
                    updateHeader();
                }
                recording = false;
                break;
            default:
                break;
        }
        // The event always reaches the ListView as well, so normal scrolling keeps working during
        // a pull.
        return super.onTouchEvent(ev);
    }
}
