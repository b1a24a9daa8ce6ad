/*
 * Runs a stock search screen that offers a typed quick search, a persisted search history and a
 * row of tabs that swap in quick-select fragments. On creation the search manager is preloaded and
 * history is read from a private file; then the views, tabs and both list adapters are wired up,
 * in that order. Typing on the custom popup keyboards rewrites the EditText, which triggers an
 * asynchronous search whose results come back through a listener and are posted to the UI thread.
 * Picking a result records it in history, rewrites the history file and opens page 801001 with the
 * item's market, code and group flag. A handler shows the letter keyboard after a delay and passes
 * certain query replies on.
 */
package com.galrero.pbmobile.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbByteBuffer;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbNewStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbNewStockZMKeyBoard;
import com.galrero.pbmobile.hq.PbQHQQSelectAllFragment;
import com.galrero.pbmobile.hq.PbQHSelectAllFragment;
import com.galrero.pbmobile.hq.PbQQSelectAllFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

import org.apache.http.util.EncodingUtils;

public class PbStockSearchActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Private file holding the history: a short count, then for each item a short market, three
     * length-prefixed byte strings (code, extcode, name) and a short group flag, read and written
     * only through PbByteBuffer.
     */
    public static final String FILENAME_SEARCH_HISTORY = "pb_searchhistory.dat";

    // 搜索框
    private EditText searchEdit;
    private ImageView deleteImage;
    private View cancelView;
    // 快搜列表
    private ListView fastSearchList;
    private View fastSearchLayout;

    // 历史列表
    private ListView historyList;
    private TextView historyTitle;

    /**
     * Backing list of fastSearchAdapter; it is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing the same instance.
     */
    private ArrayList<PbStockSearchDataItem> searchResults;
    /**
     * The last element is a slot for the list's final row: clicking that position opens the
     * clear-history dialog. addToHistory and saveHistory both skip the last element for this
     * reason.
     */
    private ArrayList<PbStockSearchDataItem> historyItems;
    /**
     * Set by doSearch from searchManager.loadAllItems(); a null value makes doSearch skip the
     * asynchronous search.
     */
    private ArrayList<PbStockSearchDataItem> cachedResults;
    private PbStockSearchAdapter fastSearchAdapter;
    private PbStockSearchAdapter historyAdapter;

    private Context context;
    private PbNewStockZMKeyBoard letterKeyBoard;
    private PbNewStockDigitKeyBoard digitKeyBoard;

    private static final int msgShowInput = 10001;
    private static final int msgShowLetterKeyBoard = 54321;

    public static final int MAX_COUNT_SEARCH_RESULT = 100;

    private PbSearchManager searchManager;
    /**
     * True once a quick-select fragment has been shown and false again on the first tab;
     * updateViewVisibility reads it to decide whether history or the fragment frame is shown when
     * the query is empty.
     */
    private boolean fragmentVisible = false;
    @Override
    public void onPreCreated() {
        // The order below matters: updatePageName fills historyItems before initLists builds the
        // history adapter on it, and initViews creates the tab strip, frame and delete icon that
        // initLists then passes to updateViewVisibility.
        super.onPreCreated();
        setContentView(R.layout.pb_search_activity);
        new PbSystemBarEngine(this).applySystemBarTint();
        // Keeps the system keyboard hidden at start, because input comes from the app's own popup
        // keyboards.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        this.context = this;
        updatePageName();

        initViews();
        initLists();
    }

    private void updatePageName() {
        this.uiId = 801003;
        cachedResults = new ArrayList<>();
        // preload can throw InterruptedException; the exception is only printed, so the screen
        // still opens and doSearch tries loadAllItems again later.
        try {
            searchManager = PbSearchManager.getInstance();
            searchManager.preload();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        searchResults = new ArrayList<>();
        loadHistory();
    }

    private void initTabs() {
        headScroll = (HorizontalScrollView) findViewById(R.id.pb_search_headscroll);
        headerRadioGroup = new RadioGroup(this);
        headerRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.pb_hq_pixel101));
        headerRadioGroup.setLayoutParams(params);
        headerRadioGroup.setBackgroundColor(getResources().getColor(R.color.pb_color45));
        tabTitles = new ArrayList<>();  //手动导航栏名字
        tabTitles.add(getResources().getString(R.string.IDS_SouSuoJiLu));
        // Tab widths are shares of the screen width: each tab counts 1 and the combined tab counts
        // 1.4. Example: all four tabs on a 1080 px screen give 1080 / 4.4 = 245 px per tab and 343
        // px for the combined one.
        double weight = tabTitles.size() + 0.0;
        if (PbGlobalData.getInstance().isHQSupport("6")) {
            // 支持期权
            tabTitles.add(getResources().getString(R.string.IDS_Qqquicksearch));
            weight += 1;
        }
        if (PbGlobalData.getInstance().isHQSupport("8")) {
            // 支持期货
            tabTitles.add(getResources().getString(R.string.IDS_Qhquicksearch));
            weight += 1;
        }
        if (PbGlobalData.getInstance().isHQSupport("8") && PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg().size() > 0) {
            // 期货期权
            tabTitles.add(getResources().getString(R.string.IDS_QhQqquicksearch));
            weight += 1.4;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        int radioWidth = (int) (width / weight);
        for (int i = 0; i < tabTitles.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            String su = tabTitles.get(i);
            radioButton.setText(su);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pb_xxh_font33));
            radioButton.setGravity(Gravity.CENTER);
            // The id is the tab's index in tabTitles, which onCheckedChanged uses as checkedId;
            // the 1 px divider views added after each tab get no such id.
            radioButton.setId(i);
            int height = (int) getResources().getDimension(R.dimen.pb_hq_pixel101);
            RadioGroup.LayoutParams routeParam = null;
            // Only the tab whose title equals IDS_QhQqquicksearch gets the 1.4 share that was
            // added to weight above.
            if (getResources().getString(R.string.IDS_QhQqquicksearch).equals(su))
                routeParam = new RadioGroup.LayoutParams((int) (radioWidth * 1.4), height);
            else
                routeParam = new RadioGroup.LayoutParams(radioWidth, height);
            radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            radioButton.setTextColor(getResources().getColorStateList(R.color.pb_search_view_radio_selector));
            headerRadioGroup.addView(radioButton, routeParam);
            bindTabListener(radioButton);

            //加个分割线
            View v = new View(this);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.topMargin = 5;
            layoutParams.bottomMargin = 5;
            v.setLayoutParams(layoutParams);
            v.setBackgroundColor(getResources().getColor(R.color.pb_color47));
            headerRadioGroup.addView(v);
        }
        headerRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels, PbViewTools.dip2px(PbStockSearchActivity.this, getResources().getDimension(R.dimen.pb_hq_pixel101))));
        headerRadioGroup.setBackgroundColor(getResources().getColor(R.color.pb_color45));
        ((RadioButton) headerRadioGroup.getChildAt(0)).setChecked(true);
        headerRadioGroup.setOnCheckedChangeListener(this);
        headScroll.addView(headerRadioGroup);
    }
    private PbQQSelectAllFragment qqFragment;   //期权Fragment
    private PbQHQQSelectAllFragment hqqhFragment; //期货期权Fragment
    private PbQHSelectAllFragment qhFragment;    //期货Fragment
    private FragmentManager fragmentManager4;
    private RadioGroup headerRadioGroup; // 报价切换头部导航容器
    private ArrayList<String> tabTitles; // 手动切换tab标题
    private HorizontalScrollView headScroll; // tab可滚动container容器
    private View searchFrame;
    /**
     * The click listener only starts a full quote query when the chosen tab's local data list is
     * empty; the boolean passed picks which query. The result of queryAllHQ is ignored here, and
     * the third tab title gets no query.
     */
    private void bindTabListener(RadioButton rb) {
        final RadioButton tempRadioButton = rb;
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tempRadioButton.getText().equals(getResources().getString(R.string.IDS_Qqquicksearch))) {
                    if (PbHQDataManager.getInstance().getHQData_QQ().getDataList().size() > 0) {
                    } else {
                        if (PbStartupDataQuery.getInstance().queryAllHQ(true)) {
                        }
                    }
                } else if (tempRadioButton.getText().equals(getResources().getString(R.string.IDS_QhQqquicksearch))) {
                    if (PbHQDataManager.getInstance().getHQData_QHQQ().getDataList().size() > 0) {
                        // 本地存有期货期权数据
                    } else {
                        if (PbStartupDataQuery.getInstance().queryAllHQ(false)) {
                        }
                    }
                }
            }
        });


    }
    private void initViews() {
        // Makes this activity's handler the one the base class receives UI messages on.
        this.uiHandler = handler;
        this.uiId = 801003;

        fastSearchLayout = findViewById(R.id.llayout_fastsearch);

        cancelView = findViewById(R.id.pb_hq_search_tv_cancel);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);

        deleteImage = (ImageView) findViewById(R.id.img_public_search_edittext_delete);
        deleteImage.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.edit_public_head_middle);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger up the input type is set to TYPE_NULL and the system keyboard is
                // hidden, then the letter keyboard is shown 500 ms later through the handler.
                // Returning false lets the EditText still handle the touch and take focus.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchEdit.setInputType(InputType.TYPE_NULL);//禁止系统键盘弹出
                    hideSoftInputMethod(searchEdit);
                    scheduleLetterKeyBoard();
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, including the setText calls from the popup keyboards, toggles the
                // panels and starts a new search; an empty string shows history again and still
                // calls doSearch.
                String inputString = searchEdit.getText().toString();
                boolean isInputDataEmpty = inputString.isEmpty();
                updateViewVisibility(!isInputDataEmpty);
                doSearch(inputString);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keyboard press replaces the whole text, so the cursor is moved back to the
                // end after every change.
                searchEdit.setSelection(s.length());
            }
        });

        // 设置搜索结果返回监听者
        PbSearchManager.getInstance().setListener(new PbSearchManager.onResultListener() {
            @Override
            public void onResult(final ArrayList<PbStockSearchDataItem> results) {
                PbStockSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchResults.clear();
                        searchResults.addAll(results);
                        fastSearchAdapter.notifyDataSetChanged();
                    }
                });

            }
        });

        // 快搜模块
        fragmentManager4 = getSupportFragmentManager();
        qqFragment = new PbQQSelectAllFragment();   //期权Fragment
        hqqhFragment = new PbQHQQSelectAllFragment(); //期货期权Fragment
        qhFragment = new PbQHSelectAllFragment();    //期货Fragment
        searchFrame = findViewById(R.id.search_framelayout);
        initTabs();
    }

    /**
     * Three states: text present shows only the result list; no text with a fragment chosen shows
     * the tab strip and fragment frame; no text without a fragment shows the tab strip, history
     * title and history list. The delete icon shows only while there is text.
     */
    private void updateViewVisibility(boolean beInput){
        if(beInput || fragmentVisible){
            this.historyTitle.setVisibility(View.GONE);
            this.historyList.setVisibility(View.GONE);
        }else{
            this.historyTitle.setVisibility(View.VISIBLE);
            this.historyList.setVisibility(this.historyTitle.getVisibility());

        }
        if (beInput) {
            this.fastSearchList.setVisibility(View.VISIBLE);
            this.headScroll.setVisibility(View.GONE);   //隐藏tab切换
            this.searchFrame.setVisibility(View.GONE);
        } else {
            this.fastSearchList.setVisibility(View.GONE);
            this.headScroll.setVisibility(View.VISIBLE);
            this.searchFrame.setVisibility(fragmentVisible? View.VISIBLE : View.GONE);
        }
        this.deleteImage.setVisibility(beInput ? View.VISIBLE : View.GONE);
    }

    private void scheduleLetterKeyBoard() {
        // Showing is delayed by 500 ms and goes through the handler so onStop can drop a pending
        // request with removeMessages.
        handler.sendEmptyMessageDelayed(msgShowLetterKeyBoard, 500);
    }

    private void showLetterKeyBoard() {
        // The popup is built once with this listener and later only re-bound to the EditText;
        // setFocusable(false) keeps focus and the cursor in the EditText while the popup is shown.
        if (letterKeyBoard == null) {
            letterKeyBoard = new PbNewStockZMKeyBoard(context, keyBoardClickListener, searchEdit, false);
            letterKeyBoard.setOutsideTouchable(true);
            letterKeyBoard.setFocusable(false);
            letterKeyBoard.showAtLocation(fastSearchLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            letterKeyBoard.bindEditText(searchEdit);
            letterKeyBoard.setOutsideTouchable(true);
            letterKeyBoard.setFocusable(false);
            letterKeyBoard.showAtLocation(fastSearchLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void hideSoftInputMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow is called only when the input method manager reports itself
        // active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Restores a normal text input type, undoing TYPE_NULL from the touch listener, before forcing
     * the system keyboard up; the cursor is placed at the end first.
     */
    public void showSoftInputMethod(EditText editText) {
        int pos = editText.getText().length();
        editText.setSelection(pos);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED, new ResultReceiver(handler));
    }

    private void initLists() {
        // Both lists are built only when still null, so calling this again just re-reads the
        // history title and refreshes visibility.
        if (this.fastSearchList == null) {
            this.fastSearchList = (ListView) findViewById(R.id.fast_search_lv);
            this.fastSearchAdapter = new PbStockSearchAdapter(getApplicationContext(), this.searchResults, false);
            this.fastSearchList.setAdapter(this.fastSearchAdapter);
            this.fastSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // When the cloud token is missing and login is required for page 801001, the
                    // register page opens and the click stops there, without touching history.
                    if (PbRegisterManager.getInstance().isCloudTokenMissing()) {
                        if (PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                            PbRegisterManager.getInstance().openRegisterPage(false);
                            return;
                        }
                    }
                    PbStockSearchDataItem item = searchResults.get(position);
                    // Recorded before navigating, so the pick is saved to file even if the next
                    // page is not opened.
                    addToHistory(item);
                    PbGlobalData.getInstance().mCurrentStockArray.clear();

                    Intent intent = new Intent();
                    intent.putExtra("market", item.market);
                    intent.putExtra("code", item.code);
                    intent.putExtra("groupflag", item.groupFlag);
                    PbUICommand command = new PbUICommand(801001, PbStockSearchActivity.this, intent, false);
                    PbUIManager.getInstance().execUICommand(command);
                }
            });
        }

        if (this.historyList == null) {
            this.historyList = (ListView) findViewById(R.id.lv_fast_search_history);

            this.historyAdapter = new PbStockSearchAdapter(getApplicationContext(), this.historyItems, true);
            this.historyList.setAdapter(this.historyAdapter);
            this.historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The final row is the sentinel slot, so it opens the clear-history dialog
                    // instead of a stock page.
                    if (position == historyItems.size() - 1) {
                        showClearHistoryDialog();
                    } else {
                        PbStockSearchDataItem item = historyItems.get(position);
                        if (item != null) {
                            if (PbRegisterManager.getInstance().isCloudTokenMissing()) {
                                if (PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                                    PbRegisterManager.getInstance().openRegisterPage(false);
                                    return;
                                }
                            }

                            PbGlobalData.getInstance().mCurrentStockArray.clear();

                            Intent intent = new Intent();
                            intent.putExtra("market", item.market);
                            intent.putExtra("code", item.code);
                            intent.putExtra("groupflag", item.groupFlag);
                            PbUICommand command = new PbUICommand(801001, PbStockSearchActivity.this, intent, false);
                            PbUIManager.getInstance().execUICommand(command);
                        }
                    }
                }
            });
        }

        this.historyTitle = (TextView) findViewById(R.id.tv_history);
        this.updateViewVisibility(false);
    }

    /**
     * Returns -1 when readFile reports -1 and 0 once records are parsed; in both cases the list is
     * cleared first and ends with a null sentinel. The buffer is one byte longer than the reported
     * file size, and each string length is read as a short before its bytes.
     */
    private int loadHistory() {
        int result = -1;
        if (historyItems == null) {
            historyItems = new ArrayList<PbStockSearchDataItem>();
        }
        historyItems.clear();

        PbFileService fileService = new PbFileService(getApplicationContext());
        int length = fileService.getFileSize(FILENAME_SEARCH_HISTORY);

        byte[] buf = new byte[length + 1];
        if (fileService.readFile(FILENAME_SEARCH_HISTORY, buf) == -1) {
            // With no readable file the list holds only the sentinel, so the history shows just
            // its final row.
            historyItems.add(null);
            result = -1;
        } else {
            int offset = 0;
            short count = PbByteBuffer.getShort(buf, offset);
            offset += 2;
            for (int i = 0; i < count; i++) {
                short market = PbByteBuffer.getShort(buf, offset);
                offset += 2;
                short sTemp = PbByteBuffer.getShort(buf, offset);
                offset += 2;
                byte[] bTemp = new byte[sTemp];
                PbByteBuffer.getBytes(buf, offset, bTemp, 0, sTemp);
                String code = EncodingUtils.getString(bTemp, "UTF-8");
                offset += sTemp;

                short sTemp1 = PbByteBuffer.getShort(buf, offset);
                offset += 2;
                byte[] bTemp1 = new byte[sTemp1];
                PbByteBuffer.getBytes(buf, offset, bTemp1, 0, sTemp1);
                String extcode = EncodingUtils.getString(bTemp1, "UTF-8");
                offset += sTemp1;

                short sTemp2 = PbByteBuffer.getShort(buf, offset);
                offset += 2;
                byte[] bTemp2 = new byte[sTemp2];
                PbByteBuffer.getBytes(buf, offset, bTemp2, 0, sTemp2);
                String name = EncodingUtils.getString(bTemp2, "UTF-8");
                offset += sTemp2;

                short groupflag = PbByteBuffer.getShort(buf, offset);
                offset += 2;

                PbStockSearchDataItem item = new PbStockSearchDataItem();
                item.market = market;
                item.code = code;
                item.extcode = extcode;
                item.name = name;
                item.groupFlag = groupflag;
                historyItems.add(item);
            }
            historyItems.add(null);
            result = 0;
        }
        return result;
    }

    /**
     * Skips an item whose code matches an existing entry ignoring case and whose market is equal,
     * otherwise inserts it before the sentinel: [A, B, null] plus C becomes [A, B, C, null]. In
     * both cases the file is rewritten.
     */
    public void addToHistory(PbStockSearchDataItem item) {
        boolean isAdd = true;
        if (historyItems == null) {
            historyItems = new ArrayList<PbStockSearchDataItem>();
        }
        for (int i = 0; i < historyItems.size() - 1; i++) {
            if (item.code.equalsIgnoreCase(historyItems.get(i).code)
                    && (item.market == historyItems.get(i).market)) {
                isAdd = false;
                break;
            }
        }
        if (isAdd) {
            int end = historyItems.size();
            if (end > 0) {
                historyItems.add(end - 1, item);
            } else {
                historyItems.add(item);
                historyItems.add(null);
            }
        }
        this.saveHistory();
    }

    private void deleteHistoryFile() {
        PbFileService fileService = new PbFileService(getApplicationContext());
        int size = fileService.getFileSize(FILENAME_SEARCH_HISTORY);
        // The file is deleted only when getFileSize reports a size of 0 or more.
        if (size >= 0) {
            fileService.deleteFile(FILENAME_SEARCH_HISTORY);
        }
    }

    private void saveHistory() {
        // Everything except the last element is written. The buffer gets 100 bytes per item plus 2
        // for the count; three items give 302 bytes. Only the first pos bytes are saved.
        int size = this.historyItems.size() - 1;
        int saveLen = size * 50 * 2 + 2;
        int pos = 0;
        byte[] buf = new byte[saveLen];
        PbByteBuffer.putShort(buf, pos, (short) size);
        pos += 2;
        for (int i = 0; i < size; i++) {
            PbStockSearchDataItem item = this.historyItems.get(i);
            // Null entries are skipped, but the count written above still includes them.
            if (item != null) {
                PbByteBuffer.putShort(buf, pos, item.market);
                pos += 2;
                // Each string is stored as a short length followed by its bytes; code and name are
                // read back as UTF-8 by loadHistory.
                byte[] sTemp = item.code.getBytes();
                int len = sTemp.length;
                PbByteBuffer.putShort(buf, pos, (short) len);
                pos += 2;
                PbByteBuffer.putBytes(buf, pos, sTemp, 0, len);
                pos += len;

                byte[] sTemp1 = item.extcode.getBytes();
                len = sTemp1.length;
                PbByteBuffer.putShort(buf, pos, (short) len);
                pos += 2;
                PbByteBuffer.putBytes(buf, pos, sTemp1, 0, len);
                pos += len;

                byte[] sTemp2 = item.name.getBytes();
                len = sTemp2.length;
                PbByteBuffer.putShort(buf, pos, (short) len);
                pos += 2;
                PbByteBuffer.putBytes(buf, pos, sTemp2, 0, len);
                pos += len;

                PbByteBuffer.putShort(buf, pos, item.groupFlag);
                pos += 2;
            }
        }

        PbFileService fileService = new PbFileService(getApplicationContext());
        try {
            fileService.saveToFile(FILENAME_SEARCH_HISTORY, buf, pos);
            PbLog.i("SearchActivity", "saveHistorySearchResultToFile Success!");
        } catch (Exception e) {
            PbLog.e("SearchActivity", "saveHistorySearchResultToFile Error!");
        }
    }

    /**
     * Clears the current results and redraws the empty list at once, then starts an asynchronous
     * search whose matches arrive through the listener set in initViews. The search is skipped
     * when loadAllItems returns null or throws.
     */
    private void doSearch(String key) {
        try {
            cachedResults = searchManager.loadAllItems();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        searchResults.clear();
        fastSearchAdapter.notifyDataSetChanged();
        if (cachedResults != null) {
            try {
                searchManager.searchAsync(key);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by both popup keyboards. Character keys append their label through setText, which
     * fires the TextWatcher and so a search. The mode keys dismiss one keyboard and show the
     * other, and the confirm keys dismiss the current keyboard.
     */
    private View.OnClickListener keyBoardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int btnID = v.getId();
            if (btnID == R.id.btn_digit_0
                    || btnID == R.id.btn_digit_1
                    || btnID == R.id.btn_digit_2
                    || btnID == R.id.btn_digit_3
                    || btnID == R.id.btn_digit_4
                    || btnID == R.id.btn_digit_5
                    || btnID == R.id.btn_digit_6
                    || btnID == R.id.btn_digit_7
                    || btnID == R.id.btn_digit_8
                    || btnID == R.id.btn_digit_9) {
                String textValue = ((TextView) v).getText().toString();
                if (searchEdit.getText().length() == 0) {
                    searchEdit.setText(textValue);
                } else {
                    if (textValue != null) {
                        String constructedStr = searchEdit.getText().toString() + textValue;
                        searchEdit.setText(constructedStr);
                    }
                }

            } else if (btnID == R.id.btn_digit_002
                    || btnID == R.id.btn_digit_300
                    || btnID == R.id.btn_digit_600
                    || btnID == R.id.btn_digit_601
                    || btnID == R.id.btn_digit_000) {
                String textValue = ((TextView) v).getText().toString();
                if (searchEdit.getText().length() == 0) {
                    searchEdit.setText(textValue);
                } else {
                    if (textValue != null) {
                        String constructedStr = searchEdit.getText().toString() + textValue;
                        searchEdit.setText(constructedStr);
                    }
                }

            } else if (btnID == R.id.pb_next_setting) {
                digitKeyBoard.dismiss();
            } else if (btnID == R.id.btn_digit_confirm) {
                digitKeyBoard.dismiss();
            } else if (btnID == R.id.btn_digit_del) {
                if (searchEdit.getText().length() > 0) {
                    String str = searchEdit.getText().toString();
                    // Removes only the last character; on empty text nothing changes.
                    str = str.substring(0, str.length() - 1);
                    searchEdit.setText(str);
                }
            } else if (btnID == R.id.btn_digit_ABC) {
                // Goes back to letters through the same 500 ms handler delay that a touch uses.
                digitKeyBoard.dismiss();

                // 弹出字母键盘
                scheduleLetterKeyBoard();
            } else if (btnID == R.id.btn_zm_a
                    || btnID == R.id.btn_zm_b
                    || btnID == R.id.btn_zm_c
                    || btnID == R.id.btn_zm_d
                    || btnID == R.id.btn_zm_e
                    || btnID == R.id.btn_zm_f
                    || btnID == R.id.btn_zm_g
                    || btnID == R.id.btn_zm_h
                    || btnID == R.id.btn_zm_i
                    || btnID == R.id.btn_zm_j
                    || btnID == R.id.btn_zm_k
                    || btnID == R.id.btn_zm_l
                    || btnID == R.id.btn_zm_m
                    || btnID == R.id.btn_zm_n
                    || btnID == R.id.btn_zm_o
                    || btnID == R.id.btn_zm_p
                    || btnID == R.id.btn_zm_q
                    || btnID == R.id.btn_zm_r
                    || btnID == R.id.btn_zm_s
                    || btnID == R.id.btn_zm_t
                    || btnID == R.id.btn_zm_u
                    || btnID == R.id.btn_zm_v
                    || btnID == R.id.btn_zm_w
                    || btnID == R.id.btn_zm_x
                    || btnID == R.id.btn_zm_y
                    || btnID == R.id.btn_zm_z) {
                String textValue = ((Button) v).getText().toString();
                if (searchEdit.getText().length() == 0) {
                    searchEdit.setText(textValue);
                } else {
                    if (textValue != null) {
                        String constructedStr = searchEdit.getText().toString() + textValue;
                        searchEdit.setText(constructedStr);
                    }
                }

            } else if (btnID == R.id.btn_sz_0
                    || btnID == R.id.btn_sz_1
                    || btnID == R.id.btn_sz_2
                    || btnID == R.id.btn_sz_3
                    || btnID == R.id.btn_sz_4
                    || btnID == R.id.btn_sz_5
                    || btnID == R.id.btn_sz_6
                    || btnID == R.id.btn_sz_7
                    || btnID == R.id.btn_sz_8
                    || btnID == R.id.btn_sz_9) {
                String textValue = ((Button) v).getText().toString();
                if (searchEdit.getText().length() == 0) {
                    searchEdit.setText(textValue);
                } else {
                    if (textValue != null) {
                        String constructedStr = searchEdit.getText().toString() + textValue;
                        searchEdit.setText(constructedStr);
                    }
                }

            } else if (btnID == R.id.btn_sz_gan) {
                if (searchEdit.getText().length() == 0) {
                    searchEdit.setText("-");
                } else {
                    String x = "-";
                    if (x != null) {
                        String constructedStr = searchEdit.getText().toString() + x;
                        searchEdit.setText(constructedStr);
                    }
                }

            } else if (btnID == R.id.btn_zm_space) {
                if (searchEdit.getText().length() == 0) {
                    searchEdit.setText(" ");
                } else {
                    String x = " ";
                    if (x != null) {
                        String constructedStr = searchEdit.getText().toString() + x;
                        searchEdit.setText(constructedStr);
                    }
                }

            } else if (btnID == R.id.btn_zm_123) {
                letterKeyBoard.dismiss();
                // The digit keyboard is created lazily on its first use and re-bound to the
                // EditText afterwards, in the same way as showLetterKeyBoard.
                if (digitKeyBoard == null) {
                    digitKeyBoard = new PbNewStockDigitKeyBoard(context, keyBoardClickListener, searchEdit);
                    digitKeyBoard.setOutsideTouchable(true);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation(fastSearchLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    digitKeyBoard.setInputText(searchEdit);
                    digitKeyBoard.setOutsideTouchable(true);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation(fastSearchLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (btnID == R.id.btn_zm_confirm) {
                letterKeyBoard.dismiss();
            }
        }
    };

    private void showClearHistoryDialog() {
        new PbAlertDialog(this.context).build()
                .setMessage(context.getResources().getString(R.string.IDS_QingChuSouSuoJiLu))
                .setCancelable(true).setCanceledOnTouchOutside(false)
                .setPositiveButton(context.getResources().getString(R.string.IDS_QueRenQingChu), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After clearing, one placeholder item with market 0 and empty code and
                        // name is left in the last slot, so the list still shows a final row that
                        // opens this dialog. The file is then deleted instead of rewritten.
                        if (historyItems != null) {
                            historyItems.clear();
                            PbStockSearchDataItem tempItem = new PbStockSearchDataItem();
                            tempItem.market = 0;
                            tempItem.code = "";
                            tempItem.name = "";
                            historyItems.add(tempItem);
                            historyAdapter.notifyDataSetChanged();
                            deleteHistoryFile();
                        }
                    }
                }).setNegativeButton(context.getResources().getString(R.string.IDS_QuXiao), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes whichever list is currently shown, using the text length as in
        // updateViewVisibility, and asks for the letter keyboard again on each resume.
        if (searchEdit.getText().length() > 0)
            this.fastSearchAdapter.notifyDataSetChanged();
        else
            this.historyAdapter.notifyDataSetChanged();
        this.scheduleLetterKeyBoard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending keyboard and input messages are removed so neither popup nor the system keyboard
        // appears after the screen stops; open popups are dismissed.
        handler.removeMessages(msgShowLetterKeyBoard);
        handler.removeMessages(msgShowInput);
        if (letterKeyBoard != null)
            letterKeyBoard.dismiss();
        if (digitKeyBoard != null)
            digitKeyBoard.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Cancels work on the shared search manager, so its listener does not keep updating this
        // activity after it is gone.
        PbSearchManager.getInstance().cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (searchEdit != null)
            this.hideSoftInputMethod(searchEdit);
    }

    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Messages with no data bundle, or ones the base class's preHandleMessage rejects, are
            // dropped before the switch.
            if (data == null) return;
            if (!preHandleMessage(msg)) return;

            data.getInt("moduleId");
            int reservId = data.getInt("reservId");
            int functionId = data.getInt("functionNO");
            JSONObject json = (JSONObject) data.getSerializable("jData");
            switch (msg.what) {
                case 1000: {
                    PbStartupDataQuery.getInstance().checkAllHQQueryReturn(null);

                }
                break;
                case 1002: {
                    // Only a 1002 reply whose functionNO is 56005 is passed on, together with its
                    // JSON payload and reservId.
                    if (functionId == 56005) {
                        processPopWindow(json, reservId);
                    }
                }
                break;
                case msgShowInput:
                    showSoftInputMethod(searchEdit);
                    break;
                case msgShowLetterKeyBoard:
                    showLetterKeyBoard();
                    break;
                default:
                    break;
            }
        }
    };

    //tab 切换
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the tab index set in initTabs. Tab 0 returns to history and reruns the
        // search for the current text; tabs 1 to 3 choose a fragment by comparing that tab's title
        // with three fixed strings, so the order in which initTabs added the optional tabs does
        // not matter.
        switch (checkedId) {
            case 0:
                fragmentVisible = false;
                refreshHistory();
                doSearch(searchEdit.getText().toString());
                break;
            case 1:
                if (tabTitles.size() > 0) {
                    if (tabTitles.get(1).toString().equals("\u671f\u6743\u5feb\u641c")) {
                        switchFragment(0);
                    } else if (tabTitles.get(1).toString().equals("\u671f\u8d27\u5feb\u641c")) {
                        switchFragment(1);
                    } else if (tabTitles.get(1).toString().equals("\u671f\u8d27\u671f\u6743\u5feb\u641c")) {
                        switchFragment(2);
                    }
                } else {
                    // An early return also skips the updateViewVisibility call at the end.
                    return;
                }
                break;
            case 2:
                if (tabTitles.size() > 1) {
                    if (tabTitles.get(2).toString().equals("\u671f\u6743\u5feb\u641c")) {
                        switchFragment(0);
                    } else if (tabTitles.get(2).toString().equals("\u671f\u8d27\u5feb\u641c")) {
                        switchFragment(1);
                    } else if (tabTitles.get(2).toString().equals("\u671f\u8d27\u671f\u6743\u5feb\u641c")) {
                        switchFragment(2);
                    }
                } else {
                    return;
                }
                break;
            case 3:
                if (tabTitles.size() > 2) {
                    if (tabTitles.get(3).toString().equals("\u671f\u6743\u5feb\u641c")) {
                        switchFragment(0);
                    } else if (tabTitles.get(3).toString().equals("\u671f\u8d27\u5feb\u641c")) {
                        switchFragment(1);
                    } else if (tabTitles.get(3).toString().equals("\u671f\u8d27\u671f\u6743\u5feb\u641c")) {
                        switchFragment(2);
                    }
                } else {
                    return;
                }
                break;
            default:
                break;
        }
        // Called with false even when text is present, so after a tab change the result list is
        // hidden and the tab strip and history or fragment frame are shown.
        this.updateViewVisibility(false);
    }

    private void refreshHistory() {
        if (historyItems.size() > 0)
            historyAdapter.notifyDataSetChanged();
    }

    /**
     * Each branch adds the chosen fragment to the frame the first time, hides the current one and
     * shows the chosen one on later visits, and records it as currentFragment.
     * commitAllowingStateLoss lets the commit run even after state has been saved, at the cost of
     * that state.
     */
    private void switchFragment(int index)    //切换中间Fragment,期权、期货或期货期权
    {
        if (index == 0) {//期权
            fragmentVisible = true;
            String fName = qqFragment.getClass().getName();
            FragmentTransaction ft = fragmentManager4.beginTransaction();
            if (qqFragment.isAdded())
            {
                ft.hide(currentFragment).show(qqFragment);
            } else {
                if (currentFragment != null) {
                    ft.add(R.id.search_framelayout, qqFragment, fName).hide(currentFragment);
                } else {
                    ft.add(R.id.search_framelayout, qqFragment, fName);
                }
            }
            ft.commitAllowingStateLoss();
            currentFragment = qqFragment;
        } else if (index == 1) {    //期货
            fragmentVisible = true;
            String fName = qhFragment.getClass().getName();
            FragmentTransaction ft = fragmentManager4.beginTransaction();
            if (qhFragment.isAdded())
            {
                ft.hide(currentFragment).show(qhFragment);
            } else {
                if (currentFragment != null) {
                    ft.add(R.id.search_framelayout, qhFragment, fName).hide(currentFragment);
                } else {
                    ft.add(R.id.search_framelayout, qhFragment, fName);
                }
            }
            ft.commitAllowingStateLoss();
            currentFragment = qhFragment;
        } else if (index == 2) {    //期货期权
            fragmentVisible = true;
            String fName = hqqhFragment.getClass().getName();
            final FragmentTransaction ft = fragmentManager4.beginTransaction();
            if (hqqhFragment.isAdded())
            {
                ft.hide(currentFragment).show(hqqhFragment);
            } else {
                if (currentFragment != null) {
                    ft.add(R.id.search_framelayout, hqqhFragment, fName).hide(currentFragment);
                } else {
                    ft.add(R.id.search_framelayout, hqqhFragment, fName);
                }
            }
            ft.commitAllowingStateLoss();
            currentFragment = hqqhFragment;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Cancel closes the screen; clearing the text lets the TextWatcher hide the result list
        // and show history again.
        if (viewId == R.id.pb_hq_search_tv_cancel) {
            finish();
        } else if (viewId == R.id.tv_clear_history) {
            this.showClearHistoryDialog();
        } else if (viewId == R.id.img_public_search_edittext_delete) {
            if (searchEdit.getText().length() > 0) {
                searchEdit.setText("");
            }
        }
    }
}
