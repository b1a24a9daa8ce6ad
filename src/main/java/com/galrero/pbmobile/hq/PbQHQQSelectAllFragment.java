/*
 * Shows a list of option contracts that the user narrows by underlying target, by a per-target
 * label cut from the target's name, and by one of two option types chosen in a radio group.
 * createContentView builds the views in order, fills selectedTargets with every valid target, then
 * binds displayedOptions to the adapter. onResume posts a message whose handler refills that list.
 * The target, date and type handlers update selectedTargets, the label texts or contractId,
 * marketId and optionType, then call refreshOptions and notify the adapter. A tapped row either
 * opens through a UI command or, in select mode, is stored as the current option before the
 * activity finishes.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.trade.adapter.PbQQTradeSearchOptionListAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lists options filtered by underlying, expiry month and call/put type.
 */

public class PbQHQQSelectAllFragment extends PbBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * The only message handler2 acts on; any other message is ignored once preHandleMessage lets
     * it through.
     */
    protected static final int REFRESH_MESSAGE = 1;
    private View rootView;

    private Context context;
    private ListView listView;
    private PbQQTradeSearchOptionListAdapter adapter;
    /**
     * Rows shown in the list. This is the instance handed to the adapter, so it is cleared and
     * refilled in place and never reassigned after creation.
     */
    private ArrayList<PbCodeInfo> displayedOptions;
    /**
     * Valid targets that match the current target filter. Index k here pairs with index k+1 of
     * getMonthLabels, because that list puts the all-dates label first.
     */
    private ArrayList<PbCodeInfo> selectedTargets;
    private ArrayList<PbCodeInfo> optionCache;
    private RadioGroup optionTypeGroup;
    /**
     * Deduplicated base names shown in the target dialog. targetCallback looks up the picked index
     * here, so it must be the list built for the dialog just shown.
     */
    private ArrayList<String> targetNames;
    private PbBottomTargetListDialog bottomDialog;
    private PbSheetDialogSelectAdapter sheetAdapter;
    private TextView targetText;
    private TextView dateText;
    private LinearLayout targetLayout;
    private LinearLayout dateLayout;
    /**
     * Contract and market that refreshOptions queries when the date label is not the all-dates
     * text; only dateCallback sets them.
     */
    private String contractId = null;
    private short marketId = 0;
    /**
     * Set to 0 or 1 by the radio group and passed as the last argument of every getOptionList
     * call.
     */
    private byte optionType = 0;
    /**
     * When true, a tapped option is stored and the activity closed instead of a quote page being
     * opened.
     */
    private boolean selectMode = false;


    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_trade_qq_select_all_fragment, null);
        context = activity;
        // Kept across repeated createContentView calls. It must exist before initTargetView, which
        // fills it through filterByTarget, and filterByTarget also reads the context set just
        // above.
        if (selectedTargets == null) {
            selectedTargets = new ArrayList<>();
        }
        startPageMonitor();
        initTargetView();
        initDateView();
        openDefaultAccount();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The option lists are refilled and the adapter notified through handler2, because the
        // list bound to the adapter must be changed on the UI thread.
        new Thread() {

            @Override
            public void run() {
                handler2.sendEmptyMessage(REFRESH_MESSAGE);
            }
        }.start();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public PbHandler handler2 = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // preHandleMessage decides whether the message proceeds; when it returns false nothing
            // is refreshed.
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case REFRESH_MESSAGE:
                    refreshOptions();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private void startPageMonitor() {
        targetNames = new ArrayList<>();
        optionCache = new ArrayList<>();
        optionTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_gougu);
        optionTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListeners());
    }

    private void openDefaultAccount() {
        // The guard keeps a repeated createContentView from replacing the adapter that
        // displayedOptions is bound to. The list view of each new layout is always wired up.
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        if (adapter == null) {
            try {
                // An interruption during preload is only logged, and the adapter is still created.
                PbSearchManager.getInstance().preload();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            displayedOptions = new ArrayList<PbCodeInfo>();
            adapter = new PbQQTradeSearchOptionListAdapter(context, displayedOptions, true, false);
        }
        listView.setAdapter(adapter);
    }

    private void initTargetView() {
        targetText = (TextView) rootView.findViewById(R.id.tv_biaodiname);
        filterByTarget("全部标的");
        targetLayout = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi);
        targetLayout.setOnClickListener(this);
    }

    private void initDateView() {
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.llayout_date);
        dateLayout.setOnClickListener(this);
    }

    private ArrayList<PbCodeInfo> getTargetList(){
        ArrayList<PbCodeInfo> targetNames = new ArrayList<>();
        // Index 0 is always the placeholder built below, so the result is never empty.
        ArrayList<PbCodeInfo> targetList = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiListWithDeal();

        PbCodeInfo baseSelect = new PbCodeInfo();
        baseSelect.ContractName=(context.getResources().getString(R.string.IDS_QuanBuBiaoDi));
        // The null ID and zero market make the validity filter in filterByTarget drop this
        // placeholder, while onClick keeps it by its name.
        baseSelect.ContractID=(null);
        baseSelect.GroupOffset=((byte) 0);
        baseSelect.MarketID=((short) 0);
        targetNames.add(baseSelect);

        for (int i = 0; i < targetList.size(); i++) {
            targetNames.add(targetList.get(i));
        }

        return targetNames;
    }

    // Strips the trailing run of digits from the name, if any precedes it.
    private String getBaseName(String stockName) {
        char[] cs = stockName.toCharArray();
        if (null != stockName) {
            // -1 means no digit run is open. Each non-digit resets it, so at the end it marks the
            // start of the final run only: for "A1B23" it is 3, and "A1B" is returned.
            int startNumber = -1;
            for (int i = 0; i < cs.length; i++) {
                char c = cs[i];
                if (Character.isDigit(c) && startNumber == -1) {
                    startNumber = i;
                } else if (!Character.isDigit(c)) {
                    startNumber = -1;
                }
            }

            // Zero means the whole name is digits, as in "2309", and the name is returned
            // unchanged rather than emptied.
            if (startNumber > 0) {
                char[] cs2 = new char[startNumber];
                for (int i = 0; i < cs2.length; i++) {
                    cs2[i] = cs[i];
                }
                return String.valueOf(cs2);
            } else {
                return String.valueOf(cs);
            }
        }
        return stockName;
    }

    /**
     * Same shape as getMonthLabels, but built from the data manager's date array for one target
     * and market: the all-dates label at index 0, then each date in order.
     */
    private ArrayList<String> getDateList(String biaodiId, short market) {
        ArrayList<String> dateNames = new ArrayList<>();
        ArrayList<String> dateList = PbHQDataManager.getInstance().getHQData_QHQQ().getDateArray(biaodiId, market);
        dateNames.add(context.getResources().getString(R.string.IDS_QuanBuRiQi));
        for (int i = 0; i < dateList.size(); i++) {
            dateNames.add(dateList.get(i));
        }
        return dateNames;
    }

    private ArrayList<String> getMonthLabels(ArrayList<PbCodeInfo> targets) {
        ArrayList<String> list = new ArrayList<>();

        list.add(context.getResources().getString(R.string.IDS_QuanBuRiQi));

        for (int i = 0; i < targets.size(); i++) {
            PbCodeInfo selectedOption = targets.get(i);
            String fullName = selectedOption.ContractName;

            String baseName = getBaseName(selectedOption.ContractName);
            // The month label is whatever getBaseName cut off, so "ABC2309" yields "2309". Names
            // with no trailing digits add their full name, so every target keeps its entry.
            String monthLabel = fullName.substring((baseName != null ? baseName.length() : 0), fullName.length());
            // An all-digit name also gives an empty label here, because getBaseName returns it
            // whole, so it too falls back to the full name.
            if (!TextUtils.isEmpty(monthLabel)) {
                list.add(monthLabel);
            } else {
                list.add(fullName);
            }
        }

        return list;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llayout_biaodi:
                bottomDialog = new PbBottomTargetListDialog(context);
                String quanbuBiaodi = context.getResources().getString(R.string.IDS_QuanBuBiaoDi);
                // The placeholder survives this filter by its name, while real targets with a zero
                // market or an empty ID or name are dropped. Stepping i back after remove
                // re-checks the element that shifted into slot i.
                ArrayList<PbCodeInfo> targets = getTargetList();
                for(int i = 0; i < targets.size(); i ++){
                    PbCodeInfo target = targets.get(i);
                    if(!target.ContractName.equals(quanbuBiaodi)){
                        if(target.MarketID==0
                                ||TextUtils.isEmpty(target.ContractID)
                                || TextUtils.isEmpty(target.ContractName)){
                            targets.remove(i);
                            i--;
                        }
                    }
                }
                int targetCount = targets.size();
                targetNames = new ArrayList<>(targetCount);
                // HashSet.add returns false for a repeat, so targets sharing a base name, such as
                // "ABC2309" and "ABC2312", give one "ABC" entry, in first-seen order.
                HashSet<String> tempNames = new HashSet<>();
                for (int i = 0; i < targetCount; i++) {
                    if(tempNames.add(getBaseName(targets.get(i).ContractName)))
                    {
                        targetNames.add(getBaseName(targets.get(i).ContractName));
                    }
                }

                sheetAdapter = new PbSheetDialogSelectAdapter(context, targetNames, targetText.getText());
                bottomDialog.setAdapter(sheetAdapter);
                bottomDialog.setCallback(this.targetCallback);
                bottomDialog.setTitle("期权标的:");
                bottomDialog.show();
                break;
            case R.id.llayout_date:
                bottomDialog = new PbBottomTargetListDialog(context);
                // Labels come from selectedTargets as it stands, so they follow the last target
                // pick.
                ArrayList<String> dateList = getMonthLabels(selectedTargets);
                sheetAdapter = new PbSheetDialogSelectAdapter(context, dateList, dateText.getText());
                bottomDialog.setAdapter(sheetAdapter);
                bottomDialog.setCallback(this.dateCallback);
                bottomDialog.setTitle("到期月份:");
                bottomDialog.show();
                break;
            default:
                break;
        }
    }

    private void filterByTarget(String selectedTarget) {
        // Unlike onClick, this filter also drops the placeholder, since its market is 0, so
        // selectedTargets ends up holding only real targets.
        selectedTargets.clear();
        context.getResources().getString(R.string.IDS_QuanBuBiaoDi);
        ArrayList<PbCodeInfo> targets = getTargetList();
        for(int i = 0; i < targets.size(); i ++){
            PbCodeInfo target = targets.get(i);
            if(target.MarketID==0
                    ||TextUtils.isEmpty(target.ContractID)
                    || TextUtils.isEmpty(target.ContractName)){
                targets.remove(i);
                i--;
            }
        }
        for (int j = 0; j < targets.size(); j++) {
            PbCodeInfo selectedOption = targets.get(j);
            // The literal is the name initTargetView passes, and it matches every remaining
            // target. Otherwise a target matches when its base name equals the picked name, so one
            // pick can select several contracts.
            if (selectedTarget.equals(getBaseName(selectedOption.ContractName)) || "全部标的".equals(selectedTarget)) {
                selectedTargets.add(selectedOption);
            }
        }
    }

    PbBottomTargetListDialog.DialogcallbackTarget targetCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void onItemSelected(int currentIndex) {
            String selectedTarget = targetNames.get(currentIndex);
            filterByTarget(selectedTarget);
            PbCodeInfo selectedTargetInfo = null;
            // An empty result, for a name with no valid target, falls back to the all-targets
            // label.
            if(selectedTargets!=null&&selectedTargets.size()>0){
                selectedTargetInfo=selectedTargets.get(0);
            }
            if (selectedTargetInfo != null) {
                targetText.setText(selectedTarget);
            } else {
                targetText.setText(context.getResources().getString(R.string.IDS_QuanBuBiaoDi));
            }
            // Resetting the date label makes refreshOptions list the options of every selected
            // target, as long as at least one target was selected.
            dateText.setText(context.getResources().getString(R.string.IDS_QuanBuRiQi));
            refreshOptions();
            adapter.notifyDataSetChanged();
        }
    };

    PbBottomTargetListDialog.DialogcallbackTarget dateCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void onItemSelected(int currentIndex) {
            // Index 0 is the all-dates entry and leaves contractId and marketId as they were;
            // refreshOptions ignores them while that label shows and targets are selected.
            if (currentIndex == 0) {
                dateText.setText(context.getResources().getString(R.string.IDS_QuanBuRiQi));
            } else {
                dateText.setText(getMonthLabels(selectedTargets).get(currentIndex));
                // Offset by one for the label at index 0: with targets [ABC2309, ABC2312], label
                // index 2 ("2312") picks ABC2312 and its market.
                PbCodeInfo selectedTargetInfo = selectedTargets.get(currentIndex-1);
                if (selectedTargetInfo != null) {
                    contractId = selectedTargetInfo.ContractID;
                    marketId = selectedTargetInfo.MarketID;
                } else {
                    contractId = "";
                    marketId = 0;
                }
            }
            refreshOptions();
            adapter.notifyDataSetChanged();
        }
    };


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        PbCodeInfo clickedOption = displayedOptions.get(i);
        ArrayList<PbStockSearchDataItem> mSearchCodeArray= null;
        try {
            mSearchCodeArray = PbGlobalData.getInstance().getSearchCodeArray();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        for (int k = 0; mSearchCodeArray!=null&&k < mSearchCodeArray.size(); k++) {
            PbStockSearchDataItem item = mSearchCodeArray.get(k);
            // && binds tighter than ||, so a code match counts on any market, while an extcode
            // match also needs the same market. Only the first match is added to history, and only
            // when the host is a PbStockSearchActivity.
            if ((item.code.equals(clickedOption.ContractID)
                    || item.extcode.equals(clickedOption.ContractID)
                    && item.market == clickedOption.MarketID) && activity instanceof PbStockSearchActivity) {
                ((PbStockSearchActivity) activity).addToHistory(item);
                break;
            }
        }
        if (!selectMode) {
            // When the cloud token is missing and the registration check asks for login, the
            // register page opens instead of the quote page.
            if (PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                PbRegisterManager.getInstance().openRegisterPage(false);
            }
            else {
                // The shared current-stock list is emptied before the command runs. The intent
                // carries the market, code and group flag of the tapped option.
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                Intent intent = new Intent();
                intent.putExtra("market", clickedOption.MarketID);
                intent.putExtra("code", clickedOption.ContractID);
                intent.putExtra("groupflag", clickedOption.GroupFlag);
                PbUICommand objCommand = new PbUICommand(801313, activity, intent, false);
                PbUIManager.getInstance().execUICommand(objCommand);
            }
        } else {
            // Select mode hands the option back through PbGlobalData and closes the hosting
            // activity.
            PbGlobalData.getInstance().setCurrentOption(clickedOption);
            activity.finish();
        }
    }

    public class OnCheckedChangeListeners implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only the two known buttons refresh the list; any other id changes nothing.
            switch (checkedId) {
                case R.id.rb_rengou:
                    optionType = 0;
                    refreshOptions();
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.rb_rengu:
                    optionType = 1;
                    refreshOptions();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    private void loadOptionsForSelected() {
        displayedOptions.clear();
        for(int i=0;i<selectedTargets.size();i++){
            PbCodeInfo info = selectedTargets.get(i);
            // Options for each target are appended in turn, so rows are grouped by target in
            // selectedTargets order.
            ArrayList<PbCodeInfo> optionList = PbHQDataManager.getInstance().getHQData_QHQQ().getOptionList(info.ContractID, info.MarketID, 0, optionType);
            displayedOptions.addAll(optionList);
        }
    }

    private void refreshOptions() {
        // The branch depends on the date label text. The all-dates text with targets selected
        // loads every target; otherwise only contractId and marketId are queried.
        if (String.valueOf(dateText.getText()).equals(context.getResources().getString(R.string.IDS_QuanBuRiQi))&&selectedTargets.size()>0) {
            loadOptionsForSelected();
        } else {
            optionCache = PbHQDataManager.getInstance().getHQData_QHQQ().getOptionList(contractId, marketId, 0, optionType);
            // A null result keeps the previous rows. The adapter is not notified here, so every
            // caller does that right after this call.
            if (optionCache != null) {
                displayedOptions.clear();
                displayedOptions.addAll(optionCache);
            }
        }
    }

    @Override
    public void onPause() {
        // Search work is cancelled each time the page pauses, before the base class handles the
        // pause.
        PbSearchManager.getInstance().cancel();
        super.onPause();
    }
}
