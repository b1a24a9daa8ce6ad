/*
 * Runs an order-entry screen. It looks up views from its layout on first use, keeps order state in
 * the shared TradeOrderManager, and redraws quotes, button prices, button labels and available
 * counts from that state. A contract change goes through updateContract to refreshPrices. That
 * method scans the order rows in drwtData to set positionSides, closeSide and isFlagW, then picks
 * button prices by orderMode and isChaoyi, and ends with updateAvaliable, which sums the matching
 * holdStockData rows. The type radios and bottom tabs report through onCheckedChanged. Most
 * methods read tradeManager, and setOrderStyle reads fields that initViews fills, so both must be
 * set up first.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.Pb_trade_drawer_menu;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.trade.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnBottomViewChangedListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as the click listener for the drop menu and the clear button. It is also the checked-change
 * listener for both the bottom tab group and the transaction type group, and onCheckedChanged
 * tells the two groups apart by reference.
 */
public class PbTradeOrderViewHolder extends BaseViewHolder<PbBaseActivity> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    /**
     * Receives a tab index: 0 to 3 from the bottom radio group and 4 to 6 from the popup menu. It
     * may be null, and every call site in this class checks for that before calling it.
     */
    public OnBottomViewChangedListener bottomViewListener;
    /**
     * Filled by loadZjRecords in the order equity, available, risk rate. refreshZjValues pairs
     * slot i with zjRecords entry i, so loadZjRecords must run before any refresh.
     */
    private TextView[] infoLabels;
    private TextView[] infoValues;
    private TextView equityView;
    private TextView avaliableView;
    private TextView riskRateView;
    public TextView buyMethodText;
    public TextView sellMethodText;
    public TextView closeMethodText;
    private LinearLayout contractNameWrapper;
    public RadioGroup bottomRadioGroup;
    public TextView extraRadiosText;
    public ImageView extraRadiosBar;
    public PopupWindow extraRadiosPopup;
    private TextView equityTagView;
    private TextView avaliableTagView;
    public ImageView extraRadiosArrow;
    public RadioGroup extraRadioGroup;
    /**
     * Last non-cleared id reported to onCheckedChanged or the popup listener. It starts at
     * View.NO_ID. Both groups handled by onCheckedChanged write it, so a transaction type change
     * also overwrites the id that restoreChecked later tries to match against the popup radios.
     */
    @IdRes
    private int checkedId = View.NO_ID;
    private TextView riskRateTagView;
    public TextView newPriceView;
    public TextView newFloatingView;
    public TextView buyPriceView;
    public TextView buyQuantityView;
    public TextView sellPriceView;
    public TextView sellQuantityView;
    /**
     * Loaded once in initViews. Style 1 uses it as the contract name wrapper background, and other
     * styles set that background to null.
     */
    public Drawable borderDrawable;
    public ImageView addPriceView;
    public ImageView reducePriceView;
    public EditText priceEdit;
    public EditText quantityEdit;
    public ImageView addQuantityView;
    public ImageView reduceQuantityView;
    public RelativeLayout closeButton;
    public RelativeLayout sellButton;
    public RelativeLayout buyButton;
    public TextView buyPriceText;
    public TextView sellPriceText;
    public TextView closePriceText;
    /**
     * Close-today radio, returned by getBuyRadio. updateContract enables it only for markets that
     * support the close-today split while the manager is unlocked.
     */
    public RadioButton closeTodayRadio;
    public ImageView fokFakView;
    public LinearLayout accountNameContainer;
    public ImageView backButton, menuButton, refreshButton;
    public LinearLayout accountStatusLayout;
    private FrameLayout fragmentContainer;
    public TextView accountNameView;
    private DrawerLayout drawerLayout;

    /**
     * Dividers between the type radios. onCheckedChanged shows divider 2 for open, divider 1 for
     * close today and neither for plain close. Locking shows both.
     */
    private View transTypeDivider1, transTypeDivider2;
    public RadioGroup transactionTypeGroup;
    public RelativeLayout transactionTypeLayout;
    public ImageView extraButton;
    public RelativeLayout selfDropMenu;
    public ImageView clearContractButton;
    public PbAutoCompleteTextView contractNameView;
    public View contractRightDivider, contractBottomDivider;
    /**
     * Price/quantity area and available-count area whose layout weights setOrderStyle sets. The
     * 2-key and 3-key wrappers are swapped by style.
     */
    public RelativeLayout price2KeysWrapper;
    public RelativeLayout avaliableQuantities3KeysWrapper;
    public RelativeLayout avaliableQuantities2KeysWrapper;
    /**
     * Two-key labels, a tag view and a value view per side, shown when orderStyle is not 1.
     */
    public TextView availBuyTagView, availBuyView, availSellTagView, availSellView;
    /**
     * Three-key labels shown in style 1, each holding tag and number in a single text.
     */
    public TextView availBuy3KeysView, availSell3KeysView, availOffset3KeysView;
    public RelativeLayout avaliableQuantitiesLayout;
    private Pb_trade_drawer_menu tradeDrawerMenu;
    private ViewGroup menuContainer;
    private RadioButton[] radioButtons;
    /**
     * State shared with the rest of the screen: current stock, order type code, style, mode, lock
     * flag, and the positionSides, closeSide and isFlagW values that refreshPrices writes and
     * updateAvaliable reads. It stays null with the one-argument constructor.
     */
    TradeOrderManager tradeManager;


    /**
     * Leaves tradeManager null, so methods that read the manager cannot run on an instance built
     * this way.
     */
    public PbTradeOrderViewHolder(PbBaseActivity activity) {
        super(activity);
    }

    public PbTradeOrderViewHolder(PbBaseActivity activity, TradeOrderManager tradeManager) {
        super(activity);
        this.tradeManager = tradeManager;
    }

    public void setBottomViewListener(OnBottomViewChangedListener listener) {
        this.bottomViewListener = listener;
    }

    /**
     * Looked up on the first call and cached. bindViews uses it to hear style changes from the
     * drawer menu.
     */
    private Pb_trade_drawer_menu getTradeDrawerMenu() {
        if (tradeDrawerMenu == null) {
            tradeDrawerMenu = findViewById(R.id.pb_newtrade_menu_view);
        }
        return tradeDrawerMenu;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pb_newtrade_drawerlayout;
    }

    @Override
    protected void bindViews(View layoutView) {
        getTradeDrawerMenu().setTradeMenuListener(new Pb_trade_drawer_menu.TradeMenuInterface() {
            @Override
            public void onStyleChanged(int newStyle) {
                PbTradeOrderViewHolder.this.setOrderStyle(newStyle);
            }
        });
    }

    /**
     * Caches the views that setOrderStyle and other methods read through fields rather than
     * getters, and registers listeners. Each lookup is guarded, so a second call keeps the same
     * views. The transaction group and clear button listeners are set again on every call, and
     * each call adds one more drawer listener.
     */
    public void initViews() {
        if (this.transactionTypeLayout == null) {
            this.transactionTypeLayout = findViewById(R.id.rl_transaction_type);
        }
        if (this.contractRightDivider == null) {
            this.contractRightDivider = findViewById(R.id.v_contranct_name_right_divider);
        }

        if (this.contractBottomDivider == null) {
            this.contractBottomDivider = findViewById(R.id.v_contract_name_bottom_divider);
        }
        if (contractNameView == null) {
            contractNameView = findViewById(R.id.tv_contract_name);
        }
        if (borderDrawable == null) {
            borderDrawable = context.getResources().getDrawable(R.drawable.pb_newtrade_textview_border);
        }
        if (price2KeysWrapper == null) {
            price2KeysWrapper = findViewById(R.id.rl_2key_price_quantity_wrapper);
        }
        if (avaliableQuantitiesLayout == null) {
            avaliableQuantitiesLayout = findViewById(R.id.rl_avaliable_quantities);
        }
        if (avaliableQuantities2KeysWrapper == null) {
            avaliableQuantities2KeysWrapper = findViewById(R.id.rl_avaliable_quantities_2keys_wrapper);
        }
        if (avaliableQuantities3KeysWrapper == null) {
            avaliableQuantities3KeysWrapper = findViewById(R.id.rl_avaliable_quantities_3keys_wrapper);
        }

        if (transactionTypeGroup == null) {
            transactionTypeGroup = findViewById(R.id.rg_transaction_type);
        }

        // The checked-change listener is attached only when this lookup fills the field. If
        // getBottomRadioGroup filled it first, this block is skipped and no listener is set here.
        if (bottomRadioGroup == null) {
            bottomRadioGroup = findViewById(R.id.rg_bottom_view);
            bottomRadioGroup.setOnCheckedChangeListener(this);
        }

        if (selfDropMenu == null) {
            selfDropMenu = findViewById(R.id.pb_newtrade_self_drop_menu);
            selfDropMenu.setOnClickListener(this);
        }

        // The transaction group shares onCheckedChanged with the bottom group. The clear button
        // shares onClick with the drop menu.
        getTransactionTypeGroup().setOnCheckedChangeListener(this);
        getClearContractButton().setOnClickListener(this);

        // Clears the pressed state of the buy, sell and close buttons as soon as the drawer moves
        // or opens. A touch that began on a button then does not leave that button drawn pressed
        // behind the drawer.
        getDrawerLayout().addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // slideOffset is 0 when the drawer is fully closed, so any visible slide clears
                // the pressed state.
                if (slideOffset > 0) {
                    getBuyButton().setPressed(false);
                    getSellButton().setPressed(false);
                    getCloseButton().setPressed(false);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // 主要当按下菜单时取消点击状态
                getBuyButton().setPressed(false);
                getSellButton().setPressed(false);
                getCloseButton().setPressed(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    //================底部交易导航栏选中状态板======================================
    private ImageView getExtraRadiosBar() {
        // Bar drawn under the drop menu label while one of the popup tabs is the selected tab.
        if (extraRadiosBar == null) {
            extraRadiosBar = findViewById(R.id.iv_newtrade_extra_radios_checkedbar);
        }
        return extraRadiosBar;
    }


    /**
     * Handles two sources by identity. The drop menu opens the popup of extra tabs, and the clear
     * button drops the current contract.
     */
    @Override
    public void onClick(View v) {
        if (v == selfDropMenu) {
            // The arrow and the popup are created on first use. The arrow switches to the drawback
            // image while the popup is shown, and the popup's dismiss listener switches it back.
            if (extraRadiosArrow == null) {
                extraRadiosArrow = findViewById(R.id.iv_extra_radios);
            }
            bottomRadioGroup = getBottomRadioGroup();

            if (extraRadiosPopup == null) {
                initExtraPopup();
            }
            extraRadiosArrow.setImageResource(R.drawable.pb_newtrade_self_drawback);
            RadioGroup contentView = (RadioGroup) extraRadiosPopup.getContentView();
            // The popup is anchored below the drop menu. restoreChecked then sets its radios from
            // checkedId, so the last chosen extra tab appears checked again.
            extraRadiosPopup.showAsDropDown(this.selfDropMenu);
            extraRadiosPopup.update();

            //恢复弹出菜单中RadioGroup的选中状态
            restoreChecked(contentView);
        } else if (v == getClearContractButton()) {
            // Clearing empties the name and sets currentStock to null. It then asks for the open
            // type 201, which does nothing while isLocked is set, and disables the order, price
            // and quantity buttons. refreshPrices is not called, so the button texts keep their
            // last values.
            getContractNameView().setText("");
            tradeManager.currentStock = null;
            checkTransactionType(201);
            setButtonsEnabled(false);
            setPriceButtonsEnabled(false);
            setQuantityButtonsEnabled(false);
        }
    }

    private RadioGroup getBottomRadioGroup() {
        if (bottomRadioGroup == null) {
            bottomRadioGroup = findViewById(R.id.rg_bottom_view);
        }
        return bottomRadioGroup;
    }

    /**
     * Builds the popup once. It wraps the inflated radio group, dismisses on outside touches, and
     * on a pressed radio moves the selection from the bottom group to the drop menu label.
     */
    private void initExtraPopup() {
        extraRadiosPopup = new PopupWindow(context);
        extraRadiosPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        extraRadiosPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        View contentView = View.inflate(context, R.layout.pb_newtrade_extra_radio_group_popdown_menu, null);
        extraRadiosPopup.setContentView(contentView);
        ((RadioGroup) extraRadiosPopup.getContentView()).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // isPressed limits the reaction to taps on a radio. Checks set from code, such as
                // restoreChecked or clearRadioGroup, reach this listener without a pressed button,
                // so they neither notify bottomViewListener nor dismiss the popup.
                if (checkedId != -1 && group.findViewById(checkedId).isPressed()) {
                    // The bottom group is cleared so that no bottom tab stays checked. The loop
                    // refreshes each RadioButton's drawable so the old tab redraws unchecked at
                    // once.
                    bottomRadioGroup.clearCheck();

                    for (int i = 0; i < PbTradeOrderViewHolder.this.bottomRadioGroup.getChildCount(); i++) {
                        View child = PbTradeOrderViewHolder.this.bottomRadioGroup.getChildAt(i);
                        if (child instanceof RadioButton) {
                            child.refreshDrawableState();
                        }
                    }
                    // The bar and the highlight color mark the drop menu as the selected tab. Any
                    // bottom tab checked later hides the bar and restores the label color in
                    // onCheckedChanged.
                    PbTradeOrderViewHolder.this.getExtraRadiosBar().setVisibility(View.VISIBLE);
                    PbTradeOrderViewHolder.this.getExtraRadiosText().setTextColor(getResources().getColor(R.color.pb_color18));
                    PbTradeOrderViewHolder.this.checkedId = checkedId;
                    // Starts from the current label, so an id outside the three cases keeps the
                    // text as it was.
                    String s = getExtraRadiosText().getText().toString();
                    switch (checkedId) {

                        // The three popup tabs map to listener indexes 4, 5 and 6, following the
                        // bottom group's 0 to 3.
                        case R.id.rb_newtrade_self:
                            s = "自选";
                            if (bottomViewListener != null) {
                                bottomViewListener.onBottomViewChanged(4);
                            }
                            break;
                        case R.id.rb_newtrade_detail:
                            s = "明细";
                            if (bottomViewListener != null) {
                                bottomViewListener.onBottomViewChanged(5);
                            }
                            break;
                        case R.id.rb_newtrade_trend:
                            s = "走势";
                            if (bottomViewListener != null) {
                                bottomViewListener.onBottomViewChanged(6);
                            }
                            break;
                    }
                    PbTradeOrderViewHolder.this.getExtraRadiosText().setText(s);
                    extraRadiosPopup.dismiss();
                }
            }
        });
        // A background is set so that setOutsideTouchable takes effect; PopupWindow on older
        // Android versions does not react to outside touches without one.
        extraRadiosPopup.setBackgroundDrawable(new BitmapDrawable());
        extraRadiosPopup.setOutsideTouchable(true);
        extraRadiosPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                extraRadiosArrow.setImageResource(R.drawable.pb_newtrade_self_dropdown);
            }
        });

        // Focusable lets the popup take key and touch input. The interceptor dismisses it and
        // consumes the event when a touch lands outside its bounds.
        extraRadiosPopup.setFocusable(true);
        extraRadiosPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    extraRadiosPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sets each popup radio checked only when its id equals checkedId, and leaves the group
     * untouched while checkedId is still NO_ID. If checkedId came from the bottom or transaction
     * group, no popup radio matches and every popup radio is unchecked.
     */
    private void restoreChecked(RadioGroup extraRadioGroup) {
        if (extraRadioGroup != null) {
            if (checkedId != View.NO_ID) {
                for (int i = 0; i < extraRadioGroup.getChildCount(); i++) {
                    View child = extraRadioGroup.getChildAt(i);
                    if (child instanceof RadioButton) {
                        ((RadioButton) child).setChecked(child.getId() == checkedId);
                    }
                }
            }
        }
    }

    /**
     * 清除全部选中
     */
    private void clearRadioGroup(RadioGroup extraRadioGroup) {
        // Null groups are ignored. After clearCheck the radios are refreshed so they redraw
        // unchecked at once.
        if (extraRadioGroup != null) {

            extraRadioGroup.clearCheck();
            refreshRadioGroup(extraRadioGroup);
        }
    }

    /**
     * 刷新radioGroup的状态
     */
    private void refreshRadioGroup(RadioGroup group) {
        // Refreshes the drawable state of RadioButton children only. Other children, such as
        // dividers, are skipped.
        if (group != null) {
            int childCount = group.getChildCount();
            if (childCount >= 0) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof RadioButton) {
                        child.refreshDrawableState();
                    }
                }
            }
        }
    }

    /**
     * Label of the drop menu. It shows the name of the last popup tab chosen.
     */
    private TextView getExtraRadiosText() {
        if (extraRadiosText == null) {
            extraRadiosText = findViewById(R.id.tv_extra_radios);
        }
        return extraRadiosText;
    }

    //======================底部内容区=============================
    public int getFragmentContainerId() {
        return R.id.fl_fragment_container;
    }

    /**
     * Keeps at most one child in the container: any existing views are removed before the new one
     * is added.
     */
    public void setFragmentView(View view) {
        if (getFragmentContainer().getChildCount() > 0) {
            getFragmentContainer().removeAllViews();
        }
        getFragmentContainer().addView(view);
    }

    public FrameLayout getFragmentContainer() {
        if (fragmentContainer == null) {
            fragmentContainer = findViewById(getFragmentContainerId());
        }
        return fragmentContainer;
    }

    /**
     * Shared handler for the bottom group and the transaction type group. An id of -1 comes from
     * clearCheck; it is not stored in checkedId, and neither group's branches react to it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (checkedId != -1) {
            this.checkedId = checkedId;
        }
        if (group == bottomRadioGroup) {
            if (checkedId != -1) {
                switch (checkedId) {
                    // Each of the four bottom tabs hides the extra bar, restores the drop label
                    // color, sends index 0 to 3 to the listener and unchecks the popup radios.
                    // Only one of the two groups then shows a selection.
                    case R.id.rb_newtrade_position:
                        getExtraRadiosText().setTextColor(getResources().getColor(R.color.pb_color17));
                        getExtraRadiosBar().setVisibility(View.GONE);
                        if (bottomViewListener != null) {
                            bottomViewListener.onBottomViewChanged(0);
                        }
                        if (extraRadiosPopup != null) {
                            clearRadioGroup((RadioGroup) extraRadiosPopup.getContentView());
                        }
                        break;
                    case R.id.rb_newtrade_cancellable:
                        getExtraRadiosText().setTextColor(getResources().getColor(R.color.pb_color17));
                        getExtraRadiosBar().setVisibility(View.GONE);
                        if (bottomViewListener != null) {
                            bottomViewListener.onBottomViewChanged(1);
                        }
                        if (extraRadiosPopup != null) {
                            clearRadioGroup((RadioGroup) extraRadiosPopup.getContentView());
                        }
                        break;
                    case R.id.rb_newtrade_entrust:
                        getExtraRadiosText().setTextColor(getResources().getColor(R.color.pb_color17));
                        getExtraRadiosBar().setVisibility(View.GONE);
                        if (bottomViewListener != null) {
                            bottomViewListener.onBottomViewChanged(2);
                        }
                        if (extraRadiosPopup != null) {
                            clearRadioGroup((RadioGroup) extraRadiosPopup.getContentView());
                        }
                        break;
                    case R.id.rb_newtrade_deal:
                        getExtraRadiosBar().setVisibility(View.GONE);
                        getExtraRadiosText().setTextColor(getResources().getColor(R.color.pb_color17));
                        if (bottomViewListener != null) {
                            bottomViewListener.onBottomViewChanged(3);
                        }
                        if (extraRadiosPopup != null) {
                            clearRadioGroup((RadioGroup) extraRadiosPopup.getContentView());
                        }
                        break;
                }
            }
        } else if (group == transactionTypeGroup) {


            // Each type writes orderTypeCode (201, 202 or 203) and sets a divider pattern.
            // updateAvaliable then redraws the two-key labels for that type. Example: checking
            // close today sets 203, and the labels switch to the close-today totals. A -1 from
            // clearing the group matches no id, so orderTypeCode is left alone.
            if (checkedId == R.id.rb_open_pos) {//开仓
                //show transdiv2 hide transdiv 1
                getTransDivider1().setVisibility(View.GONE);
                getTransDivider2().setVisibility(View.VISIBLE);
                tradeManager.orderTypeCode = 201;
                updateAvaliable(tradeManager.extraRequestIds);
            } else//平仓
            {
                if (checkedId == R.id.rb_close_pos) {//show none
                    getTransDivider1().setVisibility(View.GONE);
                    getTransDivider2().setVisibility(View.GONE);
                    tradeManager.orderTypeCode = 202;
                    updateAvaliable(tradeManager.extraRequestIds);
                } else if (checkedId == R.id.rb_close_pos_today) {//show div1 hide transdiv2
                    getTransDivider1().setVisibility(View.VISIBLE);
                    getTransDivider2().setVisibility(View.GONE);
                    tradeManager.orderTypeCode = 203;
                    updateAvaliable(tradeManager.extraRequestIds);
                }
            }
        }
    }

    public void setDividersVisible(boolean visible) {
        int dividerVisible = visible ? View.VISIBLE : View.GONE;
        getTransDivider1().setVisibility(dividerVisible);
        getTransDivider2().setVisibility(dividerVisible);
    }

    /**
     * This setter and the ones below look up their view on first use and keep it in the field, so
     * later calls skip the lookup.
     */
    public void setEquity(String equity) {
        if (equityView == null) {
            equityView = findViewById(R.id.tv_equity);
        }
        equityView.setText(equity);
    }

    public void setAvaliable(String avaliable) {
        if (avaliableView == null) {
            avaliableView = findViewById(R.id.tv_avaliable);
        }
        avaliableView.setText(avaliable);

    }

    public void setRiskRate(String riskRate) {
        if (riskRateView == null) {
            riskRateView = findViewById(R.id.tv_risk_rate);
        }
        riskRateView.setText(riskRate);
    }

    public void setAccountName(String accountName) {
        if (accountNameView == null) {
            accountNameView = findViewById(R.id.tv_pb_trade_account_name);
        }
        accountNameView.setText(accountName);
    }

    public void setNewPrice(String newPrice) {
        if (this.newPriceView == null) {
            this.newPriceView = findViewById(R.id.tv_new_price);
        }
        newPriceView.setText(newPrice);
    }

    public void setNewFloating(String newFloating) {
        if (newFloatingView == null) {
            newFloatingView = findViewById(R.id.tv_new_floating);
        }
        newFloatingView.setText(newFloating);
    }

    public void setSellPrice(String sellPrice) {
        if (sellPriceView == null) {
            sellPriceView = findViewById(R.id.tv_sell_price);
        }
        sellPriceView.setText(sellPrice);
    }

    public void setSellQuantity(String sellQuantity) {
        if (sellQuantityView == null) {
            sellQuantityView = findViewById(R.id.tv_sell_quantity);
        }
        sellQuantityView.setText(sellQuantity);
    }

    public void setBuyQuantity(String buyQuantity) {
        if (buyQuantityView == null) {
            buyQuantityView = findViewById(R.id.tv_buy_quantity);
        }
        buyQuantityView.setText(buyQuantity);
    }

    /**
     * orderStyle is written first because refreshPrices and updateAvaliable read it during this
     * call. Style 1 hides the type row and shows the close button and the three-key line; other
     * styles do the reverse. The wrappers, dividers, type row and close button fields must be
     * filled before this runs.
     */
    public void setOrderStyle(int style) {
        tradeManager.orderStyle = style;
        LinearLayout.LayoutParams price2KeysParams = (LinearLayout.LayoutParams) price2KeysWrapper.getLayoutParams();
        LinearLayout.LayoutParams avaliable2KeysParams = (LinearLayout.LayoutParams) avaliableQuantitiesLayout.getLayoutParams();
        if (style == 1)//1步
        {
            getContractNameWrapper().setBackground(borderDrawable);
            contractRightDivider.setVisibility(View.GONE);
            contractBottomDivider.setVisibility(View.GONE);
            transactionTypeLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            avaliableQuantities2KeysWrapper.setVisibility(View.GONE);
            avaliableQuantities3KeysWrapper.setVisibility(View.VISIBLE);
            // Both branches set the same weights, so the 825 to 255 ratio between the price area
            // and the count area is the same in every style.
            price2KeysParams.weight = 825f;
            avaliable2KeysParams.weight = 255f;
            price2KeysWrapper.setLayoutParams(price2KeysParams);
            avaliableQuantitiesLayout.setLayoutParams(avaliable2KeysParams);

        } else {
            getContractNameWrapper().setBackground(null);
            contractRightDivider.setVisibility(View.VISIBLE);
            contractBottomDivider.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            transactionTypeLayout.setVisibility(View.VISIBLE);
            avaliableQuantities2KeysWrapper.setVisibility(View.VISIBLE);
            avaliableQuantities3KeysWrapper.setVisibility(View.GONE);
            price2KeysParams.weight = 825f;
            avaliable2KeysParams.weight = 255f;
            price2KeysWrapper.setLayoutParams(price2KeysParams);
            avaliableQuantitiesLayout.setLayoutParams(avaliable2KeysParams);
        }
        // Re-applies the stored type and refreshes the prices unlocked. With a contract selected,
        // changing the style therefore re-enables the buttons and rescans the positions.
        refreshTransactionType(tradeManager.orderTypeCode);
        refreshPrices(false);
    }

    /**
     * Re-applies the stored style and lets the drawer menu refresh its own style state.
     */
    public void refreshView() {
        setOrderStyle(tradeManager.orderStyle);
        getTradeDrawerMenu().refreshTradeStyle();
    }

    /**
     * Uses the field directly, so initViews or getContractNameView must have filled it.
     */
    public void setDropDownWidth(int width) {
        contractNameView.setDropDownWidth(width);
    }

    /**
     * Returns 0 until the layout has been measured, because View.getWidth is 0 before then.
     */
    public int getAccountStatusWidth() {
        if (accountStatusLayout == null) {
            accountStatusLayout = findViewById(R.id.rl_account_status);
        }
        return accountStatusLayout.getWidth();
    }

    /**
     * Locked: the group is cleared, every type radio is disabled, both dividers are shown and
     * orderTypeCode is kept. Unlocked: the radio for typeCode is checked, and any other code
     * checks the open radio. The given code is still stored at the end, even if the checked-change
     * listener wrote 201 first. Example: typeCode 0 checks open, and the stored code ends as 0.
     */
    public void refreshTransactionType(int typeCode) {
        if (transactionTypeLayout == null) {
            transactionTypeLayout = findViewById(R.id.rl_transaction_type);
        }
        if (tradeManager.isLocked) {
            clearRadioGroup(this.transactionTypeGroup);
            transactionTypeLayout.setEnabled(false);
            transactionTypeLayout.setClickable(false);
            setDividersVisible(true);
            setTransactionEnabled(false);
        } else {
            if (typeCode == 201) {//开仓
                transactionTypeGroup.check(R.id.rb_open_pos);
                transactionTypeLayout.setEnabled(true);
                transactionTypeLayout.setClickable(true);
                setTransactionEnabled(true);
            } else if (typeCode == 202) {//平仓
                transactionTypeGroup.check(R.id.rb_close_pos);
                transactionTypeLayout.setEnabled(true);
                transactionTypeLayout.setClickable(true);
                setTransactionEnabled(true);
            } else if (typeCode == 203) {//平今仓
                transactionTypeGroup.check(R.id.rb_close_pos_today);
                transactionTypeLayout.setEnabled(true);
                transactionTypeLayout.setClickable(true);
                setTransactionEnabled(true);
            } else {
                transactionTypeGroup.check(R.id.rb_open_pos);
                transactionTypeLayout.setEnabled(true);
                transactionTypeLayout.setClickable(true);
                setTransactionEnabled(true);
            }
            tradeManager.orderTypeCode = typeCode;
        }
    }

    /**
     * getTransactionTypeGroup is called to fill the field that the loop reads.
     */
    private void setTransactionEnabled(boolean enabled)
    {
        getTransactionTypeGroup();
        for (int i = 0; i < transactionTypeGroup.getChildCount(); i++) {
            transactionTypeGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Unlike refreshTransactionType, an unknown code is stored as 201. Nothing changes while
     * locked, and the radios' enabled state is never touched.
     */
    public void checkTransactionType(int typeCode) {

        if (!tradeManager.isLocked) {
            if (typeCode == 201) {//开仓
                transactionTypeGroup.check(R.id.rb_open_pos);
                tradeManager.orderTypeCode = 201;
            } else {
                if (typeCode == 202) {//平仓
                    transactionTypeGroup.check(R.id.rb_close_pos);
                    tradeManager.orderTypeCode = 202;
                } else if (typeCode == 203) {//平今仓
                    transactionTypeGroup.check(R.id.rb_close_pos_today);
                    tradeManager.orderTypeCode = 203;
                } else {
                    transactionTypeGroup.check(R.id.rb_open_pos);
                    tradeManager.orderTypeCode = 201;
                }
            }
        }
    }

    /**
     * Sets enabled and clickable together for the three order buttons.
     */
    public void setButtonsEnabled(boolean enabled) {
        getBuyButton().setEnabled(enabled);
        getBuyButton().setClickable(enabled);
        getSellButton().setEnabled(enabled);
        getSellButton().setClickable(enabled);
        getCloseButton().setEnabled(enabled);
        getCloseButton().setClickable(enabled);
    }

    /**
     * Checking a bottom tab runs onCheckedChanged, which notifies bottomViewListener. The field is
     * used directly, so it must already be filled.
     */
    public void checkBottomView(int checkedWhich) {
        bottomRadioGroup.check(checkedWhich);
    }

    public LinearLayout getContractNameWrapper() {
        if (contractNameWrapper == null) {
            contractNameWrapper = findViewById(R.id.ll_contract_name_wrapper);
        }
        return contractNameWrapper;
    }

    public void setBuyPrice(String price) {
        if (this.buyPriceView == null) {
            this.buyPriceView = findViewById(R.id.tv_buy_price);
        }
        this.buyPriceView.setText(price);
    }

    /**
     * The anchor, the offsets and the drop-down width are applied only when this getter does the
     * lookup. If initViews filled the field first, these settings are not applied here.
     */
    public PbAutoCompleteTextView getContractNameView() {
        if (contractNameView == null) {
            contractNameView = findViewById(R.id.tv_contract_name);
            contractNameView.setDropDownAnchor(R.id.rl_contract_name_container);
            contractNameView.resetPopupOffsets();
            contractNameView.setDropDownWidth((int) getResources().getDimension(R.dimen.pb_trade_search_result_total_width));
        }
        return contractNameView;
    }

    /**
     * Attaches the watcher to the contract name field.
     */
    public void addPriceTextWatcher(TextWatcher listener) {
        contractNameView.addTextChangedListener(listener);
    }

    public ImageView getClearContractButton() {
        if (clearContractButton == null) {
            clearContractButton = (ImageView) findViewById(R.id.iv_newtrade_clear_contract_name);
        }
        return clearContractButton;
    }

    /**
     * On each finger lift over the contract field, the custom keyboard takes over. The input type
     * becomes TYPE_NULL, the system keyboard is hidden, and the keyboard is bound to the field and
     * shown at the bottom of the parent. Returning false lets the field handle the touch as usual.
     */
    public void attachKeyboard(final PbNewQHStockZMKeyBoard keyBoard, final Activity activity) {
        //attach keyboard
        contractNameView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Reopens the suggestion list only when there is text and the field's complete
                    // flag is set.
                    if (contractNameView.getText().length()!=0
                            &&contractNameView.getCompleteBooleanFlag()) {
                        contractNameView.showDropDown();
                    }
                    // A threshold of 1 lets suggestions appear from the first character.
                    // updateContract raises it to 100 before setting a chosen name.
                    contractNameView.setThreshold(1);
                    contractNameView.setInputType(InputType.TYPE_NULL);
                    PbTradeDetailUtils.hideKeyboard(contractNameView,activity);
                    keyBoard.bindEditText(contractNameView);
                    // Cleared because the contract keyboard is the one being shown now.
                    tradeManager.isPriceKeyboardShown = false;
                    keyBoard.setOutsideTouchable(true);
                    keyBoard.setFocusable(false);
                    keyBoard.showAtLocation((View) findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

                return false;
            }
        });
    }

    /**
     * Returns the screen to its no-contract look. It puts the placeholder string in every quote,
     * requests the open type, disables the buttons, resets the counts and sets tick size 0.01 with
     * 2 decimals. It also reloads the price inputs from preferences, clears lastMode and empties
     * the position, detail and trend views. Null views are skipped.
     */
    public void resetAll(PbQhCCView mCcView, PbTradeOrderCodePriceKeyBoard mQuanityKeyboard, PbQhMxView mMxView, PbTrendLineView mTrendView) {
        String zli = getResources().getString(R.string.IDS_QH_NULL);
        setNewPrice(zli);
        newPriceView.setTextColor(context.getBaseContext().getResources().getColor(R.color.pb_color17));
        setNewFloating(zli);
        newFloatingView.setTextColor(context.getBaseContext().getResources().getColor(R.color.pb_color17));
        setBuyPrice(zli);
        setBuyQuantity(zli);
        setSellPrice(zli);
        setSellQuantity(zli);

        checkTransactionType(201);

        setButtonsEnabled(false);

        setPriceButtonsEnabled(false);
        setQuantityButtonsEnabled(false);

        resetAvaliable();
        // resetAvaliable zeroes extraRequestIds before updateAvaliable reads them, so the open
        // limits read 0 when a contract is still selected. Without a contract, updateAvaliable
        // draws nothing.
        updateAvaliable(tradeManager.extraRequestIds);

        tradeManager.minPrice = 0.01f;
        tradeManager.decimalDigits = 2;

        // Runs after minPrice and decimalDigits are reset, so the refreshPrices call inside rounds
        // with 0.01 and 2 digits.
        resetPriceInputs(mQuanityKeyboard);

        tradeManager.lastMode = -1;

        if (mCcView != null) {
            mCcView.clearSelection();
        }

        clearDetailView(mMxView);
        clearTrendView(mTrendView);
    }

    /**
     * Empties both shared lists, then passes the emptied codeInfoList to the detail view when
     * there is one.
     */
    private void clearDetailView(PbQhMxView mMxView) {
        tradeManager.dealRecords.clear();
        tradeManager.codeInfoList.clear();
        if (mMxView != null) {
            mMxView.setData(tradeManager.codeInfoList);
        }
    }

    private void clearTrendView(PbTrendLineView mTrendView) {
        tradeManager.trendRecords.clear();
        if (mTrendView != null) {
            mTrendView.refreshDefault();
        }
    }

    /**
     * isLock true skips enabling the buttons and recomputing positions. Only the button prices are
     * redrawn; closeSide and positionSides keep their last values.
     */
    public void refreshPrices(boolean isLock) {
        // Looks up the button price and label views on the first call, since refreshPrices can run
        // before any of their getters.
        if (buyPriceText == null) {
            buyPriceText = findViewById(R.id.tv_btn_buy_price);
        }
        if (sellPriceText == null) {
            sellPriceText = findViewById(R.id.tv_btn_sell_price);
        }
        if (closePriceText == null) {
            closePriceText = findViewById(R.id.tv_btn_close);
        }

        if (buyMethodText==null){
            buyMethodText=findViewById(R.id.tv_trade_method_buy);
        }
        if (sellMethodText==null){
            sellMethodText=findViewById(R.id.tv_trade_method_sell);
        }
        if (closeMethodText==null){
            closeMethodText=findViewById(R.id.tv_trade_method_close);
        }
        // Without a contract, all three buttons show dashes and the base labels. positionSides,
        // closeSide and isFlagW keep their last values, and no counts are redrawn.
        if (tradeManager.currentStock == null) {
            buyPriceText.setText("----");
            sellPriceText.setText("----");
            closePriceText.setText("----");

            buyMethodText.setText("买");
            sellMethodText.setText("卖");
            closeMethodText.setText("平");
        } else {
            if (isLock == false) {
                setButtonsEnabled(true);
                setPriceButtonsEnabled(true);
                setQuantityButtonsEnabled(true);

                // positionSides is rebuilt from zero on every unlocked refresh. Each matching order row
                // adds 1 when its field 112 parses to 0 and 2 otherwise. So 0 means no matching
                // rows, 1 or 2 means only one kind was seen, and 3 means both kinds were seen.
                tradeManager.positionSides = 0;

                // A missing "data" entry skips the scan. positionSides then stays 0, which later
                // gives closeSide 0 and clears isFlagW.
                JSONArray rows = (JSONArray) tradeManager.drwtData.get("data");

                // nPingJinType is -1 until a row matches. It is 0 when every matching row seen is
                // marked '2' or another char, 1 when all are '1', and 2 once both marks appear
                // among rows of the same price kind.
                int nPingJinType = -1;
                if (rows != null) {
                    for (int i = 0; i < rows.size(); i++) {
                        JSONObject row = (JSONObject) rows.get(i);
                        String strCode = row.getAsString("63");
                        String strTradeMarket = row.getAsString("54");
                        StringBuffer strBuffer = new StringBuffer();
                        // A row matches when its trade market and code convert to the current
                        // stock's market id and to a code equal to its contract id, ignoring case.
                        if (PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strTradeMarket, strCode, strBuffer, null) == tradeManager.currentStock.MarketID
                                && strBuffer.toString().equalsIgnoreCase(tradeManager.currentStock.ContractID)) {
                            float fEntrustPrice = PbSTD.StringToValue(row.getAsString("112"));
                            String strPingJin;
                            char cPingJin;
                            // Field 503 is read only where IsTradeMarketSupportPingJin is true,
                            // and only its first character is used. Elsewhere, or when the field
                            // is absent, the row counts as '2'.
                            if (PbTradeData.IsTradeMarketSupportPingJin(strTradeMarket) && (strPingJin = row.getAsString("503")) != null) {
                                cPingJin = strPingJin.charAt(0);
                            } else {
                                cPingJin = '2';//默认为平仓
                            }
                            boolean isPrice0 = (fEntrustPrice == 0);

                            // The first matching row sets positionSides to 1 or 2 and the starting close
                            // kind. Later rows only add to positionSides when they are of the other kind;
                            // otherwise they may turn the close kind into 2.
                            if (tradeManager.positionSides == 0) {
                                if (isPrice0) {
                                    tradeManager.positionSides += 1;
                                } else {
                                    tradeManager.positionSides += 2;
                                }

                                // For the first row, '1' starts nPingJinType at 1, and '2' or any
                                // other char starts it at 0.
                                if (cPingJin == '2') {
                                    nPingJinType = 0;
                                } else if (cPingJin == '1') {
                                    nPingJinType = 1;
                                } else {
                                    nPingJinType = 0;
                                }
                            } else {
                                // Example: a first row with a non-zero price gives positionSides = 2. A
                                // second row with price 0 adds 1, giving positionSides = 3 and stopping
                                // the scan. A second non-zero row marked '1' after a plain-close
                                // first row leaves positionSides at 2 and sets nPingJinType to 2.
                                if (tradeManager.positionSides == 2) {
                                    // With positionSides at 2, a zero-price row completes both
                                    // kinds. Other rows refine nPingJinType from 0 or 1 to 2 on a
                                    // differing mark; once it is 2, no row changes it.
                                    if (isPrice0) {
                                        tradeManager.positionSides += 1;
                                    } else if (nPingJinType == 0) {
                                        if (cPingJin == '2') {
                                            nPingJinType = 0;
                                        } else if (cPingJin == '1') {
                                            nPingJinType = 2;
                                        }
                                    } else if (nPingJinType == 1) {
                                        if (cPingJin == '2') {
                                            nPingJinType = 2;
                                        } else if (cPingJin == '1') {
                                            nPingJinType = 1;
                                        }
                                    }
                                } else if (tradeManager.positionSides == 1) {
                                    // Mirror of the branch above with the kinds swapped. A
                                    // non-zero row adds 2, and zero-price rows refine
                                    // nPingJinType.
                                    if (!isPrice0) {
                                        tradeManager.positionSides += 2;
                                    } else if (nPingJinType == 0) {
                                        if (cPingJin == '2') {
                                            nPingJinType = 0;
                                        } else if (cPingJin == '1') {
                                            nPingJinType = 2;
                                        }
                                    } else if (nPingJinType == 1) {
                                        if (cPingJin == '2') {
                                            nPingJinType = 2;
                                        } else if (cPingJin == '1') {
                                            nPingJinType = 1;
                                        }
                                    }
                                }
                                // Once both kinds are present, no later row can change positionSides, so
                                // the scan stops. The check sits only in the else branch because
                                // the first match can reach at most 2.
                                if (tradeManager.positionSides == 3) {
                                    break;
                                }
                            }
                        }
                    }
                }

                // Mixed marks on a one-sided position add 12, giving 13 from 1 or 14 from 2. With
                // both kinds present, 3 is left as it is.
                if (nPingJinType == 2) {
                    if (tradeManager.positionSides == 1 || tradeManager.positionSides == 2) {
                        tradeManager.positionSides += 12;
                    }
                }
                // isFlagW follows the scan only when the marks were uniform: 1 sets it and 0
                // clears it. Values 2 or -1 leave the previous value, and positionSides 0 clears
                // it further down.
                if (nPingJinType == 1) {
                    tradeManager.isFlagW = true;
                } else if (nPingJinType == 0) {
                    tradeManager.isFlagW = false;
                }

                // positionSides is mapped to closeSide: 0 gives 0, 1 gives 2, 2 gives 1, and 3, 13 and 14 give
                // 3. closeSide decides which price the close button shows and which count
                // updateAvaliable prints. In style 0 the buy and sell buttons always read "买" and
                // "卖"; only other styles show the "加多", "加空" and "锁仓" labels.
                switch (tradeManager.positionSides) {
                    case 0: {
                        //无仓位
                        tradeManager.closeSide = 0;
                        buyMethodText.setText("买");
                        sellMethodText.setText("卖");
                        closeMethodText.setText("平");
                    }
                    break;

                    case 1:
                        tradeManager.closeSide = 2;
                        if (tradeManager.orderStyle == 0) {
                            buyMethodText.setText("买");
                            sellMethodText.setText("卖");
                        } else {
                            buyMethodText.setText("加多");
                            sellMethodText.setText("锁仓");
                        }

                        closeMethodText.setText("平");
                        break;

                    case 2:
                        tradeManager.closeSide = 1;
                        if (tradeManager.orderStyle == 0) {
                            buyMethodText.setText("买");
                            sellMethodText.setText("卖");
                        } else {
                            buyMethodText.setText("锁仓");
                            sellMethodText.setText("加空");
                        }
                        closeMethodText.setText("平");
                        break;

                    case 3:
                        //多空
                        tradeManager.closeSide = 3;
                        if (tradeManager.orderStyle == 0) {
                            buyMethodText.setText("买");
                            sellMethodText.setText("卖");
                        } else {
                            buyMethodText.setText("加多");
                            sellMethodText.setText("加空");
                        }
                        closeMethodText.setText("平");
                        break;

                    // 13 and 14 keep the button labels of 1 and 2 but take closeSide 3. The
                    // unlocked close button then shows "锁仓", and the three-key close count shows
                    // dashes.
                    case 13: {
                        //多空
                        tradeManager.closeSide = 3;
                        if (tradeManager.orderStyle == 0) {
                            buyMethodText.setText("买");
                            sellMethodText.setText("卖");
                        } else {
                            buyMethodText.setText("加多");
                            sellMethodText.setText("锁仓");
                        }
                        closeMethodText.setText("平");
                    }
                    break;

                    case 14: {
                        //多空
                        tradeManager.closeSide = 3;
                        if (tradeManager.orderStyle == 0) {
                            buyMethodText.setText("买");
                            sellMethodText.setText("卖");
                        } else {
                            buyMethodText.setText("锁仓");
                            sellMethodText.setText("加空");
                        }
                        closeMethodText.setText("平");
                    }
                    break;

                    default:
                        break;
                }

                // When lastMode indexes a valid row and some position exists, that single row
                // overrides closeSide and isFlagW. resetAll sets lastMode to -1, which turns this
                // override off.
                if (tradeManager.lastMode >= 0 && rows != null && tradeManager.lastMode < rows.size() && tradeManager.positionSides != 0) {
                    // Only this row's field 112, market and field 503 are read. A zero price gives
                    // closeSide 2 and any other price gives 1.
                    JSONObject oRecord = (JSONObject) rows.get(tradeManager.lastMode);

                    boolean isPrice0 = (PbSTD.StringToValue(oRecord.getAsString("112")) == 0);
                    String strPingJin;
                    char cPingJin;
                    if (PbTradeData.IsTradeMarketSupportPingJin(oRecord.getAsString("54")) && (strPingJin = oRecord.getAsString("503")) != null) {
                        cPingJin = strPingJin.charAt(0);
                    } else {
                        cPingJin = '2';//默认为平仓
                    }
                    // isFlagW is set exactly when the first character is '1'.
                    tradeManager.isFlagW = cPingJin != '2' && cPingJin == '1';

                    if (isPrice0) {
                        tradeManager.closeSide = 2;
                    } else {
                        tradeManager.closeSide = 1;
                    }
                }

                if (tradeManager.positionSides == 0) {
                    tradeManager.isFlagW = false;
                }
            }

            // The branches below pick button prices by orderMode and isChaoyi. Modes 0 to 2 show
            // quote fields as they are, isChaoyi rounds them, and the last branch takes
            // getOrderPrice.
            if (tradeManager.orderMode == 0 && tradeManager.isChaoyi == false) {
                String str105 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 73);
                String str104 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 72);

                // Texts are set only when they differ, ignoring case, so unchanged prices are not
                // set again.
                String strTvBuyPrice = buyPriceText.getText().toString();
                String strTvSellPrice = sellPriceText.getText().toString();

                if (!(strTvBuyPrice.equalsIgnoreCase(str105))) {
                    buyPriceText.setText(str105);

                }

                if (!(strTvSellPrice.equalsIgnoreCase(str104))) {
                    sellPriceText.setText(str104);
                }

                //平仓
                if (isLock == false) {
                    // Unlocked, the close text is first set from closeSide 3 or the no-position
                    // case. Right after, closeSide 1 or 2 replaces it with a price. Locked, the
                    // text changes only for closeSide 1 or 2.
                    if (tradeManager.closeSide == 3) {
                        closePriceText.setText("锁仓");

                    } else {
                        closePriceText.setText("无仓位");

                    }
                }

                // In mode 0, closeSide 1 shows the buy button's field 73 and closeSide 2 shows the
                // sell button's field 72.
                if (tradeManager.closeSide == 1) {
                    closePriceText.setText(str105);

                } else if (tradeManager.closeSide == 2) {
                    closePriceText.setText(str104);

                }
            } else if (tradeManager.orderMode == 1 && tradeManager.isChaoyi == false) {
                // Mode 1 puts field 5 on both buttons and on the close button.
                String str101 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 5);
                String str104 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 5);

                String strTvBuyPrice = buyPriceText.getText().toString();
                String strTvSellPrice = sellPriceText.getText().toString();

                if (!(strTvBuyPrice.equalsIgnoreCase(str101))) {
                    buyPriceText.setText(str101);
                }

                if (!(strTvSellPrice.equalsIgnoreCase(str104))) {
                    sellPriceText.setText(str104);

                }

                if (isLock == false) {
                    if (tradeManager.closeSide == 3) {
                        closePriceText.setText("锁仓");

                    } else {
                        closePriceText.setText("无仓位");

                    }
                }

                if (tradeManager.closeSide == 1) {
                    closePriceText.setText(str101);

                } else if (tradeManager.closeSide == 2) {
                    closePriceText.setText(str104);

                }
            } else if (tradeManager.orderMode == 2 && tradeManager.isChaoyi == false) {
                // Mode 2 swaps the fields of mode 0: the buy button shows 72 and the sell button
                // 73, and closeSide 1 shows 72.
                String str104 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 72);
                String str105 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 73);

                String strTvBuyPrice = buyPriceText.getText().toString();
                String strTvSellPrice = sellPriceText.getText().toString();

                if (!(strTvBuyPrice.equalsIgnoreCase(str104))) {
                    buyPriceText.setText(str104);
                }

                if (!(strTvSellPrice.equalsIgnoreCase(str105))) {
                    sellPriceText.setText(str105);

                }

                if (isLock == false) {
                    if (tradeManager.closeSide == 3) {
                        closePriceText.setText("锁仓");

                    } else {
                        closePriceText.setText("无仓位");
                    }
                }

                if (tradeManager.closeSide == 1) {
                    closePriceText.setText(str104);

                } else if (tradeManager.closeSide == 2) {
                    closePriceText.setText(str105);

                }
            } else if (tradeManager.isChaoyi == true) {
                // Fields are picked as in the mode branches. The buy side is then rounded with
                // getPriceByStep passing true and the sell side passing false, both with minPrice
                // and decimalDigits. An empty quote becomes "--", and "----" passes through
                // unrounded. A mode other than 0 to 2 leaves both empty, so both show "--".
                String str104 = "";
                String str105 = "";
                if (tradeManager.orderMode == 0) {
                    str104 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 73);
                    str105 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 72);
                } else if (tradeManager.orderMode == 1) {
                    str104 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 5);
                    str105 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 5);
                } else if (tradeManager.orderMode == 2) {
                    str104 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 72);
                    str105 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 73);
                }

                if (str104.isEmpty()) {
                    str104 = "--";
                } else if (!(str104.equalsIgnoreCase("----"))) {
                    str104 = PbViewTools.getPriceByStep(str104, tradeManager.minPrice, true, tradeManager.decimalDigits);
                }

                if (str105.isEmpty()) {
                    str105 = "--";
                } else if (!(str105.equalsIgnoreCase("----"))) {
                    str105 = PbViewTools.getPriceByStep(str105, tradeManager.minPrice, false, tradeManager.decimalDigits);
                }

                String strTvBuyPrice = buyPriceText.getText().toString();
                String strTvSellPrice = sellPriceText.getText().toString();

                if (!(strTvBuyPrice.equalsIgnoreCase(str104))) {
                    buyPriceText.setText(str104);
                }

                if (!(strTvSellPrice.equalsIgnoreCase(str105))) {
                    sellPriceText.setText(str105);

                }

                if (isLock == false) {
                    if (tradeManager.closeSide == 3) {
                        closePriceText.setText("锁仓");

                    } else {
                        closePriceText.setText("无仓位");

                    }
                }

                if (tradeManager.closeSide == 1) {
                    closePriceText.setText(str104);

                } else if (tradeManager.closeSide == 2) {
                    closePriceText.setText(str105);

                }
            } else {
                // Reached for modes other than 0 to 2 with isChaoyi off. getOrderPrice returns
                // field 70 or 71 for modes 3 and 4, the typed price for -1, and a resource string
                // otherwise. That price fills both buttons, and the close button for closeSide 1
                // or 2.
                String str100 = getOrderPrice(tradeManager.orderSide);
                if (str100.isEmpty()) {
                    str100 = "--";
                }
                buyPriceText.setText(str100);
                sellPriceText.setText(str100);

                if (isLock == false) {
                    if (tradeManager.closeSide == 3) {
                        closePriceText.setText("锁仓");

                    } else {
                        closePriceText.setText("无仓位");

                    }
                }

                if (tradeManager.closeSide == 1 || tradeManager.closeSide == 2) {
                    closePriceText.setText(str100);
                }
            }

            if (closeButton == null) {
                closeButton = findViewById(R.id.rl_btn_close);
            }

            if (isLock == false) {
                // The close button is usable only when the scan found a position. Locked refreshes
                // leave its state as it was.
                closeButton.setEnabled(!(tradeManager.positionSides == 0));
                closeButton.setClickable(!(tradeManager.positionSides == 0));
            }

            if (isLock == false) {
                // The available counts are refreshed last because they read the closeSide, positionSides and
                // isFlagW values set above.
                updateAvaliable(tradeManager.extraRequestIds);
            }
        }
    }

    /**
     * 获取订单价格
     */
    public String getOrderPrice(char isBuyOrder, boolean isPingCang) {
        // With a mode set and isChaoyi off, modes 0 and 2 take field 73 for isPingCang and 72
        // otherwise, each falling back to the other when empty. Mode 1 takes field 5 with 73 as
        // the fallback, and modes 3 and 4 take 70 and 71. Without a contract the result is an
        // empty string.
        String price = "";
        if (tradeManager.currentStock != null) {
            if (tradeManager.orderMode != -1 && tradeManager.isChaoyi == false) {
                switch (tradeManager.orderMode) {
                    case 0:
                    case 2: {
                        priceEdit.getText().toString();
                        if (isPingCang) {
                            price = PbViewTools.getStringByFieldID(tradeManager.currentStock, 73);
                            if (price.isEmpty()) {
                                price = PbViewTools.getStringByFieldID(tradeManager.currentStock, 72);
                            }
                            break;
                        }
                        price = PbViewTools.getStringByFieldID(tradeManager.currentStock, 72);
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(tradeManager.currentStock, 73);
                        }
                        break;
                    }
                    case 1:
                        price = PbViewTools.getStringByFieldID(tradeManager.currentStock, 5);
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(tradeManager.currentStock, 73);
                        }
                        break;
                    case 3:
                        price = PbViewTools.getStringByFieldID(tradeManager.currentStock, 70);
                        break;
                    case 4:
                        price = PbViewTools.getStringByFieldID(tradeManager.currentStock, 71);
                        break;
                    default:
                        break;
                }
            } else if (tradeManager.isChaoyi == true) {
                // With isChaoyi, mode 1 rounds field 5 (or 73 when empty). Modes 0 and 2 round 73
                // or 72 as above, with true passed for isPingCang and false otherwise. Any other
                // mode returns an empty string.
                if (tradeManager.orderMode != 0 && tradeManager.orderMode != 2) {
                    if (tradeManager.orderMode == 1) {
                        String price105 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 5);//最新价
                        if (price105.isEmpty()) {
                            price105 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 73);
                        }
                        if (isPingCang) {
                            price = PbViewTools.getPriceByStep(price105, tradeManager.minPrice, true, tradeManager.decimalDigits);
                        } else {
                            price = PbViewTools.getPriceByStep(price105, tradeManager.minPrice, false, tradeManager.decimalDigits);
                        }
                    }
                } else if (isPingCang) {
                    String price203 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 73);
                    price = PbViewTools.getPriceByStep(price203.isEmpty() ? PbViewTools.getStringByFieldID(tradeManager.currentStock, 72) : price203,
                            tradeManager.minPrice, true, tradeManager.decimalDigits);
                } else {
                    String price203 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 72);
                    price = PbViewTools.getPriceByStep(price203.isEmpty() ? PbViewTools.getStringByFieldID(tradeManager.currentStock, 73) : price203,
                            tradeManager.minPrice, false, tradeManager.decimalDigits);
                }
            } else {
                // Mode -1 with isChaoyi off returns the typed price as it stands.
                price = priceEdit.getText().toString();
            }
        }
        return price;
    }

    /**
     * 获取订单价格
     */
    public String getOrderPrice(char isBuyOrder) {
        // Mode 0 gives isBuyOrder '1' field 72 and other sides 73, and mode 2 reverses that. Mode
        // 1 uses field 5, and modes 3 and 4 use 70 and 71. Other non-negative modes return the
        // IDS_QHShiJiaWeitTuo string, and -1 returns the typed price.
        String price = "";
        if (tradeManager.currentStock != null) {
            if (tradeManager.orderMode != -1 && tradeManager.isChaoyi == false) {
                switch (tradeManager.orderMode) {
                    case 0: {
                        priceEdit.getText().toString();
                        price = isBuyOrder == '1' ? PbViewTools.getStringByFieldID(tradeManager.currentStock, 72)
                                : PbViewTools.getStringByFieldID(tradeManager.currentStock, 73);
                        break;
                    }
                    case 1:
                        price = PbViewTools.getStringByFieldID(tradeManager.currentStock, 5);
                        break;
                    case 2:
                        price = isBuyOrder == '1' ? PbViewTools.getStringByFieldID(tradeManager.currentStock, 73)
                                : PbViewTools.getStringByFieldID(tradeManager.currentStock, 72);
                        break;
                    case 3:
                        price = PbViewTools.getStringByFieldID(tradeManager.currentStock, 70);
                        break;
                    case 4:
                        price = PbViewTools.getStringByFieldID(tradeManager.currentStock, 71);
                        break;
                    default:
                        price = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                        break;
                }
            } else if (tradeManager.isChaoyi == true) {
                // With isChaoyi, the chosen field is rounded by getPriceByStep: buy orders pass
                // false and others true. A null, empty or "----" quote gives "0", and a mode
                // outside 0 to 2 gives an empty string.
                if (tradeManager.orderMode == 0) {
                    if (isBuyOrder == '1') {
                        String price203 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 72);
                        price = price203 != null && !price203.isEmpty() && !price203.equalsIgnoreCase("----")
                                ? PbViewTools.getPriceByStep(price203, tradeManager.minPrice, false, tradeManager.decimalDigits) : "0";
                    } else {
                        String price203 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 73);
                        price = price203 != null && !price203.isEmpty() && !price203.equalsIgnoreCase("----")
                                ? PbViewTools.getPriceByStep(price203, tradeManager.minPrice, true, tradeManager.decimalDigits) : "0";
                    }
                } else if (tradeManager.orderMode == 1) {
                    if (isBuyOrder == '1') {
                        String price105 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 5);//最新价
                        price = price105 != null && !price105.isEmpty() && !price105.equalsIgnoreCase("----")
                                ? PbViewTools.getPriceByStep(price105, tradeManager.minPrice, false, tradeManager.decimalDigits) : "0";
                    } else {
                        String price105 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 5);//最新价
                        price = price105 != null && !price105.isEmpty() && !price105.equalsIgnoreCase("----")
                                ? PbViewTools.getPriceByStep(price105, tradeManager.minPrice, true, tradeManager.decimalDigits) : "0";
                    }
                } else if (tradeManager.orderMode == 2) {
                    if (isBuyOrder == '1') {
                        String price104 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 73);
                        price = price104 != null && !price104.isEmpty() && !price104.equalsIgnoreCase("----")
                                ? PbViewTools.getPriceByStep(price104, tradeManager.minPrice, false, tradeManager.decimalDigits) : "0";
                    } else {
                        String price104 = PbViewTools.getStringByFieldID(tradeManager.currentStock, 72);
                        price = price104 != null && !price104.isEmpty() && !price104.equalsIgnoreCase("----")
                                ? PbViewTools.getPriceByStep(price104, tradeManager.minPrice, true, tradeManager.decimalDigits) : "0";
                    }
                }
            } else {
                price = priceEdit.getText().toString();
            }
        }
        return price;
    }

    /**
     * Both price step buttons change together. They are enabled by refreshPrices and disabled by
     * resetAll and the clear button.
     */
    public void setPriceButtonsEnabled(boolean b) {
        getReducePriceView().setEnabled(b);
        getAddPriceView().setEnabled(b);
    }

    public void setQuantityButtonsEnabled(boolean b) {
        getReduceQuantityButton().setEnabled(b);
        getAddQuantityView().setEnabled(b);
    }

    /**
     * Each getter below finds its view on the first call and caches it in its field.
     */
    public TextView getAvaliableBuyTagView() {
        if (availBuyTagView == null) {
            availBuyTagView = findViewById(R.id.tv_avaliable_amount_to_buy_tag);
        }
        return availBuyTagView;
    }

    public TextView getAvaliableBuyView() {
        if (availBuyView == null) {
            availBuyView = findViewById(R.id.tv_avaliable_amount_to_buy);
        }
        return availBuyView;
    }

    private TextView getAvaliableBuy3KeysView() {
        if (availBuy3KeysView == null) {
            availBuy3KeysView = findViewById(R.id.tv_avaliable_amount_to_buy_3keys);
        }
        return availBuy3KeysView;
    }

    private TextView getAvaliableSell3KeysView() {
        if (availSell3KeysView == null) {
            availSell3KeysView = findViewById(R.id.tv_avaliable_amount_to_sell_3keys);
        }
        return availSell3KeysView;
    }

    private TextView getAvaliableOffset3KeysView() {
        if (availOffset3KeysView == null) {
            availOffset3KeysView = findViewById(R.id.tv_avaliable_amount_to_offset_3keys);
        }
        return availOffset3KeysView;
    }

    private TextView getAvaliableSellTagView() {
        if (availSellTagView == null) {
            availSellTagView = findViewById(R.id.tv_avaliable_amount_to_sell_tag);
        }
        return availSellTagView;
    }

    private TextView getAvaliableSellView() {
        if (availSellView == null) {
            availSellView = findViewById(R.id.tv_avaliable_amount_to_sell);
        }
        return availSellView;
    }

    /**
     * Totals the closable quantities of the holdings rows that match the current stock, then fills
     * either the three-key line (style 1) or the two-key labels. avaliableValues needs at least
     * three entries: index 0 feeds the buy-open limit and index 2 the sell-open limit, each shown
     * only when non-negative. Nothing is drawn without a contract.
     */
    public void updateAvaliable(int[] avaliableValues) {
        if (tradeManager.currentStock != null) {
            int nCountBuy = 0;
            int nCountSell = 0;
            int nCountBuyToday = 0;
            int nCountSellToday = 0;
            JSONArray rows = (JSONArray) tradeManager.holdStockData.get("data");
            if (rows != null) {
                // Iterates a shallow copy of the list: the row objects are the same, but the list
                // walked is a separate object.
                JSONArray records = (JSONArray) rows.clone();
                for (int i = 0; i < records.size(); i++) {
                    JSONObject record = (JSONObject) records.get(i);
                    String strCode = record.getAsString("63");
                    String strTradeMarket = record.getAsString("54");
                    record.getAsString("112");
                    StringBuffer sbSDKCode = new StringBuffer();
                    int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strTradeMarket, strCode, sbSDKCode, null);

                    if ((tradeManager.currentStock.ContractID.equalsIgnoreCase(sbSDKCode.toString())
                            && tradeManager.currentStock.MarketID == marketId)) {
                        boolean isPrice0 = (PbSTD.StringToValue(record.getAsString("112")) == 0);
                        String strCodeB = record.getAsString("137");//可平数量
                        boolean isSupportPingJin = PbTradeData.IsTradeMarketSupportPingJin(strTradeMarket);
                        // pingJinType starts at 2. Markets that support the split read field 503
                        // as a number, and any value other than 1 or 2 keeps 2.
                        int pingJinType = 2;//默认为平仓
                        if (isSupportPingJin) {
                            int value = 2;
                            String strPingJin = record.getAsString("503");
                            if (strPingJin != null) {
                                value = (int) PbSTD.StringToValue(strPingJin);
                            }
                            if (value == 2) {
                                pingJinType = 2;
                            } else if (value == 1) {
                                pingJinType = 1;
                            }
                        }
                        // When field 137 holds this marker, the count is computed instead. It is
                        // field 135 minus GetDJSL for type 2 or GetJCDJSL otherwise, floored at 0.
                        // Example: 10 minus 3 gives 7, and 2 minus 5 gives 0.
                        if (strCodeB != null && strCodeB.equalsIgnoreCase("-99999999")) {
                            int position = (int) PbSTD.StringToValue(record.getAsString("135"));
                            int remain;
                            if (pingJinType == 2) {
                                remain = position - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(strCode, strTradeMarket, isPrice0, 0);
                                if (remain < 0) {
                                    remain = 0;
                                }
                            } else {
                                remain = position - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(strCode, strTradeMarket, isPrice0, 0);
                                if (remain < 0) {
                                    remain = 0;
                                }
                            }
                            strCodeB = PbSTD.IntToString(remain);
                        }
                        // Rows with a non-zero field 112 add to the buy-close totals and rows with
                        // price 0 add to the sell-close totals. This matches refreshPrices, where
                        // a non-zero row leads to closeSide 1 and the "可买平" text.
                        if (!isPrice0) {
                            if (pingJinType == 2) {
                                nCountBuy += (int) PbSTD.StringToValue(strCodeB);
                            } else {
                                nCountBuyToday += (int) PbSTD.StringToValue(strCodeB);
                            }
                        } else if (pingJinType == 2) {
                            nCountSell += (int) PbSTD.StringToValue(strCodeB);
                        } else {
                            nCountSellToday += (int) PbSTD.StringToValue(strCodeB);
                        }
                    }
                }
            }

            // Style 1 draws the three-key line and returns early. Neither isLocked nor
            // orderTypeCode is consulted there.
            if (tradeManager.getOrderStyle() == 1) {
                avaliableQuantities3KeysWrapper.setVisibility(View.VISIBLE);
                avaliableQuantities2KeysWrapper.setVisibility(View.GONE);

                getAvaliableBuyTagView().setVisibility(View.GONE);
                getAvaliableBuyView().setVisibility(View.GONE);
                getAvaliableSellTagView().setVisibility(View.GONE);
                getAvaliableSellView().setVisibility(View.GONE);

                getAvaliableBuy3KeysView().setVisibility(View.VISIBLE);
                getAvaliableSell3KeysView().setVisibility(View.VISIBLE);
                getAvaliableOffset3KeysView().setVisibility(View.VISIBLE);

                // The open limits are drawn the same way with or without a position. With
                // positionSides 0 the close label keeps its previous text.
                if (tradeManager.positionSides == 0) {
                    if (avaliableValues[0] >= 0) {
                        getAvaliableBuy3KeysView().setVisibility(View.VISIBLE);
                        String avaliable = PbSTD.IntToString(avaliableValues[0]);
                        getAvaliableBuy3KeysView().setText("可买开<=" + avaliable);
                    }

                    if (avaliableValues[2] >= 0) {
                        getAvaliableSell3KeysView().setVisibility(View.VISIBLE);
                        String avaliable = PbSTD.IntToString(avaliableValues[2]);
                        getAvaliableSell3KeysView().setText("可卖开<=" + avaliable);
                    }
                } else {
                    if (avaliableValues[0] >= 0) {
                        getAvaliableBuy3KeysView().setVisibility(View.VISIBLE);
                        String avaliable = PbSTD.IntToString(avaliableValues[0]);
                        getAvaliableBuy3KeysView().setText("可买开<=" + avaliable);
                    }
                    if (avaliableValues[2] >= 0) {
                        getAvaliableSell3KeysView().setVisibility(View.VISIBLE);
                        String avaliable = PbSTD.IntToString(avaliableValues[2]);
                        getAvaliableSell3KeysView().setText("可卖开<=" + avaliable);
                    }

                    // The close label shows a count only for a single side: closeSide 1 is buy-close
                    // and closeSide 2 is sell-close. isFlagW picks the close-today total over the
                    // plain total. closeSide 3 or 0 shows "可平 ----".
                    if (tradeManager.closeSide == 3 || tradeManager.closeSide == 0) {
                        getAvaliableOffset3KeysView().setText("可平 ----");
                    } else {
                        if (tradeManager.closeSide == 1) {
                            if (tradeManager.isFlagW) {
                                getAvaliableOffset3KeysView().setText("可买平今 " + PbSTD.IntToString(nCountBuyToday));
                            } else {
                                getAvaliableOffset3KeysView().setText("可买平 " + PbSTD.IntToString(nCountBuy));
                            }
                        } else {
                            if (tradeManager.closeSide == 2) {
                                if (tradeManager.isFlagW) {
                                    getAvaliableOffset3KeysView().setText("可卖平今 " + PbSTD.IntToString(nCountSellToday));
                                } else {
                                    getAvaliableOffset3KeysView().setText("可卖平 " + PbSTD.IntToString(nCountSell));
                                }
                            } else {
                                getAvaliableOffset3KeysView().setText("可平 ----");
                            }
                        }
                    }
                }
                return;
            }

            // Two-key path. The three-key views are hidden and all tag and value views are shown,
            // and the branches below may hide one side again.
            avaliableQuantities3KeysWrapper.setVisibility(View.GONE);
            avaliableQuantities2KeysWrapper.setVisibility(View.VISIBLE);

            getAvaliableBuy3KeysView().setVisibility(View.GONE);
            getAvaliableSell3KeysView().setVisibility(View.GONE);
            getAvaliableOffset3KeysView().setVisibility(View.GONE);

            getAvaliableBuyTagView().setVisibility(View.VISIBLE);
            getAvaliableBuyView().setVisibility(View.VISIBLE);
            getAvaliableSellTagView().setVisibility(View.VISIBLE);
            getAvaliableSellView().setVisibility(View.VISIBLE);

            // When locked, the two-key labels follow positionSides rather than the chosen transaction
            // type, and they show plain and close-today counts added together. Example: 4 plain
            // plus 2 close-today shows 6. For positionSides 1 and 13 only the sell side is visible; for
            // positionSides 2 and 14 only the buy side is visible.
            if (tradeManager.isLocked) {
                // With no position while locked, the open limits are shown just as for type 201.
                if (tradeManager.positionSides == 0) {
                    if (avaliableValues[0] >= 0) {
                        getAvaliableBuyTagView().setVisibility(View.VISIBLE);
                        getAvaliableBuyView().setVisibility(View.VISIBLE);
                        String avaliable = PbSTD.IntToString(avaliableValues[0]);
                        getAvaliableBuyTagView().setText("可买开<=");
                        getAvaliableBuyView().setText(avaliable);
                    }

                    if (avaliableValues[2] >= 0) {
                        getAvaliableSellTagView().setVisibility(View.VISIBLE);
                        getAvaliableSellView().setVisibility(View.VISIBLE);
                        String avaliable = PbSTD.IntToString(avaliableValues[2]);
                        getAvaliableSellTagView().setText("可卖开<=");
                        getAvaliableSellView().setText(avaliable);
                    }
                } else if (tradeManager.positionSides == 3) {
                    getAvaliableBuyTagView().setVisibility(View.VISIBLE);
                    getAvaliableBuyView().setVisibility(View.VISIBLE);
                    getAvaliableSellTagView().setVisibility(View.VISIBLE);
                    getAvaliableSellView().setVisibility(View.VISIBLE);
                    getAvaliableBuyTagView().setText("可买平");
                    getAvaliableBuyView().setText(PbSTD.IntToString(nCountBuy + nCountBuyToday));
                    getAvaliableSellTagView().setText("可卖平");
                    getAvaliableSellView().setText(PbSTD.IntToString(nCountSell + nCountSellToday));
                } else if (tradeManager.positionSides == 1 || tradeManager.positionSides == 13) {
                    getAvaliableBuyTagView().setVisibility(View.GONE);
                    getAvaliableBuyView().setVisibility(View.GONE);
                    getAvaliableSellTagView().setVisibility(View.VISIBLE);
                    getAvaliableSellView().setVisibility(View.VISIBLE);
                    getAvaliableSellTagView().setText("可卖平");
                    getAvaliableSellView().setText(PbSTD.IntToString(nCountSell + nCountSellToday));
                } else if (tradeManager.positionSides == 2 || tradeManager.positionSides == 14) {
                    getAvaliableBuyTagView().setVisibility(View.VISIBLE);
                    getAvaliableBuyView().setVisibility(View.VISIBLE);
                    getAvaliableSellTagView().setVisibility(View.GONE);
                    getAvaliableSellView().setVisibility(View.GONE);
                    getAvaliableBuyTagView().setText("可买平");
                    getAvaliableBuyView().setText(PbSTD.IntToString(nCountBuy + nCountBuyToday));
                }
            } else {
                // Unlocked, the labels follow orderTypeCode: 201 shows the open limits, 202 the
                // plain close totals and 203 the close-today totals, per side. Any other code
                // leaves the previous texts.
                if (tradeManager.orderTypeCode == 201) {
                    if (avaliableValues[0] >= 0) {
                        getAvaliableBuyTagView().setVisibility(View.VISIBLE);
                        getAvaliableBuyView().setVisibility(View.VISIBLE);
                        String avaliable = PbSTD.IntToString(avaliableValues[0]);
                        getAvaliableBuyTagView().setText("可买开<=");
                        getAvaliableBuyView().setText(avaliable);
                    }

                    if (avaliableValues[2] >= 0) {
                        getAvaliableSellTagView().setVisibility(View.VISIBLE);
                        getAvaliableSellView().setVisibility(View.VISIBLE);
                        String avaliable = PbSTD.IntToString(avaliableValues[2]);
                        getAvaliableSellTagView().setText("可卖开<=");
                        getAvaliableSellView().setText(avaliable);
                    }
                } else if (tradeManager.orderTypeCode == 202) {
                    getAvaliableBuyTagView().setVisibility(View.VISIBLE);
                    getAvaliableBuyView().setVisibility(View.VISIBLE);
                    getAvaliableSellTagView().setVisibility(View.VISIBLE);
                    getAvaliableSellView().setVisibility(View.VISIBLE);
                    getAvaliableBuyTagView().setText("可买平");
                    getAvaliableBuyView().setText(PbSTD.IntToString(nCountBuy));
                    getAvaliableSellTagView().setText("可卖平");
                    getAvaliableSellView().setText(PbSTD.IntToString(nCountSell));
                } else if (tradeManager.orderTypeCode == 203) {
                    getAvaliableBuyTagView().setVisibility(View.VISIBLE);
                    getAvaliableBuyView().setVisibility(View.VISIBLE);
                    getAvaliableSellTagView().setVisibility(View.VISIBLE);
                    getAvaliableSellView().setVisibility(View.VISIBLE);
                    getAvaliableBuyTagView().setText("可买平今");
                    getAvaliableBuyView().setText(PbSTD.IntToString(nCountBuyToday));
                    getAvaliableSellTagView().setText("可卖平今");
                    getAvaliableSellView().setText(PbSTD.IntToString(nCountSellToday));
                }
            }
        }
    }


    /**
     * Zeroes the first four request ids, so a non-null extraRequestIds needs at least four
     * entries. It then writes placeholder texts to both label sets without changing their
     * visibility.
     */
    public void resetAvaliable() {
        if (tradeManager.extraRequestIds != null) {
            tradeManager.extraRequestIds[0] = 0;
            tradeManager.extraRequestIds[1] = 0;
            tradeManager.extraRequestIds[2] = 0;
            tradeManager.extraRequestIds[3] = 0;
        }
        if (availBuyTagView == null) {
            availBuyTagView = findViewById(R.id.tv_avaliable_amount_to_buy_tag);
        }
        if (availBuyView == null) {
            availBuyView = findViewById(R.id.tv_avaliable_amount_to_buy);
        }
        if (availSellTagView == null) {
            availSellTagView = findViewById(R.id.tv_avaliable_amount_to_sell_tag);
        }

        if (availSellView == null) {
            availSellView = findViewById(R.id.tv_avaliable_amount_to_sell);
        }

        if (availBuy3KeysView == null) {
            availBuy3KeysView = findViewById(R.id.tv_avaliable_amount_to_buy_3keys);
        }

        if (availSell3KeysView == null) {
            availSell3KeysView = findViewById(R.id.tv_avaliable_amount_to_sell_3keys);
        }

        if (availOffset3KeysView == null) {
            availOffset3KeysView = findViewById(R.id.tv_avaliable_amount_to_offset_3keys);
        }

        String zli = getResources().getString(R.string.IDS_QH_NULL);
        availBuyTagView.setText("可买开<=");
        availSellTagView.setText("可卖开<=");
        availBuyView.setText(zli);
        availSellView.setText(zli);

        availSell3KeysView.setText("可卖开<=" + zli);
        availBuy3KeysView.setText("可买开<=" + zli);
        availOffset3KeysView.setText("可平  " + zli);
    }

    /**
     * Does nothing unless isSelected. Unlocked with a contract, it shows the name, sets up the
     * close-today radio and price inputs, and sets the quantity. Locked, or without a contract, it
     * only refreshes prices with islock. With a contract it then copies quote fields into the
     * header views.
     */
    public void updateContract(boolean isSelected, String defaultQuantity, boolean islock, PbTradeOrderCodePriceKeyBoard keyboard) {

        if (isSelected) {
            PbStockRecord currentStock = this.tradeManager.currentStock;
            if (currentStock == null) {
                if (islock == false) {
                    // A threshold of 100 keeps the suggestion list from opening for the name set
                    // right after. attachKeyboard lowers it to 1 on the next touch.
                    getContractNameView().setThreshold(100);
                    getContractNameView().setText("");
                }
            } else {
                if (islock == false) {
                    getContractNameView().setThreshold(100);
                    getContractNameView().setText(currentStock.ContractName);

                    String strTradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, currentStock.GroupFlag);
                    // Where close today is unavailable or the manager is locked, the radio is
                    // disabled and a stored 203 is moved to 202 through checkTransactionType.
                    if (PbTradeData.IsTradeMarketSupportPingJin(strTradeMarket) && !this.tradeManager.isLocked) {
                        getBuyRadio().setEnabled(true);
                    } else {
                        getBuyRadio().setEnabled(false);
                        if (this.tradeManager.orderTypeCode == 203) {
                            checkTransactionType(202);
                        }
                    }
                }
            }

            if (currentStock != null) {
                if (islock == false) {
                    // resetPriceInputs also calls refreshPrices(false), so the unlocked path
                    // redraws the buttons there.
                    resetPriceInputs(keyboard);
                    // defaultQuantity must not be null. An empty string falls back to the
                    // DefaultOrderCount_QH preference, which defaults to 1.
                    if (!defaultQuantity.isEmpty()) {
                        getQuantityEdit().setText(defaultQuantity);
                    } else {
                        int orderQuantity = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QH", 1);
                        getQuantityEdit().setText(String.valueOf(orderQuantity));
                    }

                    // Every unlocked contract change turns FOK off, hides its marker and passes
                    // the state to the keyboard.
                    this.tradeManager.isFokPrice = false;
                    setFokVisible(this.tradeManager.isFokPrice, keyboard);
                } else {
                    refreshPrices(islock);
                }
            } else {
                refreshPrices(islock);
            }

            if (currentStock != null) {
                // decimalDigits is taken from the contract only here, after the price refresh
                // above has already used the stored value.
                this.tradeManager.decimalDigits = currentStock.PriceDecimal;
                String strTvNewPriceText = PbViewTools.getStringByFieldID(currentStock, 5);//new price
                String strTvNewFloatText = PbViewTools.getStringByFieldID(currentStock, 32);//new float

                if (!this.getNewPriceView().getText().toString().equalsIgnoreCase(strTvNewPriceText)) {
                    this.getNewPriceView().setText(strTvNewPriceText);
                    // The price and change texts are replaced only when they differ. Both take the
                    // color given for field 5.
                    this.getNewPriceView().setTextColor(PbViewTools.getColorByFieldID(currentStock, 5));

                }

                if (!this.getNewFloatingView().getText().toString().equalsIgnoreCase(strTvNewFloatText)) {
                    this.getNewFloatingView().setText(strTvNewFloatText);
                    this.getNewFloatingView().setTextColor(PbViewTools.getColorByFieldID(currentStock, 5));
                }

                // Fields 72 and 60 fill the buy price and quantity, and 73 and 61 fill the sell
                // ones. They are written on every call.
                this.getBuyPriceView().setText(PbViewTools.getStringByFieldID(currentStock, 72));
                this.getBuyQuantityView().setText(PbViewTools.getStringByFieldID(currentStock, 60));

                this.getSellPriceView().setText(PbViewTools.getStringByFieldID(currentStock, 73));
                this.getSellQuantityView().setText(PbViewTools.getStringByFieldID(currentStock, 61));
            }
        }
    }

    public TextView getBuyPriceView() {
        if (buyPriceView == null) {
            buyPriceView = findViewById(R.id.tv_buy_price);
        }
        return buyPriceView;
    }

    public TextView getSellPriceView() {
        if (sellPriceView == null) {
            sellPriceView = findViewById(R.id.tv_sell_price);
        }
        return sellPriceView;
    }

    public TextView getBuyQuantityView() {
        if (buyQuantityView == null) {
            buyQuantityView = findViewById(R.id.tv_buy_quantity);
        }
        return buyQuantityView;
    }

    public TextView getSellQuantityView() {
        if (sellQuantityView == null) {
            sellQuantityView = findViewById(R.id.tv_sell_quantity);
        }
        return sellQuantityView;
    }

    public TextView getNewPriceView() {
        if (newPriceView == null) {
            newPriceView = findViewById(R.id.tv_new_price);
        }
        return newPriceView;
    }

    public TextView getNewFloatingView() {
        if (newFloatingView == null) {
            newFloatingView = findViewById(R.id.tv_new_floating);
        }
        return newFloatingView;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public RadioGroup getTransactionTypeGroup() {
        if (transactionTypeGroup == null) {
            transactionTypeGroup = findViewById(R.id.rg_transaction_type);
        }
        return transactionTypeGroup;
    }

    /**
     * Returns the close-today radio, looked up and cached on the first call.
     */
    public RadioButton getBuyRadio() {
        if (closeTodayRadio == null) {
            closeTodayRadio = findViewById(R.id.rb_close_pos_today);
        }
        return closeTodayRadio;
    }

    public ImageView getAddPriceView() {
        if (addPriceView == null) {
            addPriceView = findViewById(R.id.iv_add_price);
        }
        return addPriceView;
    }

    public ImageView getReducePriceView() {
        if (reducePriceView == null) {
            reducePriceView = findViewById(R.id.iv_reduce_price);
        }
        return reducePriceView;
    }

    public EditText getPriceEdit() {
        if (priceEdit == null) {
            priceEdit = findViewById(R.id.edit_price);
        }
        return priceEdit;
    }

    public ImageView getAddQuantityView() {
        if (addQuantityView == null) {
            addQuantityView = findViewById(R.id.iv_add_quantity);
        }
        return addQuantityView;
    }

    public ImageView getReduceQuantityButton() {
        if (reduceQuantityView == null) {
            reduceQuantityView = findViewById(R.id.iv_reduce_quantity);
        }
        return reduceQuantityView;
    }

    public EditText getQuantityEdit() {
        if (quantityEdit == null) {
            quantityEdit = findViewById(R.id.edit_quantity);
        }
        return quantityEdit;
    }

    public RelativeLayout getBuyButton() {
        if (buyButton == null) {
            buyButton = findViewById(R.id.rl_btn_buy);
        }
        return buyButton;
    }

    public RelativeLayout getSellButton() {
        if (sellButton == null) {
            sellButton = findViewById(R.id.rl_btn_sell);
        }
        return sellButton;
    }

    public RelativeLayout getCloseButton() {
        if (closeButton == null) {
            closeButton = findViewById(R.id.rl_btn_close);
        }
        return closeButton;
    }

    public ImageView getFokFakView() {
        if (fokFakView == null) {
            fokFakView = findViewById(R.id.iv_fok_fak_container);
        }
        return fokFakView;
    }

    /**
     * FAK and FOK share one image view. The setter called last decides its image, and hiding
     * through either one hides the marker for both.
     */
    public void setFakVisible(boolean visible, PbTradeOrderCodePriceKeyBoard keyboard) {
        if (visible) {
            getFokFakView().setImageResource(R.drawable.pb_order_fak);
            getFokFakView().setVisibility(View.VISIBLE);
        } else {
            getFokFakView().setVisibility(View.GONE);
        }

        if (keyboard != null) {
            keyboard.setFakSelected(visible);
        }
    }

    public void setFokVisible(boolean visible, PbTradeOrderCodePriceKeyBoard keyboard) {
        if (visible) {
            getFokFakView().setImageResource(R.drawable.pb_order_fok);
            getFokFakView().setVisibility(View.VISIBLE);
        } else {
            getFokFakView().setVisibility(View.GONE);
        }

        if (keyboard != null) {
            keyboard.setFokSelected(visible);
        }
    }

    /**
     * Changes only visibility. The image stays whichever one setFakVisible or setFokVisible chose
     * last.
     */
    public void setFokFakShown(boolean isLock) {
        if (isLock) {
            getFokFakView().setVisibility(View.GONE);
        } else {
            getFokFakView().setVisibility(View.VISIBLE);
        }
    }

    public TextView getEquityTagView() {
        if (equityTagView == null) {
            equityTagView = findViewById(R.id.tv_equity_tag);
        }
        return equityTagView;
    }

    public TextView getEquityView() {
        if (equityView == null) {
            equityView = findViewById(R.id.tv_equity);
        }
        return equityView;
    }

    public TextView getRiskRateTagView() {
        if (riskRateTagView == null) {
            riskRateTagView = findViewById(R.id.tv_risk_rate_tag);
        }
        return riskRateTagView;
    }

    public TextView getRiskRateView() {
        if (riskRateView == null) {
            riskRateView = findViewById(R.id.tv_risk_rate);
        }
        return riskRateView;
    }

    public TextView getAvaliableTagView() {
        if (avaliableTagView == null) {
            avaliableTagView = findViewById(R.id.tv_avaliable_tag);
        }
        return avaliableTagView;
    }

    /**
     * Builds the label and value arrays used by refreshZjValues, then appends field definitions to
     * zjRecords. They come from the trade data's list when it has entries, else from the
     * qh_money_wt config section, else from two built-in records. Without trade data nothing is
     * appended. zjRecords is not cleared here, so a repeated call appends the records again.
     */
    public void loadZjRecords() {
        infoLabels = new TextView[]{getEquityTagView(), getAvaliableTagView(), getRiskRateTagView()};
        infoValues = new TextView[]{getEquityView(), getAvaliableView(), getRiskRateView()};
            /*
             * 再查询本地配置文件中有无配置资金信息，加载本地配置文件的资金信息
             */
        PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (pbTradeData!=null) {

            if (pbTradeData.m_ZJDataList != null && pbTradeData.m_ZJDataList.size() > 0) {
                tradeManager.zjRecords.addAll(pbTradeData.m_ZJDataList);
                return;
            }
            PbIniFile gLangCfgFile = PbGlobalData.getInstance().getTradeCfgIni();
            // icount gives how many itemN keys to read, starting at item1. Entries with an empty
            // title are skipped. A titled entry without a value field is kept with its default
            // step values, and one without a backup field keeps only the first step.
            int len = gLangCfgFile.ReadInt("qh_money_wt", "icount", 0);
            for (int i = 0; i < len; i++) {
                String arg = String.format("item%d", i + 1);
                String str = gLangCfgFile.ReadString("qh_money_wt", arg, "");
                if (str.isEmpty() == false) {
                    String title = PbSTD.GetValue(str, 1, ',');
                    if (!title.isEmpty())//列表标题不为空
                    {
                        PbTradeZJRecord record = new PbTradeZJRecord();
                        record.mTitle = title;
                        {
                            String strValue = PbSTD.GetValue(str, 2, ',');//普通列取值字段
                            if (strValue.isEmpty()) {
                                pbTradeData.m_ZJDataList.add(record);
                                continue;
                            }
                            record.mStepVaules[0] = PbSTD.StringToInt(strValue);
                        }
                        {
                            String strValue = PbSTD.GetValue(str, 3, ',');//取值备份字段
                            if (strValue.isEmpty()) {
                                pbTradeData.m_ZJDataList.add(record);
                                continue;
                            }
                            record.mStepVaules[1] = PbSTD.StringToInt(strValue);
                        }
                        pbTradeData.m_ZJDataList.add(record);
                    }
                }
            }
            // Used only when the config produced no record. It then stores the two built-in
            // records in the trade data's list as well.
            if (pbTradeData.m_ZJDataList.size() <= 0) {
                String[] title = {"可用保证金", "风险度"};
                int[] vaule1 = {111, 345};
                int[] vaule2 = {0, 0};
                for (int i = 0; i < 2; i++) {
                    PbTradeZJRecord record = new PbTradeZJRecord();
                    record.mTitle = title[i];
                    record.mStepVaules[0] = vaule1[i];
                    record.mStepVaules[1] = vaule2[i];
                    pbTradeData.m_ZJDataList.add(record);
                }
            }
            tradeManager.zjRecords.addAll(pbTradeData.m_ZJDataList);
        }
    }

    private TextView getAvaliableView() {
        if (avaliableView == null) {
            avaliableView = findViewById(R.id.tv_avaliable);
        }
        return avaliableView;
    }

    /**
     * Fills the labels from the first row of moneyData. The record at position i is shown in label i,
     * and labels beyond the stored records keep their text. The last value is shown in full;
     * the others are cut to their integer part. A null moneyData leaves everything unchanged.
     */
    public void refreshZjValues() {

        if (tradeManager.moneyData!=null) {
            JSONArray array = (JSONArray) tradeManager.moneyData.get("data");
            if (array!=null) {
                // Only the first row of the data array is read, and an empty array changes
                // nothing.
                JSONObject row = null;
                if (array.size() > 0) {
                    row = (JSONObject) array.get(0);
                }
                if (row != null) {
                    for (int i = 0; i < infoLabels.length && i < tradeManager.zjRecords.size(); i++) {
                        PbTradeZJRecord record = tradeManager.zjRecords.get(i);
                        infoLabels[i].setText(record.mTitle + ":");
                        String strValue = PbTradeData.GetFieldValueStringWithBackup(record.mStepVaules[0], record.mStepVaules[1], row);
                        // An empty value shows "--". A missing value view ends the method, and
                        // later labels keep their text.
                        if (TextUtils.isEmpty(strValue) == false && infoValues[i] != null) {
                            if (i == infoValues.length - 1) {
                                infoValues[i].setText(strValue);
                            } else {
                                infoValues[i].setText(PbTradeDetailUtils.getIntegerPart(strValue));//去掉小数部分
                            }
                        } else {
                            if (infoValues[i] == null) {
                                return;
                            }
                            infoValues[i].setText("--");
                        }
                    }
                }
            } else {
                // When moneyData has no data array, the three value views are reset to "--".
                getEquityView().setText("--");
                getAvaliableView().setText("--");
                getRiskRateView().setText("--");
            }
        }
    }

    /**
     * orderMode and isChaoyi are reloaded from preferences before onPriceSelected and
     * refreshPrices, so both see the defaults. orderMode is used as an index into
     * REMAIN_LIMIT_NAMES, so the stored mode must be within that array.
     */
    public void resetPriceInputs(PbTradeOrderCodePriceKeyBoard pbTradeOrderCodePriceKeyboard) {
        getPriceEdit().setText("");
        tradeManager.orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        tradeManager.isChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
        tradeManager.onPriceSelected(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[tradeManager.orderMode], getPriceEdit(), pbTradeOrderCodePriceKeyboard, this);
        refreshPrices(false);
        // Without a contract, both inputs are emptied. Otherwise the quantity is set from the
        // DefaultOrderCount_QH preference, which defaults to 1.
        if (tradeManager.currentStock == null) {
            getQuantityEdit().setText("");
            getPriceEdit().setText("");
        } else {
            int defaultOrderCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QH", 1);
            getQuantityEdit().setText(String.valueOf(defaultOrderCount));
        }
    }

    /**
     * Unlike resetAll, it changes only the quote texts and the three button prices. Labels,
     * counts, buttons and manager state are left as they are.
     */
    public void clearPrices() {
        getNewPriceView().setText(getResources().getString(R.string.IDS_QH_NULL));
        getNewPriceView().setTextColor(context.getBaseContext().getResources().getColor(R.color.pb_color17));
        getNewFloatingView().setText(getResources().getString(R.string.IDS_QH_NULL));
        getNewFloatingView().setTextColor(context.getBaseContext().getResources().getColor(R.color.pb_color17));
        getBuyPriceView().setText(getResources().getString(R.string.IDS_QH_NULL));
        getBuyQuantityView().setText(getResources().getString(R.string.IDS_QH_NULL));

        getSellPriceView().setText(getResources().getString(R.string.IDS_QH_NULL));
        getSellQuantityView().setText(getResources().getString(R.string.IDS_QH_NULL));

        getBtnBuyPriceView().setText("----");
        getBtnSellPriceView().setText("----");
        getBtnClosePriceView().setText("----");
    }

    private TextView getBtnBuyPriceView() {
        if (buyPriceText == null) {
            buyPriceText = findViewById(R.id.tv_btn_buy_price);
        }
        return buyPriceText;
    }

    private TextView getBtnSellPriceView() {
        if (sellPriceText == null) {
            sellPriceText = findViewById(R.id.tv_btn_sell_price);
        }
        return sellPriceText;
    }

    private TextView getBtnClosePriceView() {
        if (closePriceText == null) {
            closePriceText = findViewById(R.id.tv_btn_close);
        }
        return closePriceText;
    }

    public ViewGroup getAccountNameContainer() {
        if (accountNameContainer == null) {
            accountNameContainer = (LinearLayout) findViewById(R.id.ll_account_name_container);
        }
        return accountNameContainer;
    }

    public View getBackButton() {
        if (backButton == null) {
            backButton = (ImageView) findViewById(R.id.iv_back);
        }
        return backButton;
    }

    public View getMenuButton() {
        if (menuButton == null) {
            menuButton = (ImageView) findViewById(R.id.iv_menu);
        }
        return menuButton;
    }

    public View getRefreshButton() {
        if (refreshButton == null) {
            refreshButton = (ImageView) findViewById(R.id.iv_refresh);
        }
        return refreshButton;
    }

    //set account name
    public void setAccountNameText(String accountNameText) {
        getAccountNameView().setText(accountNameText);
    }

    private TextView getAccountNameView() {
        if (accountNameView == null) {
            accountNameView = findViewById(R.id.tv_pb_trade_account_name);
        }
        return accountNameView;
    }

    public DrawerLayout getDrawerLayout() {
        if (drawerLayout == null) {
            drawerLayout = findViewById(R.id.drawer_layout);

        }
        return drawerLayout;
    }

    public View getTransDivider1() {
        if (transTypeDivider1 == null) {
            transTypeDivider1 = findViewById(R.id.transtype_div_1);
        }
        return transTypeDivider1;
    }

    public View getTransDivider2() {
        if (transTypeDivider2 == null) {
            transTypeDivider2 = findViewById(R.id.transtype_div_2);
        }
        return transTypeDivider2;
    }

    /**
     * Caps the suggestion list at five rows of the configured item height.
     */
    public void initContractSearch() {
        int desiredHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);
        getContractNameView().setMaxShowCount(5);
        getContractNameView().setItemHeight(desiredHeight);
    }

    /**
     * True when the price field holds any text, even text that is not a valid price.
     */
    public boolean hasPriceInput() {
        return getPriceEdit().getText().length()>0;
    }
}
