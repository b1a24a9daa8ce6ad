/*
 * Drives a three-panel options screen: a list of held buy-side option positions, a form that
 * builds an automatic-exercise strategy, and a list of stored strategies that can be edited or
 * revoked. createContentView binds views and looks up the trade and quote services, and initView
 * sends the first holding and strategy queries. Replies and pushes arrive on messageHandler, which
 * chains follow-up queries and refreshes whichever panel is showing. The form keeps its choices in
 * index fields, plus editingStrategy and the global current option. submitStrategy turns these
 * into a PbOptionAutoStrategy by tradeType and scope, asks for confirmation and sends it through
 * submitRequest.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.PbOptionAutoExerciseHoldingAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.PbOptionStrategyListAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.utils.PbOptionAutoExerciseUtils;
import com.galrero.pbmobile.trade.optionandstockpages.utils.PbOptionAutoStrategy;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbOptionAutoExerciseFragment extends PbBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    public static final int MODE_SETTING = 0;
    public static final int MODE_HOLDINGS = 1;
    public static final int MODE_STRATEGY_LIST = 2;

    private View rootView;
    /**
     * Starts at -1, matching no mode, so the first switchMode call passes the equality guard even
     * when checkSettingTab is true.
     */
    private int currentMode = -1;
    // 行权方式切换
    private RadioGroup modeRadioGroup;
    private RadioButton settingRadioButton;
    // 请求服务
    private PbTradeRequestService tradeService;
    private PbHQService hqService;
    // 行权设置
    private View settingLayout;
    private View scopeLayout;
    private View marketLayout;
    private View optionTypeLayout;
    private View optionCodeLayout;
    private View underlyingCodeLayout;
    private View underlyingMarketLayout;
    private View strategyLayout;
    private View quantityLayout;

    private TextView scopeText;
    private TextView marketText;
    private TextView optionTypeText;
    private TextView optionCodeText;
    private TextView underlyingText;
    private TextView underlyingMarketText;
    private TextView strategyText;
    private TextView strategyPrefixText;
    private TextView strategyInfoText;
    private EditText strategyValueEdit;
    private EditText quantityEdit;
    private Button exerciseButton;
    // 行权持仓
    private View holdingHeader;
    private ListView holdingListView;
    /**
     * This same list instance is handed to the holding adapter, and loadHoldings clears and
     * refills it in place, so row positions sent back by the adapter index into it directly.
     */
    private List<PbOption> holdingOptions;
    private PbOptionAutoExerciseHoldingAdapter holdingAdapter;
    // 策略列表
    private View strategyHeader;
    private ListView strategyListView;
    /**
     * Every parsed record, including ones hidden from display; hasExistingStrategy searches this
     * list, so duplicate detection also covers records the user cannot see.
     */
    private List<PbOptionAutoStrategy> allStrategies;
    /**
     * Only the records shown in the list panel; the row positions carried by messages 100101 and
     * 100102 index into this list, not into allStrategies.
     */
    private List<PbOptionAutoStrategy> strategyList;
    private PbOptionStrategyListAdapter strategyListAdapter;
    // 当前业务类型
    private int tradeType;
    /**
     * Only changes how the scope labels are built in loadScopeNames.
     */
    private boolean isSingleOptionMode;

    /**
     * Single dispatch point for trade replies, trade pushes and adapter row events; it is
     * installed both as the base handler and on PbJYDataManager in onResume.
     */
    private PbHandler messageHandler = new PbHandler()
    {
        @Override
        public void handleMessage(Message message)
        {
            // preHandleMessage comes from the base class and can veto the message before any field
            // of it is read.
            if (!preHandleMessage(message))
            {
                return;
            }
            Bundle data = message.getData();
            int moduleId = data.getInt("moduleId");
            int tradeId = data.getInt("reservId");
            int functionNo = data.getInt("functionNO");
            JSONObject requestData = (JSONObject) data.getSerializable("jData");
            // moduleId 为 90002 时只处理当前账户的消息
            if (moduleId == 90002 && tradeId != PbJYDataManager.getInstance().getCurrentCid())
            {
                return;
            }
            switch (message.what)
            {
                // Replies to requests. Only 6103, 6019, 6014 and 6110 raise an error dialog, so an
                // error reply to 6109 still falls through to loadStrategies and rebuilds the lists
                // from whatever data it carries.
                case 1000:
                    if (null != requestData)
                    {
                        boolean bShowError = false;
                        if (functionNo == 6103
                                || functionNo == 6019
                                || functionNo == 6014
                                || functionNo == 6110)
                        {
                            bShowError = true;
                        }

                        // Field "1" holds the result code and a negative value marks failure;
                        // field "2" holds the server text, replaced by a fixed message when
                        // missing or empty.
                        int resultType = PbSTD.StringToInt(requestData.getAsString("1"));
                        if (resultType < 0 && bShowError)
                        {
                            String message1 = (String) requestData.get("2");
                            if (message1 == null || message1.isEmpty())
                            {
                                message1 = "服务器异常";
                            }
                            showMessageDialog(message1);
                        }
                        else if (functionNo == 6103)
                        {
                            queryTodayEntrusts();
                        }
                        else if (functionNo == 6019)
                        {
                            queryTradeStock();
                        }
                        else if (functionNo == 6014)
                        {
                            // Rebuilds the holding rows first, so subscribeQuotes sees the new
                            // list when it collects option and underlying codes.
                            refreshHoldings(true);
                            subscribeQuotes();
                        }
                        else if (functionNo == 6109)
                        {
                            loadStrategies(requestData);
                            refreshStrategyList();
                        }
                        else if (functionNo == 6110)
                        {
                            // After a strategy is opened, modified or revoked, the stored records
                            // are queried again; that 6109 reply then refreshes the strategy list.
                            queryExerciseRecords();
                        }
                    }
                    break;
                // Pushes. A module 90000 push only re-prices the existing holding rows, and only
                // while the holdings panel is visible; functions 56005 and 56103 are forwarded to
                // the hosting activity's popup handler.
                case 1002:
                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    if (null != tradeData)
                    {
                        // 持仓更新
                        if (moduleId == 90000 && currentMode == MODE_HOLDINGS)
                        {
                            refreshHoldings(false);
                        }

                        switch (functionNo)
                        {
                            case 56005:
                            case 56103:
                                ((PbBaseActivity) activity).processPopWindow(requestData, tradeId);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Row events: arg1 is used as a row position in the holding or strategy list. This
                // handler is the one passed to both list adapters.
                case 100100:
                    int position = message.arg1;
                    onHoldingSelected(position);
                    break;
                case 100101:
                    position = message.arg1;
                    onStrategySelected(position);
                    break;
                case 100102:
                    position = message.arg1;
                    onStrategyRevoke(position);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View createContentView()
    {
        // The call order matters: loadTradeType must run first because the panels built later read
        // tradeType, and openDefaultAccount installs the handler and services before any view can
        // start a request.
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_jy_qq_zdxq_frag, null);
        // 加载业务类型 并初始化服务
        loadTradeType();
        openDefaultAccount();
        // 顶部模式切换
        bindModeViews();
        // 行权持仓
        initHoldingViews();
        // 行权设置
        initSettingViews();
        // 策略列表
        initStrategyViews();
        return this.rootView;
    }

    /**
     * 设置页面标识和消息处理 获取交易与行情服务
     */
    private void openDefaultAccount()
    {
        // pageIndex and subIndex both take this value and are passed with every query,
        // subscription and request this fragment sends.
        pageId = 802209;
        pageIndex = subIndex = pageId;
        handler = this.messageHandler;
        // Clears any global current option so a contract picked on another page does not pre-fill
        // this page's contract field.
        clearCurrentOption();

        PbModuleObject module = new PbModuleObject();
        // queryModule fills mModuleObj with the registered module instance, which is then cast to
        // the service type.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, module);
        this.tradeService = (PbTradeRequestService) module.mModuleObj;

        PbModuleObject module2 = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, module2);
        this.hqService = (PbHQService) module2.mModuleObj;
    }

    private void clearCurrentOption()
    {
        PbGlobalData.getInstance().setCurrentOption(null);
    }

    /**
     * Set when a strategy-list row is tapped. While it is set, the settings pickers and inputs are
     * pre-filled from it and its accountName is copied into the strategy being built. It is
     * cleared when leaving for the other panels, on confirm and on picking a new contract.
     */
    PbOptionAutoStrategy editingStrategy =  null;
    private void clearEditingStrategy()
    {
        editingStrategy = null;
    }

    /**
     * 重设合约选项
     */
    private void resetSelections()
    {
        marketIndex = 0;
        optionTypeIndex = 0;
        strategyIndex = 0;
        underlyingIndex = 0;
    }

    /**
     * 绑定顶部模式切换面板
     */
    private void bindModeViews()
    {
        this.modeRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_zdxq);
        this.modeRadioGroup.setOnCheckedChangeListener(this);
        this.settingRadioButton = (RadioButton) rootView.findViewById(R.id.rb_xq_setting);
    }

    /**
     * 绑定持仓视图
     */
    private void initHoldingViews()
    {
        this.holdingHeader = rootView.findViewById(R.id.ll_xqcc_header);
        this.holdingOptions = new ArrayList<>();
        this.holdingAdapter = new PbOptionAutoExerciseHoldingAdapter(activity, holdingOptions, messageHandler);
        this.holdingListView = (ListView) rootView.findViewById(R.id.lv_xqcc);
        this.holdingListView.setAdapter(holdingAdapter);
    }

    /**
     * 绑定设置界面
     */
    private void initSettingViews()
    {
        this.settingLayout = rootView.findViewById(R.id.ll_xingquan_setting);
        this.scopeLayout = rootView.findViewById(R.id.ll_zdxq_xqfw);
        this.marketLayout = rootView.findViewById(R.id.ll_zdxq_market);
        this.optionTypeLayout = rootView.findViewById(R.id.ll_zdxq_hylx);
        this.optionCodeLayout = rootView.findViewById(R.id.ll_zdxq_hydm);
        this.underlyingCodeLayout = rootView.findViewById(R.id.ll_zdxq_bddm);
        this.underlyingMarketLayout = rootView.findViewById(R.id.ll_zdxq_market_bddm);
        this.strategyLayout = rootView.findViewById(R.id.ll_zdxq_cl);
        this.quantityLayout = rootView.findViewById(R.id.ll_zdxq_num);

        this.scopeText = (TextView) rootView.findViewById(R.id.tv_xqfw_input);
        this.marketText = (TextView) rootView.findViewById(R.id.tv_market_input);
        this.optionTypeText = (TextView) rootView.findViewById(R.id.tv_hylx_input);
        this.optionCodeText = (TextView) rootView.findViewById(R.id.tv_hydm_input);
        this.underlyingText = (TextView) rootView.findViewById(R.id.tv_bddm_input);
        this.underlyingMarketText = (TextView) rootView.findViewById(R.id.tv_market_input_bddm);
        this.strategyText = (TextView) rootView.findViewById(R.id.tv_cl_input);
        this.strategyPrefixText = (TextView) rootView.findViewById(R.id.tv_cl_prefix);
        this.strategyInfoText = (TextView) rootView.findViewById(R.id.tv_cl_info);
        this.strategyValueEdit = (EditText) rootView.findViewById(R.id.edit_cl_value);
        this.quantityEdit = (EditText) rootView.findViewById(R.id.edit_zdxq_num_input);
        this.exerciseButton = (Button) rootView.findViewById(R.id.btn_xingquan_exercise);
        this.exerciseButton.setOnClickListener(this);
    }

    /**
     * 绑定策略列表视图
     */
    private void initStrategyViews()
    {
        this.strategyHeader = rootView.findViewById(R.id.ll_yszlb_header);
        allStrategies = new ArrayList<>();
        strategyList = new ArrayList<>();
        strategyListAdapter = new PbOptionStrategyListAdapter(activity, strategyList, messageHandler);
        strategyListView = (ListView) rootView.findViewById(R.id.lv_yszlb);
        strategyListView.setAdapter(strategyListAdapter);
    }

    /**
     * 加载用户业务
     */
    private void loadTradeType()
    {
        // Dereferences the current trade data without a null check, so this fragment expects an
        // account to be loaded before it is created.
        tradeType = PbOptionAutoExerciseUtils.parseTriggerKind(PbJYDataManager.getInstance().getCurrentTradeData().mJYGT);
        isSingleOptionMode = (tradeType == 1);
    }

    @Override
    public void onClick(View view)
    {
        if (R.id.btn_xingquan_exercise == view.getId())
        {
            submitStrategy();
        }
    }

    /**
     * Runs on the exercise button. It guards against scope tables that were never loaded, then
     * dispatches on tradeType and scope to a builder, which leaves the validation result in
     * paramsValid.
     */
    private void submitStrategy()
    {
        if (scopeValues == null || scopeIndex < 0 || scopeIndex >= scopeValues.length)
        {
            return;
        }
        // 判断输入是否有效 获取行权设置
        paramsValid = false;
        PbOptionAutoStrategy strategy = null;
        int scopeMode = scopeValues[scopeIndex];
        switch (tradeType)
        {
            case 1:
                strategy = buildOptionStrategy(scopeMode);
                break;
            case 2:
                strategy = buildStockStrategy(scopeMode);
                break;
            case 3:
                strategy = buildAccountStrategy(scopeMode);
                break;
            case 4:
                strategy = buildUnderlyingStrategy(scopeMode);
                break;
        }
        // An unknown tradeType leaves strategy null but paramsValid false, so it is this dialog
        // that stops it, before the null check below.
        if (!paramsValid)
        {
            showMessageDialog("输入参数有误，请重新输入！");
            return;
        }
        // Runs before the dialog because a match also copies the stored record's accountName into
        // strategy, so a modify request carries the existing account.
        boolean exists = hasExistingStrategy(strategy);
        if (strategy == null)
        {
            return;
        }
        // 根据是否已存在确定对话框内容
        int type = exists ? 2 : 1;
        final PbOptionAutoStrategy targetStrategy = strategy;
        final int finalType = type;
        String msg = strategy.buildDescription();
        String dialogContent = exists ? (msg + "\n(自动行权记录已存在，是否修改记录)") : (msg + "\n(是否开启自动行权)");
        String confirmText = exists ? "确认修改" : "确认开启";
        // The strategy is fully built before editingStrategy is cleared, so clearing it in the
        // confirm handler does not change what is sent. Cancel leaves the inputs and edit state as
        // they were.
        new PbAlertDialog(activity).build().setTitle("提示").setMessage(dialogContent).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(confirmText, new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                showRequestSentToast();
                clearEditingStrategy();
                submitRequest(targetStrategy, finalType);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override public void onClick(View view)
            {

            }
        }).show();
    }

    /**
     * tradeType 1 accepts scope 4 (single contract) and scope 6 (whole market). The strategy is
     * returned even when it fails validation, and the caller reads paramsValid to decide.
     */
    private PbOptionAutoStrategy buildOptionStrategy(int scopeMode)
    {
        PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();
        if (4 == scopeMode)
        {
            // 单个合约
            paramsValid = fillOptionStrategy(strategy);
        }
        else if (6 == scopeMode)
        {
            // 按市场
            paramsValid = fillPercentStrategy(strategy);
        }
        return strategy;
    }

    /**
     * tradeType 2 accepts scope 4 (contract), 3 (underlying) and 5 (account).
     */
    private PbOptionAutoStrategy buildStockStrategy(int scopeMode)
    {
        PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();
        if (4 == scopeMode)
        {
            paramsValid = fillOptionStrategy(strategy);
        }
        else if (3 == scopeMode)
        {
            paramsValid = fillUnderlyingStrategy(strategy);
        }
        else if (5 == scopeMode)
        {
            paramsValid = fillAccountStrategy(strategy);
        }
        return strategy;
    }

    /**
     * tradeType 3 only accepts scope 5, filled from the trigger fields alone.
     */
    private PbOptionAutoStrategy buildAccountStrategy(int scopeMode)
    {
        PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();
        if (5 == scopeMode)
        {
            paramsValid = fillAccountStrategy(strategy);
        }
        return strategy;
    }

    /**
     * tradeType 4 accepts scope 1 (market and call/put) and scope 4 (single contract).
     */
    private PbOptionAutoStrategy buildUnderlyingStrategy(int scopeMode)
    {
        PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();
        if (1 == scopeMode)
        {
            paramsValid = fillFixedStrategy(strategy);
        }
        else if (4 == scopeMode)
        {
            paramsValid = fillOptionStrategy(strategy);
        }
        return strategy;
    }

    /**
     * 按选中的合约填充行权设置
     */
    private boolean fillOptionStrategy(PbOptionAutoStrategy strategy)
    {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null)
        {
            return false;
        }
        // 需要已选择合约
        if (selectedOption == null)
        {
            return false;
        }
        PbStockRecord record = new PbStockRecord();
        boolean valid = PbHQDataManager.getInstance().getHQData_QQ().getData(record, selectedOption.MarketID, selectedOption.ContractID, false);
        if (!valid || record.OptionRecord == null)
        {
            return false;
        }

        // 合约
        strategy.optionStyle = true;
        // The GroupFlag used here is copied from the name table in initOptionCodePicker, so it is
        // only filled when the name-table lookup there found the contract.
        strategy.marketCode = PbTradeData.GetTradeMarketFromHQMarket(selectedOption.MarketID, selectedOption.GroupFlag);
        strategy.contractCode = tradeData.GetTradeCodeFromHQCode(selectedOption.ContractID, selectedOption.MarketID);
        strategy.exchangeId = selectedOption.MarketID;
        strategy.hqCode = selectedOption.ContractID;
        // 策略
        strategy.triggerTypeCode = String.valueOf(strategyValues[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);

        // 参数
        String price = strategyValueEdit.getText().toString();
        // A missing trigger value, or one that parses to zero such as "0" or "0.00", fails
        // validation.
        if (TextUtils.isEmpty(price) || PbSTD.StringToValue(price) == 0f)
        {
            return false;
        }
        strategy.triggerValue = price;
        // 数量
        String quantity = quantityEdit.getText().toString();
        // tradeType 2 hides the quantity field for this scope, so an empty quantity is stored
        // there and submitRequest later sends it as "0".
        if ((TextUtils.isEmpty(quantity) || PbSTD.StringToValue(quantity) == 0f) && tradeType != 2)
        {
            return false;
        }
        strategy.exerciseQuantity = quantity;
        // 到期
        strategy.dueDate = PbViewTools.getStringByFieldID(record, 308);
        // 帐号
        if (editingStrategy != null)
        {
            strategy.accountName = editingStrategy.accountName;
        }
        // 类型
        strategy.exerciseRange = String.valueOf(4);
        // 标的
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(record.OptionRecord.StockMarket, record.OptionRecord.StockCode);
        if (item != null)
        {
            strategy.securityCode = item.ContractID;
            strategy.underlyingName = item.ContractName;
            strategy.underlyingFlag = (item.GroupFlag == 30) ? "D" : "A";
        }
        // OptionCP 0 maps to "C", and every other value maps to "P".
        strategy.callPutCode = (record.OptionRecord.OptionCP == 0) ? "C" : "P";
        strategy.contractName = record.ContractName;

        return true;
    }

    /**
     * Market-wide scope 6: no contract and no quantity. optionStyle stays false, which is what
     * lets hasExistingStrategy and the edit panel tell it apart from scope 4, because
     * exerciseRange is written as 4 for both.
     */
    private boolean fillPercentStrategy(PbOptionAutoStrategy strategy)
    {
        // 市场
        strategy.marketCode = PbOptionAutoExerciseUtils.getMarketCode(marketIndex);
        // 策略
        strategy.triggerTypeCode = String.valueOf(strategyValues[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);
        // 触发值
        String triggerPrice = strategyValueEdit.getText().toString();
        if (TextUtils.isEmpty(triggerPrice) || PbSTD.StringToValue(triggerPrice) == 0f)
        {
            return false;
        }
        strategy.triggerValue = triggerPrice;
        // 账户
        if (editingStrategy != null)
        {
            strategy.accountName = editingStrategy.accountName;
        }
        // 类型
        strategy.exerciseRange = String.valueOf(4);
        return  true;
    }

    /**
     * Scope 1 under tradeType 4: market and call/put come from the pickers, and both a non-zero
     * trigger value and a non-zero quantity are required.
     */
    private boolean fillFixedStrategy(PbOptionAutoStrategy strategy)
    {
        // 类型
        strategy.exerciseRange = String.valueOf(1);
        // 数据
        strategy.marketCode = PbOptionAutoExerciseUtils.getMarketCode(marketIndex);
        strategy.callPutCode = PbOptionAutoExerciseUtils.CALL_PUT_CODES[optionTypeIndex];
        strategy.triggerTypeCode = String.valueOf(strategyValues[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);
        // 输入判断
        String strategyPrice = strategyValueEdit.getText().toString();
        if (TextUtils.isEmpty(strategyPrice) || PbSTD.StringToValue(strategyPrice) == 0f)
        {
            return  false;
        }
        strategy.triggerValue = strategyPrice;
        String quantity = quantityEdit.getText().toString();
        if (TextUtils.isEmpty(quantity) || PbSTD.StringToValue(quantity) == 0f)
        {
            return false;
        }
        strategy.exerciseQuantity = quantity;
        return true;
    }

    /**
     * Scope 3, reached only from buildStockStrategy under tradeType 2. It reads underlyingCodes at
     * underlyingIndex, which initUnderlyingPicker loads when this scope is shown.
     */
    private boolean fillUnderlyingStrategy(PbOptionAutoStrategy strategy)
    {
        // 类型
        strategy.exerciseRange = String.valueOf(3);
        // 数据
        PbCodeInfo code = underlyingCodes.get(underlyingIndex);
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(code.MarketID, code.ContractID);
        if (item != null)
        {
            strategy.securityCode = item.ContractID;
            strategy.underlyingName = item.ContractName;
            strategy.underlyingFlag = (item.GroupFlag == 30) ? "D" : "A";
        }
        // The market code follows the underlying's market id: 1000 gives "SHQQ-A", and any other
        // id gives "SZQQ-A".
        strategy.marketCode = (code.MarketID == 1000) ? "SHQQ-A" : "SZQQ-A";

        strategy.triggerTypeCode = String.valueOf(strategyValues[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);
        // 输入判断
        String strategyPrice = strategyValueEdit.getText().toString();
        if (TextUtils.isEmpty(strategyPrice) || PbSTD.StringToValue(strategyPrice) == 0f)
        {
            return  false;
        }
        strategy.triggerValue = strategyPrice;
        String quantity = quantityEdit.getText().toString();
        // This path only runs with tradeType 2, so this check never fails here, and an empty
        // quantity is stored as-is.
        if ((TextUtils.isEmpty(quantity) || PbSTD.StringToValue(quantity) == 0f) && tradeType != 2)
        {
            return false;
        }
        strategy.exerciseQuantity = quantity;
        return true;
    }

    /**
     * Account scope 5: only the trigger type and value are filled from the form, and every other
     * field keeps the default of a new PbOptionAutoStrategy.
     */
    private boolean fillAccountStrategy(PbOptionAutoStrategy strategy)
    {
        // 类型
        strategy.exerciseRange = String.valueOf(5);
        // 策略
        strategy.triggerTypeCode = String.valueOf(strategyValues[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);
        // 输入判断
        String strategyPrice = strategyValueEdit.getText().toString();
        if (TextUtils.isEmpty(strategyPrice) || PbSTD.StringToValue(strategyPrice) == 0f)
        {
            return  false;
        }
        strategy.triggerValue = strategyPrice;
        return true;
    }

    /**
     * 判断是否已经存在该记录
     */
    private boolean hasExistingStrategy(PbOptionAutoStrategy strategy)
    {
        if (null == allStrategies || allStrategies.isEmpty())
        {
            return false;
        }
        boolean exists = false;
        // Candidates are first filtered by the scope currently chosen in the picker, not by the
        // strategy's own exerciseRange.
        int type = scopeValues[scopeIndex];
        for (int index = 0; index < allStrategies.size(); ++index)
        {
            PbOptionAutoStrategy localStrategy = allStrategies.get(index);
            // exerciseRange is a numeric string, parsed through double and truncated to int, so
            // "4" and "4.0" both compare as 4.
            if ((int) PbSTD.StringToDouble(localStrategy.exerciseRange) != type)
            {
                continue;
            }

            // Under tradeType 1, loaded records have their exerciseRange rewritten to 4 or 6, so a
            // single-contract strategy matches by market and code, and a market-wide one matches
            // by market alone.
            if (4 == type
                    || 6 == type)
            {
                if (strategy.optionStyle)
                {
                    exists = (localStrategy.marketCode.equalsIgnoreCase(strategy.marketCode) && localStrategy.contractCode.equalsIgnoreCase(strategy.contractCode));
                    if (exists)
                    {
                        // 沿用已有记录的账户
                        strategy.accountName = localStrategy.accountName;
                        break;
                    }
                }
                else
                {
                    exists = localStrategy.marketCode.equalsIgnoreCase(strategy.marketCode);
                    if (exists)
                    {
                        strategy.accountName = localStrategy.accountName;
                        break;
                    }
                }
            }
            else if (1 == type)
            {
                exists = (localStrategy.marketCode.equalsIgnoreCase(strategy.marketCode) && localStrategy.callPutCode.equalsIgnoreCase(strategy.callPutCode));
                if (exists)
                {
                    break;
                }
            }
            else if (3 == type)
            {
                exists = localStrategy.securityCode.equalsIgnoreCase(strategy.securityCode);
                if (exists)
                {
                    break;
                }
            }
            else if (5 == type)
            {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * The order matters. Holdings are queried and shown first, the scope and trigger tables are
     * loaded before the settings panel can read them, and strategies are queried so allStrategies
     * is filled for duplicate checks even if the list panel is never opened.
     */
    @Override
    public void initView()
    {
        // 查询持仓 进入持仓页
        queryTradeStock();
        switchMode(MODE_HOLDINGS, true);
        // 数据
        loadScopeNames();
        loadStrategyNames();
        // 查询策略
        queryExerciseRecords();
    }

    /**
     * Re-enters the holdings or settings panel with checkSettingTab false to get past the
     * same-mode guard. That re-sends the holdings query, or rebuilds the form from the current
     * option after returning from the contract picker. The strategy-list panel is not re-entered
     * here.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (!isHidden())
        {
            if (currentMode == MODE_HOLDINGS)
                switchMode(MODE_HOLDINGS, false);
            else if (currentMode == MODE_SETTING)
                switchMode(MODE_SETTING, false);
        }
        // Re-registers this handler each time the fragment resumes, so data-manager messages reach
        // it again after another page has replaced the handler.
        PbJYDataManager.getInstance().setHandler(messageHandler);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId)
    {
        if (R.id.rb_xq_setting == checkedId) // 行权设置
        {
            switchMode(MODE_SETTING, true);
        }
        else if (R.id.rb_xqcc == checkedId) // 行权持仓
        {
            switchMode(MODE_HOLDINGS, true);
        }
        else if (R.id.rb_set_list == checkedId) // 策略列表
        {
            switchMode(MODE_STRATEGY_LIST, true);
        }
    }

    /**
     * A same-mode call is ignored only when checkSettingTab is true; tab changes always pass true.
     * In settings mode, initSettingPanel must run before initStrategyPicker because it creates the
     * shared targetListDialog and clears the inputs that refreshStrategyFields then refills.
     */
    private void switchMode(int mode, boolean checkSettingTab)
    {
        if (currentMode == mode && checkSettingTab) return;
        switch (mode)
        {
            case MODE_SETTING:
                currentMode = MODE_SETTING;
                updateModeVisibility();
                initSettingPanel();
                initStrategyPicker();
                break;
            case MODE_HOLDINGS:
                currentMode = MODE_HOLDINGS;
                updateModeVisibility();
                clearEditingStrategy();
                queryHoldings();
                break;
            case MODE_STRATEGY_LIST:
                currentMode = MODE_STRATEGY_LIST;
                updateModeVisibility();
                clearEditingStrategy();
                queryExerciseRecords();
                break;
            default:
                break;
        }
    }

    /**
     * Shows exactly one of the three panels (holding header and list, settings form, or strategy
     * header and list) and hides the other two.
     */
    private void updateModeVisibility()
    {
        switch (currentMode)
        {
            case MODE_SETTING:
                this.holdingHeader.setVisibility(View.GONE);
                this.holdingListView.setVisibility(View.GONE);
                this.settingLayout.setVisibility(View.VISIBLE);
                this.strategyHeader.setVisibility(View.GONE);
                this.strategyListView.setVisibility(View.GONE);
                break;
            case MODE_HOLDINGS:
                this.holdingHeader.setVisibility(View.VISIBLE);
                this.holdingListView.setVisibility(View.VISIBLE);
                this.settingLayout.setVisibility(View.GONE);
                this.strategyHeader.setVisibility(View.GONE);
                this.strategyListView.setVisibility(View.GONE);
                break;
            case MODE_STRATEGY_LIST:
                this.holdingHeader.setVisibility(View.GONE);
                this.holdingListView.setVisibility(View.GONE);
                this.settingLayout.setVisibility(View.GONE);
                this.strategyHeader.setVisibility(View.VISIBLE);
                this.strategyListView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Loaded once and then cached. Scope labels get the "按" prefix except for scope 6 when
     * tradeType is 1; for example, tradeType 1 yields the scope 4 label with the prefix and the
     * scope 6 label without it.
     */
    private void loadScopeNames()
    {
        if (scopeNames != null && !scopeNames.isEmpty() && scopeValues != null)
        {
            return;
        }
        switch (tradeType)
        {
            case 1:
                scopeValues = PbOptionAutoExerciseUtils.RANGE_CODES_A;
                break;
            case 2:
                scopeValues = PbOptionAutoExerciseUtils.RANGE_CODES_B;
                break;
            case 3:
                scopeValues = PbOptionAutoExerciseUtils.RANGE_CODES_C;
                break;
            case 4:
                scopeValues = PbOptionAutoExerciseUtils.RANGE_CODES_D;
                break;
            default:
        }
        scopeNames = new ArrayList<>();
        if (scopeValues != null && scopeValues.length != 0)
        {
            // 设置行权范围 - 名称
            for (int i = 0; i < scopeValues.length; i++)
            {
                if (isSingleOptionMode && 6 == scopeValues[i])
                {
                    scopeNames.add(PbOptionAutoExerciseUtils.getFieldLabel(scopeValues[i]));
                }
                else
                {
                    scopeNames.add("按"+ PbOptionAutoExerciseUtils.getFieldLabel(scopeValues[i]));
                }
            }
        }
    }

    /**
     * In edit mode the scope picker jumps to the stored record's scope; a value not in scopeValues
     * leaves scopeIndex unchanged. scopeNames must be non-empty here, which loadScopeNames in
     * initView provides.
     */
    private void initSettingPanel()
    {
        // 从策略详情反向选择
        if (editingStrategy != null)
        {
            // Edit mode selects the scope that matches the stored record. Under tradeType 1 it
            // comes from optionStyle, because exerciseRange alone cannot tell 4 from 6.
            int type = (int) PbSTD.StringToDouble(editingStrategy.exerciseRange);
            if (tradeType == 1)
            {
                type = (editingStrategy.optionStyle) ? 4 : 6;
            }
            selectScopeByValue(type);
        }
        scopeText.setText(scopeNames.get(scopeIndex));

        // One bottom sheet is shared by every picker on the form; each touch handler swaps in its
        // own adapter, callback and title before showing it.
        targetListDialog = new PbBottomTargetListDialog(activity);
        scopeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Opens the sheet only on ACTION_UP with the current label marked. The listener
                // returns true for every event, so all touches on the row are consumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    scopeDialogAdapter = new PbSheetDialogSelectAdapter(activity, scopeNames, scopeText.getText());
                    targetListDialog.setAdapter(scopeDialogAdapter);
                    targetListDialog.setCallback(scopeCallback);
                    String title = activity.getResources().getString(R.string.IDS_Select_Strategy_Scope);
                    targetListDialog.setTitle(title);
                    targetListDialog.show();
                }
                return true;
            }
        });

        // 切换设置面板
        updateSettingFields();
    }

    /**
     * Hides every optional row and then shows the ones the tradeType and scope need; the quantity
     * row is visible unless a case hides it. For example, tradeType 2 with scope 3 shows the
     * underlying code and market rows and hides quantity. The pickers shown here are
     * re-initialised, so in edit mode they re-read editingStrategy.
     */
    private void updateSettingFields()
    {
        clearInputs();

        this.marketLayout.setVisibility(View.GONE);
        this.optionTypeLayout.setVisibility(View.GONE);
        this.optionCodeLayout.setVisibility(View.GONE);
        this.underlyingCodeLayout.setVisibility(View.GONE);
        this.underlyingMarketLayout.setVisibility(View.GONE);
        this.quantityLayout.setVisibility(View.VISIBLE);

        // Requires loadScopeNames to have filled scopeValues, and scopeIndex to be in range.
        int mode = scopeValues[scopeIndex];

        switch (tradeType)
        {
            case 1:
                if (4 == mode)
                {
                    // 合约
                    this.optionCodeLayout.setVisibility(View.VISIBLE);
                    initOptionCodePicker();
                }
                else if (6 == mode)
                {
                    // 市场
                    this.marketLayout.setVisibility(View.VISIBLE);
                    this.quantityLayout.setVisibility(View.GONE);
                    initMarketPicker();
                }
                break;
            case 2:
                if (4 == mode)
                {
                    this.optionCodeLayout.setVisibility(View.VISIBLE);
                    this.quantityLayout.setVisibility(View.GONE);
                    initOptionCodePicker();
                }
                else if (3 == mode)
                {
                    this.underlyingCodeLayout.setVisibility(View.VISIBLE);
                    this.underlyingMarketLayout.setVisibility(View.VISIBLE);
                    this.quantityLayout.setVisibility(View.GONE);
                    initUnderlyingPicker();
                }
                else if (5 == mode)
                {
                    this.quantityLayout.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (5 == mode)
                {
                    this.quantityLayout.setVisibility(View.GONE);
                }
                break;
            case 4:
                if (1 == mode)
                {
                    this.marketLayout.setVisibility(View.VISIBLE);
                    this.optionTypeLayout.setVisibility(View.VISIBLE);
                    initMarketPicker();
                    initOptionTypePicker();
                }
                else if (4 == mode)
                {
                    // 合约
                    this.optionCodeLayout.setVisibility(View.VISIBLE);
                    initOptionCodePicker();
                }
                break;
        }
    }

    private void clearInputs()
    {
        this.strategyValueEdit.setText("");
        this.quantityEdit.setText("");
    }

    /**
     * Index into PbOptionAutoExerciseUtils.MARKET_CODES and the matching market names;
     * fillPercentStrategy and fillFixedStrategy read it through getMarketCode.
     */
    int marketIndex;
    PbSheetDialogSelectAdapter marketDialogAdapter;

    private void initMarketPicker()
    {
        if (editingStrategy != null)
        {
            selectMarketByName(editingStrategy.marketCode);
        }
        this.marketText.setText(PbOptionAutoExerciseUtils.getMarketName(marketIndex));
        marketLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The action value 1 is MotionEvent.ACTION_UP, as used by the other pickers.
                if (1 == event.getAction())
                {
                    marketDialogAdapter = new PbSheetDialogSelectAdapter(activity, PbOptionAutoExerciseUtils.getMarketNames(), marketText.getText());
                    targetListDialog.setAdapter(marketDialogAdapter);
                    targetListDialog.setCallback(marketCallback);
                    String title = activity.getResources().getString(R.string.IDS_Select_Strategy_Market);
                    targetListDialog.setTitle(title);
                    targetListDialog.show();
                }
                return true;
            }
        });
    }

    PbSheetDialogSelectAdapter optionTypeDialogAdapter;
    /**
     * Index into CALL_PUT_CODES and CALL_PUT_LABELS, which are read in parallel.
     */
    int optionTypeIndex;

    private void initOptionTypePicker()
    {
        if (editingStrategy != null)
        {
            selectOptionTypeByName(editingStrategy.callPutCode);
        }
        this.optionTypeText.setText(PbOptionAutoExerciseUtils.CALL_PUT_LABELS[optionTypeIndex]);

        optionTypeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                if (1 == event.getAction())
                {
                    optionTypeDialogAdapter = new PbSheetDialogSelectAdapter(activity, PbOptionAutoExerciseUtils.getCallPutLabels(), optionTypeText.getText());
                    targetListDialog.setAdapter(optionTypeDialogAdapter);
                    targetListDialog.setCallback(optionTypeCallback);
                    String title = activity.getResources().getString(R.string.IDS_Select_Option_Type);
                    targetListDialog.setTitle(title);
                    targetListDialog.show();
                }
                return true;
            }
        });
    }

    /**
     * The contract fillOptionStrategy validates and sends. It is re-read from the global current
     * option each time the contract picker is initialised.
     */
    PbCodeInfo selectedOption = null;
    private void initOptionCodePicker()
    {
        if (editingStrategy != null)
        {
            // Edit mode writes the stored record's HQ market and code into the global current
            // option, so the block below picks it up as selectedOption as if the user had just
            // chosen it.
            PbGlobalData.getInstance().setCurrentOption(new PbCodeInfo(editingStrategy.exchangeId, editingStrategy.hqCode));
            StringBuilder builder = new StringBuilder();
            builder.append(stripNewlines(editingStrategy.contractName));
            if (!TextUtils.isEmpty(editingStrategy.hqCode))
            {
                builder.append("(").append(editingStrategy.hqCode).append(")");
            }
            String code = builder.toString();
            optionCodeText.setText(code);
        }
        else
        {
            optionCodeText.setText(activity.getResources().getString(R.string.IDS_Select_Option_Code));
        }

        selectedOption =null;
        if (PbGlobalData.getInstance().getCurrentOption() != null)
        {
            selectedOption = PbGlobalData.getInstance().getCurrentOption();
        }
        if (selectedOption != null)
        {
            // The name-table lookup refreshes the label and fills GroupFlag on selectedOption,
            // which fillOptionStrategy needs to convert the HQ market to a trade market.
            PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(selectedOption.MarketID, selectedOption.ContractID);
            if (item != null)
            {
                selectedOption.ContractName = item.ContractName;
                selectedOption.GroupFlag = item.GroupFlag;
                String option = selectedOption.ContractName + "(" + selectedOption.ContractID + ")";
                optionCodeText.setText(option);
            }
        }

        // 设置点击事件
        optionCodeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v,MotionEvent event)
            {
                // Clears both the current option and the edit state before opening UI command
                // 802207. When this fragment resumes, onResume rebuilds the settings panel, and
                // this method reads whatever current option is set globally at that point.
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    clearCurrentOption();
                    clearEditingStrategy();
                    Intent intent = new Intent();
                    PbUICommand command = new PbUICommand(802207, activity, intent, false);
                    PbUIManager.getInstance().execUICommand(command);
                }
                return true;
            }
        });
    }

    /**
     * underlyingNames and underlyingCodes are parallel lists, so one index selects a name and its
     * code; underlyingIndex is that shared index.
     */
    ArrayList<String> underlyingNames;
    ArrayList<PbCodeInfo> underlyingCodes;
    PbSheetDialogSelectAdapter underlyingDialogAdapter;
    int underlyingIndex;

    private void initUnderlyingPicker()
    {
        // 获取标的列表
        loadUnderlyingLists();
        // Edit mode selects the underlying whose ContractID matches the stored securityCode; with
        // no match the previous index is kept.
        if (editingStrategy != null)
        {
            selectUnderlyingById(editingStrategy.securityCode);
        }
        // 设置默认选项
        underlyingText.setText(underlyingNames.get(underlyingIndex));
        // The exchange label shown beside the underlying comes from its market id, not from the
        // name.
        String marketName = PbOptionAutoExerciseUtils.getExchangeName(underlyingCodes.get(underlyingIndex).MarketID);
        underlyingMarketText.setText(marketName);

        underlyingCodeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                if (1 == event.getAction())
                {
                    underlyingDialogAdapter = new PbSheetDialogSelectAdapter(activity, underlyingNames, underlyingText.getText());
                    targetListDialog.setAdapter(underlyingDialogAdapter);
                    targetListDialog.setCallback(underlyingCallback);
                    String title = activity.getResources().getString(R.string.IDS_Select_Target_Code);
                    targetListDialog.setTitle(title);
                    targetListDialog.show();
                }
                return true;
            }
        });
    }

    /**
     * Loaded once, and kept only when both lists are non-null. If the quote data returns no list,
     * underlyingNames stays null and is requested again next time.
     */
    private void loadUnderlyingLists()
    {
        if (underlyingNames != null && underlyingCodes != null)
        {
            return;
        }
        underlyingCodes = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal();
        if (underlyingCodes != null)
        {
            underlyingNames = new ArrayList<>();
            underlyingNames.clear();
            for (int index = 0; index < underlyingCodes.size(); ++index)
            {
                underlyingNames.add(underlyingCodes.get(index).ContractName);
            }
        }
    }

    /**
     * strategyNames and strategyValues are parallel, and strategyIndex selects from both; the fill
     * methods send strategyValues at that index as the trigger type.
     */
    ArrayList<String> strategyNames;
    int strategyIndex;
    PbSheetDialogSelectAdapter strategyDialogAdapter;
    int[] strategyValues = null;

    /**
     * 行权策略名称
     */
    private void loadStrategyNames()
    {
        if (strategyNames != null && !strategyNames.isEmpty() && strategyValues != null)
        {
            return;
        }
        switch (tradeType)
        {
            case 1:
                strategyValues = PbOptionAutoExerciseUtils.TRIGGER_CODES_ALL;
                break;
            case 2:
                strategyValues = PbOptionAutoExerciseUtils.TRIGGER_CODES_SHARE;
                break;
            case 3:
                strategyValues = PbOptionAutoExerciseUtils.TRIGGER_CODES_DEPTH;
                break;
            case 4:
                strategyValues = PbOptionAutoExerciseUtils.TRIGGER_CODES_RELATIVE;
                break;
            default:
        }

        strategyNames = new ArrayList<>();
        if (strategyValues != null && strategyValues.length != 0)
        {
            for (int i = 0; i < strategyValues.length; i++)
            {
                strategyNames.add(PbOptionAutoExerciseUtils.getTriggerLabel(strategyValues[i]));
            }
        }
    }

    private void initStrategyPicker()
    {
        if (editingStrategy != null)
        {
            // The stored trigger code string is parsed through double and truncated to int before
            // being matched against strategyValues.
            selectStrategyByValue((int) PbSTD.StringToDouble(editingStrategy.triggerTypeCode));
        }

        // 设置默认选项
        strategyText.setText(strategyNames.get(strategyIndex));
        strategyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v,MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    strategyDialogAdapter = new PbSheetDialogSelectAdapter(activity, strategyNames, strategyText.getText());
                    targetListDialog.setAdapter(strategyDialogAdapter);
                    targetListDialog.setCallback(strategyCallback);
                    String title = activity.getResources().getString(R.string.IDS_Select_Strategy);
                    targetListDialog.setTitle(title);
                    targetListDialog.show();
                }
                return true;
            }
        });

        refreshStrategyFields();
    }

    /**
     * Clearing the inputs means a change of trigger type throws away typed values. The prefix and
     * the unit hint follow the trigger code, and in edit mode the stored trigger value and
     * quantity are put back with the cursor at the end.
     */
    private void refreshStrategyFields()
    {
        clearInputs();
        int strategyValue = strategyValues[strategyIndex];
        // 设置策略输入框 指定前缀
        String prefix = PbOptionAutoExerciseUtils.getTriggerCategory(strategyValue);
        strategyPrefixText.setText(prefix);
        // 百分比或金额单位
        if (PbOptionAutoExerciseUtils.isPercentTrigger(strategyValue))
        {
            strategyInfoText.setText(activity.getResources().getString(R.string.IDS_Percent_Exercise));
        }
        else
        {
            strategyInfoText.setText(activity.getResources().getString(R.string.IDS_Yuan_Exercise));
        }
        // 设置默认选项
        if (editingStrategy != null)
        {
            strategyValueEdit.setText(editingStrategy.triggerValue);
            strategyValueEdit.setSelection(strategyValueEdit.getText().length());
            quantityEdit.setText(editingStrategy.exerciseQuantity);
        }
    }

    // 回调----------------------------------------------------------------------------------------
    boolean paramsValid = false; // 参数已填写完整 和 填写的有效
    int[] scopeValues = null;
    ArrayList<String> scopeNames;
    int scopeIndex;
    PbSheetDialogSelectAdapter scopeDialogAdapter;
    PbBottomTargetListDialog targetListDialog;

    // 重置行权范围选择
    private void resetScopeIndex()
    {
        scopeIndex = 0;
    }

    /**
     * Takes the first index whose scope code equals value; if none matches, scopeIndex is left as
     * it was.
     */
    private void selectScopeByValue(int value)
    {
        for (int i = 0; i < scopeValues.length; i++)
        {
            if (value == scopeValues[i])
            {
                scopeIndex = i;
                break;
            }
        }
    }

    /**
     * Matches the stored market code case-insensitively against MARKET_CODES; with no match
     * marketIndex keeps its previous value.
     */
    private void selectMarketByName(String value)
    {
        for (int i = 0; i < PbOptionAutoExerciseUtils.MARKET_CODES.length; i++)
        {
            if (PbOptionAutoExerciseUtils.MARKET_CODES[i].equalsIgnoreCase(value))
            {
                marketIndex = i;
                break;
            }
        }
    }

    /**
     * Matches "C"/"P"-style codes case-insensitively against CALL_PUT_CODES; with no match
     * optionTypeIndex is unchanged.
     */
    private void selectOptionTypeByName(String value)
    {
        for (int i = 0; i < PbOptionAutoExerciseUtils.CALL_PUT_CODES.length; i++)
        {
            if (PbOptionAutoExerciseUtils.CALL_PUT_CODES[i].equalsIgnoreCase(value))
            {
                optionTypeIndex = i;
                break;
            }
        }
    }

    /**
     * Matches against each underlying's ContractID, the same value fillUnderlyingStrategy stores
     * as securityCode.
     */
    private void selectUnderlyingById(String value)
    {
        if (underlyingCodes != null)
        {
            for (int i = 0; i < underlyingCodes.size(); i++)
            {
                if (value.equalsIgnoreCase(underlyingCodes.get(i).ContractID))
                {
                    underlyingIndex = i;
                    break;
                }
            }
        }
    }

    private void selectStrategyByValue(int value)
    {
        if (strategyValues != null)
        {
            for (int i = 0; i < strategyValues.length; i++)
            {
                if (strategyValues[i] == value)
                {
                    strategyIndex = i;
                    break;
                }
            }
        }
    }


    /**
     * Acts only when the scope actually changes, so picking the current scope again keeps the
     * typed inputs.
     */
    PbBottomTargetListDialog.DialogcallbackTarget scopeCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void onItemSelected(int index)
        {
            if (scopeIndex != index)
            {
                scopeIndex = index;

                String scopeName = null;
                if (scopeNames != null && !scopeNames.isEmpty())
                {
                    scopeName = scopeNames.get(index);
                }
                if (scopeName != null)
                {
                    scopeText.setText(scopeName);
                }
                else
                {
                    scopeText.setText(activity.getResources().getString(R.string.IDS_Select_Strategy_Scope));
                }
                // The picks are reset before the fields are rebuilt, so the market, type and
                // strategy pickers shown at this point display index 0.
                // 重设选中项
                resetSelections();
                updateSettingFields();
                initStrategyPicker();
                // 清除当前合约
                clearCurrentOption();
            }
        }
    };

    /**
     * Only the label and marketIndex change here; the typed inputs are kept.
     */
    PbBottomTargetListDialog.DialogcallbackTarget marketCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override public void onItemSelected(int index)
        {
            String marketName = PbOptionAutoExerciseUtils.getMarketName(index);
            if (marketName != null)
            {
                marketText.setText(marketName);
            }
            else
            {
                marketText.setText(activity.getResources().getString(R.string.IDS_Select_Strategy_Market));
            }
            marketIndex = index;
        }
    };

    PbBottomTargetListDialog.DialogcallbackTarget optionTypeCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void onItemSelected(int index)
        {
            String optionTypeName = PbOptionAutoExerciseUtils.CALL_PUT_LABELS[index];
            if (optionTypeName != null)
            {
                optionTypeText.setText(optionTypeName);
            }
            else
            {
                optionTypeText.setText(activity.getResources().getString(R.string.IDS_Select_Option_Type));
            }
            optionTypeIndex = index;
        }
    };

    /**
     * Updates the name and exchange labels together so they stay matched to the same index.
     */
    PbBottomTargetListDialog.DialogcallbackTarget underlyingCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void onItemSelected(int index)
        {
            String codeName = underlyingNames.get(index);
            if (codeName != null)
            {
                underlyingText.setText(codeName);
                String mName = PbOptionAutoExerciseUtils.getExchangeName(underlyingCodes.get(index).MarketID);
                underlyingMarketText.setText(mName);
            }
            else
            {
                underlyingText.setText(activity.getResources().getString(R.string.IDS_Select_Target_Code));
                underlyingMarketText.setText(activity.getResources().getString(R.string.IDS_Select_Target_Code));
            }
            underlyingIndex = index;
        }
    };

    /**
     * loadStrategyNames is a no-op once cached. refreshStrategyFields clears both inputs, because
     * the unit hint and meaning of the value change with the trigger type.
     */
    PbBottomTargetListDialog.DialogcallbackTarget strategyCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void onItemSelected(int index)
        {
            loadStrategyNames();
            String strategyName = null;
            if (strategyNames != null && !strategyNames.isEmpty())
            {
                strategyName = strategyNames.get(index);
            }
            if (strategyName != null)
            {
                strategyText.setText(strategyName);
            }
            else
            {
                strategyText.setText(activity.getResources().getString(R.string.IDS_Select_Strategy));
            }
            strategyIndex = index;
            refreshStrategyFields();
        }
    };

    /**
     * 切换到行权设置页
     */
    private void checkSettingRadio()
    {
        settingRadioButton.setChecked(true);
    }

    /**
     * Does nothing unless the holdings panel is showing. true rebuilds the rows from the
     * held-position data, and false only re-prices existing rows from fresh quotes via
     * startPageMonitor.
     */
    private void refreshHoldings(boolean refreshTable)
    {
        // 当前页面是持仓信息
        if (currentMode != MODE_HOLDINGS)
        {
            return;
        }
        if (refreshTable)
        {
            loadHoldings();
            if (holdingOptions == null)
            {
                holdingOptions = new ArrayList<>();
            }
            holdingAdapter.setOptions(holdingOptions);
            holdingAdapter.notifyDataSetChanged();
        }
        else
        {
            startPageMonitor();
        }
    }

    /**
     * 加载权利方持仓
     * @return 加入列表的持仓数
     */
    private int loadHoldings()
    {
        int cangweiCount = 0;
        PbTradeData tdata = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tdata)
        {
            return cangweiCount;
        }
        JSONObject jObject = tdata.GetHoldStock();
        if (jObject == null)
        {
            return cangweiCount;
        }
        if (this.holdingOptions != null)
        {
            this.holdingOptions.clear();
        }
        JSONArray data = (JSONArray) jObject.get("data");
        if (data == null)
        {
            return cangweiCount;
        }
        for (int i = 0, size = data.size(); i < size; i++)
        {
            PbOption option = new PbOption();

            JSONObject newObj = (JSONObject) data.get(i);
            // 买卖方向
            float mmbz = PbSTD.StringToValue(newObj.getAsString("112"));
            boolean isbuy;
            if (mmbz == 0.0f){
                isbuy=true;
            }else{
                isbuy=false;
            }
            if (!isbuy){
                continue;
            }
            option.setMMBZ(isbuy);
            // 持仓数量
            String strMchicang = newObj.getAsString("135");
            option.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(strMchicang)));
            float fmchicang = PbSTD.StringToValue(strMchicang);
            // 行情数据
            PbStockRecord stockRecord = new PbStockRecord();
            // 合约名称
            String mName= newObj.getAsString("64");
            String mCode = newObj.getAsString("63");
            String tradeMarketCode = newObj.getAsString("54");
            if (mName == null || mName.isEmpty())
            {
                mName = mCode;
            }
            StringBuilder fullName = new StringBuilder();
            ArrayList<String> namelist = new ArrayList<>();
            // When the name splits in two, the parts are joined with a newline for two-line
            // display; stripNewlines removes it again before anything is sent.
            boolean ret=PbDataTools.splitContractName(mName,namelist);
            if(ret){
                fullName.append(namelist.get(0));
                fullName.append("\n");
                fullName.append(namelist.get(1));
                mName = fullName.toString();
            }
            option.setMname(mName);
            // 行情市场和代码
            StringBuffer ucode = new StringBuffer();
            int usMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketCode, mCode, ucode, new StringBuffer());
            String contractId = ucode.toString();
            option.hqMarket = (short) usMarketID;
            option.hqCode = contractId;
            // Rows without a quote record, or whose record has no option details, are not added to
            // the list.
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, (short) usMarketID, contractId, false))
            {
                if (stockRecord.OptionRecord == null)
                {
                    continue;
                }
                // 均价
                String strAverateprice = newObj.getAsString("136");
                if (stockRecord.PriceDecimal != 0)
                {
                    // Shows one more decimal than the quote uses; for example, PriceDecimal 3
                    // builds the format "%.4f".
                    String format = String.format("%%.%df", stockRecord.PriceDecimal + 1);
                    strAverateprice = String.format(format, PbSTD.StringToValue(strAverateprice));
                }
                option.setAverateprice(strAverateprice);
                // 最新价
                PbViewTools.getFloatByFieldID(5, stockRecord);
                option.setMlatestprice(PbViewTools.getStringByFieldID(stockRecord, 5));// 根据小数位数格式转化
                // 标的最新价
                PbStockRecord biaodiRecord = new PbStockRecord();
                boolean bResult = PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodiRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
                if (bResult)
                {
                    // 保存标的的市场和代码
                    option.targetHqMarket = biaodiRecord.MarketID;
                    option.targetHqCode = biaodiRecord.ContractID;
                }
                float biaodiPrice = PbViewTools.getFloatByFieldID(5, biaodiRecord);
                // 行权价格
                float exePrice = stockRecord.OptionRecord.StrikePrice;
                // 浮动盈亏
                double fudongyk = 0.0f;
                // Floating profit is (underlying - strike) for a call and (strike - underlying)
                // for a put, times the contract unit and the held quantity. For example, a call
                // with strike 2.5, underlying 2.6, unit 10000 and 3 held gives about 3000.00.
                if (stockRecord.OptionRecord.OptionCP == 0)
                {
                    fudongyk = biaodiPrice - exePrice;// 看涨期权
                }
                else if (stockRecord.OptionRecord.OptionCP == 1)
                {
                    fudongyk = exePrice - biaodiPrice;// 看跌期权
                }
                fudongyk = fudongyk * stockRecord.OptionRecord.StrikeUnit * PbSTD.StringToValue(strMchicang);
                option.setFudongyk(String.format("%.2f", fudongyk));
                String mDueTime = "";
                if(stockRecord.OptionRecord != null){
                    mDueTime = PbViewTools.getStringByFieldID(stockRecord, 308);
                }
                option.setmDueTime(mDueTime);
                // 可用数量
                String cangchatext = newObj.getAsString("137");
                // "-99999999" marks an available quantity the server did not give. It is then
                // derived as held minus close-frozen minus exercise-frozen, floored at 0; for
                // example, 10 - 3 - 2 = 5, and 10 - 8 - 5 gives 0.
                if(cangchatext.equalsIgnoreCase("-99999999")){
                    // 平仓冻结数量
                    int tmp = PbJYDataManager.getInstance().getCurrentTradeData().GetPingDJSL(mCode, tradeMarketCode, isbuy);
                    // 行权冻结数量
                    int xqdjsl = PbJYDataManager.getInstance().getCurrentTradeData().GetXQ_DJSL(mCode, tradeMarketCode);
                    // 持仓减去冻结数量
                    int avaValue = (int) PbSTD.StringToValue(newObj.getAsString("135")) - tmp - xqdjsl;
                    if (avaValue < 0) avaValue = 0;
                    cangchatext = PbSTD.IntToString(avaValue);
                }
                option.setMcangcha(PbSTD.IntToString((int) PbSTD.StringToValue(cangchatext)));
                // 剩余天数
                int days = 0;
                if(stockRecord.OptionRecord!=null){
                    days = PbViewTools.getRemainingDays(stockRecord.OptionRecord.StrikeDate);
                }
                option.setDays(days);
                // A positive day count shows the days remaining, 0 shows "剩余0天" for a buy row, and
                // a negative count leaves the text empty.
                if (days > 0)
                {
                    option.setMoldtime(String.format("剩余%d天", days));
                }
                else if (days == 0)
                {
                    if (isbuy)
                    {
                        option.setMoldtime("剩余0天");
                    }
                    else
                    {
                        option.setMoldtime("等待权利方行权");
                    }
                }
                else
                {
                    option.setMoldtime("");
                }
                // Rows with a zero held quantity are parsed but not added, so the return value
                // counts only the rows that were actually listed.
                if (isbuy == true && fmchicang > 0)
                {
                    cangweiCount++;
                    holdingOptions.add(option);
                }
            }
        }
        return cangweiCount;
    }

    /**
     * Re-prices holding rows from quotes fetched with the update flag. A row is recomputed only
     * when its option or its underlying reports a new update. Underlying records fetched in this
     * pass are reused for later rows that share the same underlying.
     */
    public void startPageMonitor()
    {
        List<PbStockRecord> biaoDiRecordList = new ArrayList<>();

        if (holdingOptions == null || holdingOptions.isEmpty())
        {
            return;
        }
        int positionCount = holdingOptions.size();
        for (int i = 0; i < positionCount; ++i)
        {
            PbOption option = holdingOptions.get(i);
            if (option == null)
            {
                continue;
            }
            PbStockRecord stockrecord = new PbStockRecord();
            PbStockRecord biaoDiRecord = new PbStockRecord();
            if (!PbHQDataManager.getInstance().getHQData_QQ().getData(stockrecord, option.hqMarket, option.hqCode, true))
            {
                continue;
            }
            boolean optionUpdated = stockrecord.HQRecord.isbNewUpdated();
            // 已获取过的标的直接复用
            PbStockRecord cachedBiaoDi = null;
            for ( int idx = 0; idx < biaoDiRecordList.size(); ++idx)
            {
                PbStockRecord biaodi = biaoDiRecordList.get(idx);
                if (biaodi.MarketID == option.targetHqMarket && biaodi.ContractID.equalsIgnoreCase(option.targetHqCode))
                {
                    cachedBiaoDi = biaodi;
                    break;
                }
            }
            boolean biaodiUpdate;
            if (cachedBiaoDi != null)
            {
                biaodiUpdate = cachedBiaoDi.HQRecord.isbNewUpdated();
                biaoDiRecord = cachedBiaoDi;
            }
            else
            {
                if (!PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(biaoDiRecord, option.targetHqMarket, option.targetHqCode, true))
                {
                    continue;
                }
                PbHQRecord hqRecord = biaoDiRecord.HQRecord;
                if (hqRecord != null)
                {
                    biaodiUpdate = hqRecord.isbNewUpdated();
                    // Only records with quote data are cached, so an underlying without quote data
                    // is looked up again for each row that uses it.
                    biaoDiRecordList.add(biaoDiRecord);
                }
                else
                {
                    biaodiUpdate = false;
                }
            }
            if (!optionUpdated && !biaodiUpdate)
            {
                continue;
            }
            // 最新价
            option.setMlatestprice(PbViewTools.getStringByFieldID(stockrecord, 5));
            // 行权价格
            float exePrice = stockrecord.OptionRecord.StrikePrice;
            // 标的最新价
            float biaodiPrice = PbViewTools.getFloatByFieldID(5, biaoDiRecord);
            // 浮动盈亏
            double fudongyk = 0.0;
            if (stockrecord.OptionRecord.OptionCP == 0)
            {
                fudongyk = biaodiPrice - exePrice;// 看涨期权
            }
            else if (stockrecord.OptionRecord.OptionCP == 1)
            {
                fudongyk = exePrice - biaodiPrice;// 看跌期权
            }
            // Uses the held quantity already stored on the row, so the result matches loadHoldings
            // without parsing the raw holding data again.
            fudongyk = fudongyk * stockrecord.OptionRecord.StrikeUnit * PbSTD.StringToValue(option.getMchicang().toString());
            option.setFudongyk(String.format("%.2f", fudongyk));
            // 刷新对应行
            View view = holdingListView.getChildAt(i - holdingListView.getFirstVisiblePosition());
            holdingAdapter.getView(i, view, holdingListView);
        }
    }

    private void queryHoldings()
    {
        // The reply to 6103 is handled in messageHandler, where success moves on to
        // queryTodayEntrusts.
        PbJYDataManager.getInstance().Request_ListQuery(6103, pageIndex, subIndex, -1, null);
    }

    private void queryTodayEntrusts()
    {
        PbJYDataManager.getInstance().Request_DRWT(-1, pageIndex, subIndex);
    }

    /**
     * Sends only when an account is logged in; otherwise no request goes out and no follow-up
     * reply arrives.
     */
    private void queryTradeStock()
    {
        PbTradeData TData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (TData != null && TData.mTradeLoginFlag)
        {
            tradeService.WTQuStock(pageIndex, subIndex, TData.cid, null);
        }
    }

    /**
     * Builds a de-duplicated list of each held option and its underlying, then subscribes to all
     * of them in one call. For example, two options on the same underlying give three entries.
     * Each entry puts the market id in "2" and the code in "3", and the array goes under "1".
     */
    private void subscribeQuotes()
    {
        List<PbCodeInfo> codeList = new ArrayList<>();
        if (this.holdingOptions != null && !this.holdingOptions.isEmpty())
        {
            int optionCount = this.holdingOptions.size();
            for (int index = 0; index < optionCount; ++index)
            {
                PbOption gOption = this.holdingOptions.get(index);
                short usMarketID = gOption.hqMarket;
                String contractID = gOption.hqCode;
                boolean bAdd = true;
                for (int ndx = 0; ndx < codeList.size(); ndx++)
                {
                    PbCodeInfo optItem = codeList.get(ndx);
                    if (usMarketID == optItem.MarketID && contractID.equalsIgnoreCase(optItem.ContractID))
                    {
                        bAdd = false;
                        break;
                    }
                }
                if (bAdd)
                {
                    codeList.add(new PbCodeInfo(usMarketID, contractID));
                }
                PbStockRecord stockrecord = new PbStockRecord();
                boolean requestFlag = PbHQDataManager.getInstance().getHQData_QQ().getData(stockrecord, usMarketID, contractID, false);
                PbStockRecord biaodiRecord = new PbStockRecord();
                if (requestFlag && PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodiRecord, stockrecord.OptionRecord.StockMarket, stockrecord.OptionRecord.StockCode))
                {
                    bAdd = true;
                    for (int ndx = 0; ndx < codeList.size(); ndx++)
                    {
                        PbCodeInfo optItem = codeList.get(ndx);
                        if (biaodiRecord.MarketID == optItem.MarketID && biaodiRecord.ContractID.equalsIgnoreCase(optItem.ContractID))
                        {
                            bAdd = false;
                            break;
                        }
                    }
                    if (bAdd)
                    {
                        // 标的加到订阅列表
                        codeList.add(new PbCodeInfo(biaodiRecord.MarketID, biaodiRecord.ContractID));
                    }
                }
            }
        }

        // 期权合约及其标的
        PbJSONArray codeArray = new PbJSONArray();
        for (int i = 0; i < codeList.size(); i++)
        {
            PbCodeInfo info = codeList.get(i);
            PbJSONObject context = new PbJSONObject();
            context.put("2", PbSTD.IntToString(info.MarketID), false);
            context.put("3", info.ContractID, false);
            codeArray.add(context.getString());
        }
        PbJSONObject context = new PbJSONObject();
        context.put("1", codeArray.getString(), true);
        String value = context.toJSONString();

        if (this.hqService != null)
        {
            this.hqService.HQSubscribe(pageIndex, subIndex, 0, value);
        }
    }

    /**
     * Asks for stored strategies with market and code left empty; the 6109 reply is parsed by
     * loadStrategies.
     */
    private void queryExerciseRecords()
    {
        JSONObject object = new JSONObject();
        object.put("54", ""); // 市场
        object.put("63", ""); // 代码
        String value = object.toJSONString();
        PbJYDataManager.getInstance().Request_ListQuery(6109, pageIndex, subIndex, -1, value);
    }

    /**
     * Does nothing unless the strategy-list panel (mode 2) is showing, but loadStrategies has
     * already updated the lists. Clearing the adapter's selection before rebinding avoids carrying
     * a selection over to a rebuilt list.
     */
    private void refreshStrategyList()
    {
        // 当前页面是策略列表
        if (2 != currentMode)
        {
            return;
        }
        if (null == strategyList)
        {
            strategyList = new ArrayList<>();
        }
        strategyListAdapter.clearSelection();
        strategyListAdapter.setStrategys(strategyList);
        strategyListAdapter.notifyDataSetChanged();
    }

    /**
     * 解析策略查询结果
     * @param object
     */
    private int loadStrategies(JSONObject object)
    {
        if (allStrategies != null)
        {
            allStrategies.clear();
        }
        if (strategyList != null)
        {
            strategyList.clear();
        }
        JSONArray result = (JSONArray) object.get("data");
        if (result == null)
        {
            return 0;
        }

        int count = 0;
        for(int i = 0, size = result.size(); i < size; i++)
        {
            PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();
            JSONObject jStrategy = (JSONObject) result.get(i);

            String tradeMarketName = jStrategy.getAsString("54");
            String code = jStrategy.getAsString("63");
            String contractNamex = jStrategy.getAsString("64");
            String scopeStr = jStrategy.getAsString("273");
            String triggerStr = jStrategy.getAsString("274");
            String strategyType = jStrategy.getAsString("275");
            String shares =  jStrategy.getAsString("230");
            jStrategy.getAsString("276");
            String strategyID = jStrategy.getAsString("163");
            String clientName = jStrategy.getAsString("231");
            String customType = jStrategy.getAsString("288");
            String tradeCode = jStrategy.getAsString("121");
            String accountType = jStrategy.getAsString("289");
            String option = jStrategy.getAsString("131");
            String remarkExtra = jStrategy.getAsString("300");
            String tName = jStrategy.getAsString("122");
            String biaodi = jStrategy.getAsString("55");

            if (tradeMarketName != null)
            {
                strategy.marketCode = tradeMarketName;
            }
            if (code != null)
            {
                strategy.contractCode = code;
            }

            StringBuffer usCode = new StringBuffer();
            int mid = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketName, code,usCode, new StringBuffer());
            String hqCode = usCode.toString();
            strategy.exchangeId = (short) mid;
            strategy.hqCode = hqCode;
            PbStockRecord stockRecord = new PbStockRecord();
            // optionStyle is true when a quote exists for the record's contract. Otherwise it is
            // decided by whether the stored name contains "购" or "沽".
            boolean requestSucess = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, (short) mid, hqCode, false);
            if (requestSucess)
            {
                strategy.optionStyle = true;
            }
            else
            {
                strategy.optionStyle = (contractNamex.contains("购") || contractNamex.contains("沽"));
            }

            if (requestSucess)
            {
                contractNamex = stockRecord.ContractName;
            }
            StringBuilder contractName = new StringBuilder();
            ArrayList<String> namelist = new ArrayList<>();
            boolean ret = PbDataTools.splitContractName(contractNamex,namelist);
            if (ret)
            {
                contractName.append(namelist.get(0));
                contractName.append("\n");
                contractName.append(namelist.get(1));
                contractNamex = contractName.toString();
            }
            strategy.contractName = contractNamex;

            if (scopeStr != null)
            {
                // Field "273" is stored as the trigger type code (the same key submitRequest
                // writes triggerTypeCode to), despite the local variable's name.
                strategy.triggerTypeCode = scopeStr;
            }
            strategy.strategyName = PbOptionAutoExerciseUtils.getTriggerLabelFromCode(scopeStr);

            if (triggerStr != null)
            {
                strategy.triggerValue = PbSTD.subZeroAndDot(triggerStr);
            }

            if (strategyType != null)
            {
                strategy.status = strategyType;
            }

            boolean moniitem = true;
            // Under tradeType 4, records whose status is "0" stay in allStrategies for duplicate
            // checks but are not shown in the list.
            if (tradeType == 4 && strategy.status.equalsIgnoreCase(String.valueOf(0)))
            {
                moniitem = false; // 不加入显示列表
            }

            if (shares != null)
            {
                // The share count is parsed through double and truncated, so "100.00" becomes
                // "100".
                strategy.exerciseQuantity = String.valueOf((int) PbSTD.StringToDouble(shares));
            }

            // Without a quote the due date shows a placeholder and the remaining-days text is
            // "剩余0天".
            String dueDate = "0000-00-00";
            if (requestSucess)
            {
                dueDate = "";
                if (stockRecord.OptionRecord != null)
                    dueDate = PbViewTools.getStringByFieldID(stockRecord, 308);
            }
            strategy.dueDate = dueDate;
            if (requestSucess)
            {
                int daysLeft = 0;
                if (stockRecord.OptionRecord != null)
                {
                    daysLeft = PbViewTools.getRemainingDays(stockRecord.OptionRecord.StrikeDate);
                }
                strategy.remainDays = daysLeft;
                strategy.remainDaysText = (daysLeft > 0) ? String.format("剩余%d天", daysLeft) : (daysLeft == 0) ? "剩余0天" : "";
            }
            else
            {
                strategy.remainDays = 0;
                strategy.remainDaysText = "剩余0天";
            }

            if (strategyID != null)
            {
                strategy.strategyId = strategyID;
            }
            if (clientName != null)
            {
                strategy.accountName = clientName;
            }
            if (customType != null)
            {
                strategy.exerciseRange = customType;
            }
            if (tradeCode != null)
            {
                strategy.securityCode = tradeCode;
            }
            if (accountType != null)
            {
                strategy.underlyingFlag = accountType;
            }
            if (option != null)
            {
                strategy.callPutCode = option;
            }
            else
            {
                // With no call/put field in the reply, the type falls back to the characters in
                // the contract name; a name with neither leaves callPutCode at its default.
                if ((strategy.contractName).contains("购")) strategy.callPutCode = "C";
                else if ((strategy.contractName).contains("沽")) strategy.callPutCode = "P";
            }
            if (remarkExtra != null)
            {
                strategy.remark = remarkExtra;
            }
            if (tName != null)
            {
                strategy.underlyingName = tName;
            }
            if (biaodi != null)
            {
                strategy.extraInfo = biaodi;
            }
            // Must run after exerciseRange and the other fields are filled, because the display name
            // is derived from them.
            fillStrategyDisplay(strategy);
            count++;
            if (moniitem)
            {
                strategyList.add(strategy);
            }

            allStrategies.add(strategy);
        }

        return count;
    }

    /**
     * Derives the two-line name the list shows from the record's scope. Scope 1 shows market and
     * call/put labels, 3 the underlying name and code, 4 keeps the contract name, 5 a fixed label,
     * and 6 the market name plus "全部合约". Any other scope shows the remark.
     */
    private void fillStrategyDisplay(PbOptionAutoStrategy strategy)
    {
        int customType = (int) PbSTD.StringToDouble(strategy.exerciseRange);
        if (tradeType == 1)
        {
            // Under tradeType 1 the stored exerciseRange is rewritten to 4 or 6. Edit mode and
            // duplicate checks rely on this value.
            customType = (strategy.optionStyle)? 4 : 6;
            strategy.exerciseRange = String.valueOf(customType);
        }

        StringBuilder builder = new StringBuilder();
        switch (customType)
        {
            case 1:
                // 市场名称
                String market = "";
                for (int i = 0; i < PbOptionAutoExerciseUtils.MARKET_CODES.length; ++i)
                {
                    String code = PbOptionAutoExerciseUtils.MARKET_CODES[i];
                    if (code.equalsIgnoreCase(strategy.marketCode))
                    {
                        market = PbOptionAutoExerciseUtils.getMarketName(i);
                        break;
                    }
                }
                // 期权类型名称
                String optName = "";
                for (int i = 0; i < PbOptionAutoExerciseUtils.CALL_PUT_CODES.length; ++i)
                {
                    String o = PbOptionAutoExerciseUtils.CALL_PUT_CODES[i];
                    if (o.equalsIgnoreCase(strategy.callPutCode))
                    {
                        optName = PbOptionAutoExerciseUtils.CALL_PUT_LABELS[i];
                        break;
                    }
                }
                builder.append(market).append("\n").append(optName);
                strategy.contractName = builder.toString();
                break;
            case 3:
            {
                // The underlying market is inferred from the trade market code: "SHQQ-A" gives
                // 1000 and anything else gives 1001, mirroring fillUnderlyingStrategy.
                int biaodiMarket = ("SHQQ-A".equalsIgnoreCase(strategy.marketCode)) ? 1000 : 1001;
                String code = strategy.securityCode;
                PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem((short) biaodiMarket, code);
                if (item != null)
                {
                    strategy.underlyingName = item.ContractName;
                    builder.append(item.ContractName).append("\n").append(item.ContractID);
                }
                else
                {
                    builder.append(strategy.underlyingName).append("\n").append(strategy.securityCode);
                }

                strategy.contractName = builder.toString();
                break;
            }
            case 4:
                break;
            case 5:
                strategy.contractName = "按账户";
                break;
            case 6:
                // If the market code matches none of MARKET_CODES, contractName is left unchanged.
                for (int i = 0; i < PbOptionAutoExerciseUtils.MARKET_CODES.length; ++i)
                {
                    String scode = PbOptionAutoExerciseUtils.MARKET_CODES[i];
                    if (scode.equalsIgnoreCase(strategy.marketCode))
                    {
                        builder.append(PbOptionAutoExerciseUtils.getMarketName(i)).append("\n").append("全部合约");
                        strategy.contractName = builder.toString();
                        break;
                    }
                }
                break;
            default:
                strategy.contractName = strategy.remark;
                // A record whose remark equals the account label is re-marked as scope 5, so edit
                // mode and duplicate checks treat it as account-wide.
                if ("按账户".equalsIgnoreCase(strategy.remark))
                {
                    strategy.exerciseRange = String.valueOf(5);
                }
                break;
        }
    }

    /**
     * Positions outside the list are ignored. The chosen holding becomes the global current option
     * and scope 4 is pre-selected, so the form opens on the contract picker showing that holding;
     * if scope 4 is not in scopeValues the previous scope is kept.
     */
    private void onHoldingSelected(int position)
    {
        if (holdingOptions == null || holdingOptions.isEmpty())
        {
            return;
        }
        if (position >= 0 && position < holdingOptions.size())
        {
            PbOption option = holdingOptions.get(position);
            PbGlobalData.getInstance().setCurrentOption(new PbCodeInfo(option.hqMarket, option.hqCode));
            clearEditingStrategy();
            resetSelections();
            selectScopeByValue(4);
            checkSettingRadio();
        }
    }

    private void onStrategySelected(int position)
    {
        if (strategyList == null || strategyList.isEmpty())
        {
            return;
        }
        if (position >= 0 && position < strategyList.size())
        {
            // This is a reference to the list item, so the form reads the stored record directly
            // when it is pre-filled.
            editingStrategy = strategyList.get(position);
            checkSettingRadio();
        }
    }

    /**
     * Revokes a stored strategy after confirmation by sending the record's own fields with
     * operation type 0; nothing from the settings form is used.
     */
    private void onStrategyRevoke(int position)
    {
        if (strategyList == null || strategyList.isEmpty())
        {
            return;
        }
        int count = strategyList.size();
        if (position < 0 || position >= count)
        {
            return;
        }
        final PbOptionAutoStrategy selected = strategyList.get(position);
        String msg = selected.buildDescription();
        new PbAlertDialog(activity).build().setTitle("提示").setMessage(msg).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认撤销", new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                showRequestSentToast();
                submitRequest(selected, 0);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override public void onClick(View view)
            {

            }
        }).show();
    }

    private void showRequestSentToast()
    {
        Toast.makeText(activity, "请求已发送", Toast.LENGTH_SHORT).show();
    }

    /**
     * 发送自动行权设置请求 type: 0 撤销 1 开启 2 修改
     */
    private int submitRequest(PbOptionAutoStrategy strategy, int type)
    {
        int requestId = -1;
        if (strategy == null)
        {
            return requestId;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData || !tradeData.mTradeLoginFlag)
        {
            return requestId;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("54", strategy.marketCode);
        jsonObject.put("63", strategy.contractCode);
        // 股东账号 席位号
        String gdzh = tradeData.GetGDZHFromMarket(strategy.marketCode);
        jsonObject.put("52", gdzh);
        String xwh = tradeData.GetXWHFromMarket(strategy.marketCode);
        jsonObject.put("161", xwh);
        // 策略
        jsonObject.put("273", strategy.triggerTypeCode);
        // 触发值
        jsonObject.put("274", strategy.triggerValue);
        // 操作类型
        jsonObject.put("275", String.valueOf(type));
        // 数量
        String shares = "0";
        // An empty quantity is sent as "0", which is what happens for scopes whose quantity row is
        // hidden.
        if (!TextUtils.isEmpty(strategy.exerciseQuantity))
        {
            shares = strategy.exerciseQuantity;
        }
        jsonObject.put("230", shares);
        // 到期时间
        jsonObject.put("276", strategy.dueDate);
        // 资金账号
        jsonObject.put("231", strategy.accountName);
        // 类型
        jsonObject.put("288", strategy.exerciseRange);
        // 标的
        jsonObject.put("121", strategy.securityCode);
        // Both names may carry the newline added for two-line display in the lists, so it is
        // removed before sending.
        jsonObject.put("122", stripNewlines(strategy.underlyingName));
        jsonObject.put("289", strategy.underlyingFlag);
        jsonObject.put("131", strategy.callPutCode);
        jsonObject.put("64", stripNewlines(strategy.contractName));
        String msg = jsonObject.toJSONString();
        requestId = tradeService.WTRequest(pageIndex, subIndex, tradeData.cid, 6110, msg);
        return requestId;
    }

    /**
     * Trims and then removes every newline; for example, " A\nB " becomes "AB".
     */
    private String stripNewlines(String origin)
    {
        // Newlines added for two-line display are removed before sending.
        String tmp = origin.trim();
        tmp = tmp.replace("\n", "");
        return tmp;
    }

    /**
     * 对话框提示错误信息
     * @param message
     */
    private void showMessageDialog(String message){
        new PbAlertDialog(activity).build().setTitle("提示").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }
}
