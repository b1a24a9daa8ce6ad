/*
 * Vertical layout that places a header, made of a spinner and a tip text, above its own children
 * and hides it with a negative top padding equal to the header's measured height. While the
 * content cannot scroll further up, a downward drag past the touch slop is intercepted. Half the
 * finger's distance becomes the visible part of the header, and the state moves between done, pull
 * and release. Lifting in the release state switches to refreshing, shows the whole header and
 * calls the listener once. The header stays until refreshFinish returns it to done. The content is
 * taken to be the child right after the header.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Vertical container whose content can be pulled down from its top: a header with a tip shows
 * above the content, and released past the header height it calls OnRefreshListener.onRefresh;
 * refreshFinish hides the header again.
 */
public class PbPullToRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PbPullToRefreshLayout pullToRefreshLayout);
    }

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /**
     * Finger distance is divided by this, so the header moves at half the finger's speed.
     */
    private static final int RATIO = 2;

    private LinearLayout headerView;
    private TextView tipView;
    private ProgressBar progressBar;
    private int headerHeight;
    /**
     * One of the STATE_ values; updateHeader sets the header's text, spinner and padding from it.
     */
    private int state = STATE_DONE;
    private float downY;
    private boolean dragging;
    private int touchSlop;
    private OnRefreshListener refreshListener;

    public PbPullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PbPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new LinearLayout(context);
        headerView.setOrientation(HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        tipView = new TextView(context);
        tipView.setPadding(pad, pad, pad, pad);
        headerView.addView(progressBar);
        headerView.addView(tipView);
        // Measured unconstrained once here because the hiding padding needs the height before any
        // layout pass.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // Index 0 keeps the header above children added later, such as those from XML.
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateHeader();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Ends the refreshing state and hides the header.
     */
    public void refreshFinish() {
        state = STATE_DONE;
        updateHeader();
    }

    private View getContentView() {
        // The first child after the header; with nothing added yet there is no content.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean contentAtTop() {
        View content = getContentView();
        // Having no content counts as being at the top, so the pull also works on an empty layout.
        return content == null || !content.canScrollVertically(-1);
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
                // Zero padding shows the whole header while refreshing.
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                tipView.setText("正在刷新...");
                break;
            default:
                // A top padding of minus the header height moves the header fully out of sight.
                headerView.setPadding(0, -headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                tipView.setText("下拉刷新");
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over only downward drags beyond the touch slop, never during a refresh,
                // and only when the content cannot scroll up, so ordinary scrolling of the content
                // still works.
                if (state != STATE_REFRESHING && ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Example with a 60 px header: a 150 px pull gives offset 75, past 60, so the
                // state is release and the padding 15. An 80 px pull gives 40, the pull state and
                // a padding of -20.
                int offset = (int) (ev.getY() - downY) / RATIO;
                state = offset >= headerHeight ? STATE_RELEASE : (offset > 0 ? STATE_PULL : STATE_DONE);
                updateHeader();
                // In the done state updateHeader has already reset the padding, so it is left
                // alone here.
                if (state != STATE_DONE) {
                    headerView.setPadding(0, offset - headerHeight, 0, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == STATE_RELEASE) {
                    state = STATE_REFRESHING;
                    updateHeader();
                    if (refreshListener != null) {
                        // Runs only on a lift in the release state; a lift short of it just hides
                        // the header.
                        refreshListener.onRefresh(this);
                    }
                } else {
                    state = STATE_DONE;
                    updateHeader();
                }
                return true;
            default:
                return true;
        }
    }
}
