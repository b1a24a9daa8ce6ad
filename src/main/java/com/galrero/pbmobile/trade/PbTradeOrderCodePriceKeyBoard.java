/*
 * Builds a bottom popup price keyboard in which every key, including the digits, point, delete,
 * done, the price-type shortcuts, plus/minus, FOK/FAK and settings, is routed to one external
 * click listener. Besides the keypad, it owns a list of quote prices shown in a ListView that can
 * replace the keypad. inputMode selects keypad or list, but the views change only when
 * refreshViews or setListVisible is called. The caller does the input logic; this class holds view
 * state and exposes the views.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbTradeKeyboardShijiaAdapter;

import java.util.ArrayList;

public class PbTradeOrderCodePriceKeyBoard extends PopupWindow {

    /**
     * The two mode values are only compared with each other and have no further meaning in this
     * class.
     */
    public static final int KEYBOARD_MODE = 110;
    public static final int LIST_MODE = 111;

    private Context context;
    private EditText inputField;

    private TextView[] digitButtons;
    private TextView pointButton;
    private TextView completeButton;
    private TextView counterpartyPriceButton;
    private TextView latestPriceButton;
    private TextView restingPriceButton;
    private TextView chasePriceButton;

    private LinearLayout deleteLayout;
    private TextView marketPriceButton;
    private TextView limitPriceButton;
    private TextView keyLabel;
    private TextView plusButton;
    private TextView minusButton;

    private ImageView fokToggle;
    private ImageView fakToggle;
    private ImageView settingButton;

    private View rootView;
    private LinearLayout keyboardLayout;

    private View.OnClickListener keyListener;
    /**
     * Seeded with the EditText's text in the constructor and in resetInput.
     */
    private StringBuffer inputBuffer;
    /**
     * The same list instance is handed to quoteAdapter, so it is changed in place and the adapter
     * notified, never replaced; getPriceList returns this live list.
     */
    private ArrayList<String> priceList;
    public PbTradeKeyboardShijiaAdapter quoteAdapter;
    private AdapterView.OnItemClickListener itemClickListener;

    private ListView listView;
    private int inputMode = KEYBOARD_MODE;

    public PbTradeOrderCodePriceKeyBoard(Context context, boolean showFokFak,
                                         View.OnClickListener keyListener, EditText editText,
                                         boolean showQuote,
                                         ArrayList<String> quotatePrices) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pb_jg_price_keyboard, null);

        // The list must exist before initViews passes it to the adapter.
        if (priceList == null) {
            priceList = new ArrayList<>();
        }

        // The caller's elements are copied into the keyboard's own list, so later changes to the
        // caller's list have no effect.
        if (quotatePrices != null && !quotatePrices.isEmpty()) {
            priceList.addAll(quotatePrices);
        }

        this.keyListener = keyListener;
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // A non-null background is set together with setFocusable(true) so the popup takes focus
        // and can be dismissed by touches outside it.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        inputBuffer = new StringBuffer();
        this.inputField = editText;
        inputBuffer.append(this.inputField.getText().toString());
        initViews();
    }

    /**
     * Reseeds the buffer from the given field and returns to keypad mode; inputField still refers
     * to the constructor's EditText.
     */
    public void resetInput(EditText editText) {
        inputBuffer.setLength(0);
        inputBuffer.append(editText.getText().toString());
        inputMode = KEYBOARD_MODE;
    }

    protected void initViews() {
        digitButtons = new TextView[10];
        for (int i = 0; i < 10; i++) {
            String keyReference = String.format("btn_price_%d", i);
            // IDs are found by name, btn_price_0 to btn_price_9, so the layout must define all ten
            // or findViewById returns null and the listener call throws.
            digitButtons[i] = (TextView) rootView.findViewById(context.getResources().getIdentifier(keyReference, "id", context.getPackageName()));
            digitButtons[i].setOnClickListener(keyListener);
        }

        pointButton = (TextView) rootView.findViewById(R.id.btn_price_point);
        pointButton.setOnClickListener(keyListener);

        completeButton = (TextView) rootView.findViewById(R.id.btn_price_wc);
        completeButton.setOnClickListener(keyListener);

        counterpartyPriceButton = (TextView) rootView.findViewById(R.id.btn_price_duishoujia);
        counterpartyPriceButton.setOnClickListener(keyListener);

        latestPriceButton = (TextView) rootView.findViewById(R.id.btn_price_zuixinjia);
        latestPriceButton.setOnClickListener(keyListener);

        restingPriceButton = (TextView) rootView.findViewById(R.id.btn_price_guadanjia);
        restingPriceButton.setOnClickListener(keyListener);

        chasePriceButton = (TextView) rootView.findViewById(R.id.btn_price_chaojia);
        chasePriceButton.setOnClickListener(keyListener);

        limitPriceButton = (TextView) rootView.findViewById(R.id.pb_key_xj);
        // keyLabel is only shown or hidden; it gets no click listener.
        keyLabel = (TextView) rootView.findViewById(R.id.pb_key);
        marketPriceButton = (TextView) rootView.findViewById(R.id.pb_key_sj);
        marketPriceButton.setOnClickListener(keyListener);

        deleteLayout = (LinearLayout) rootView.findViewById(R.id.btn_price_del);
        deleteLayout.setOnClickListener(keyListener);

        keyboardLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout);
        listView = (ListView) rootView.findViewById(R.id.listview);

        // Built on the shared priceList, so updatePriceList only needs to notify it.
        quoteAdapter = new PbTradeKeyboardShijiaAdapter(context, priceList);
        listView.setAdapter(quoteAdapter);

        plusButton = (TextView) rootView.findViewById(R.id.btn_price_jia);
        plusButton.setOnClickListener(keyListener);

        minusButton = (TextView) rootView.findViewById(R.id.btn_price_jian);
        minusButton.setOnClickListener(keyListener);

        fokToggle = (ImageView) rootView.findViewById(R.id.pb_key_fok);
        fokToggle.setOnClickListener(keyListener);

        fakToggle = (ImageView) rootView.findViewById(R.id.pb_key_fak);
        fakToggle.setOnClickListener(keyListener);

        // When prices exist at construction, the limit tab starts highlighted, as in
        // highlightPriceTabs, but the market tab and list visibility are left alone.
        if (priceList.size() > 0) {
            Drawable drawable = context.getResources().getDrawable(
                    R.drawable.pb_hq_blue_gdt_short);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            limitPriceButton.setCompoundDrawables(null, null, null, drawable);
            limitPriceButton.setTextColor(context.getResources().getColorStateList(
                    R.color.pb_color1));
            limitPriceButton.setGravity(Gravity.CENTER);
        }
        limitPriceButton.setOnClickListener(keyListener);

        settingButton = (ImageView) rootView.findViewById(R.id.pb_price_next_setting);
        settingButton.setOnClickListener(keyListener);
    }

    /**
     * Applies inputMode to the views and hides the limit, market and label tabs while the price
     * list is empty.
     */
    public void refreshViews() {
        if(inputMode == LIST_MODE){
            setListVisible(true);
        }else{
            setListVisible(false);
        }

        if(priceList.size() <= 0){
            limitPriceButton.setVisibility(View.GONE);
            marketPriceButton.setVisibility(View.GONE);
            keyLabel.setVisibility(View.GONE);
        }else{
            limitPriceButton.setVisibility(View.VISIBLE);
            marketPriceButton.setVisibility(View.VISIBLE);
            keyLabel.setVisibility(View.VISIBLE);
        }
    }

    public void setInputMode(int model) {
        inputMode = model;
    }

    public int getInputMode(){
        return inputMode;
    }

    public ArrayList<String> getPriceList(){
        return priceList;
    }

    /**
     * Accepts a valid row or -1, which clears the selection; anything else is ignored, so with 3
     * prices an index of 3 changes nothing.
     */
    public void selectPriceItem(int index) {
        if (quoteAdapter != null) {
            if (index >= 0 && index < priceList.size()) {
                quoteAdapter.setSelectedIndex(index);
                quoteAdapter.notifyDataSetChanged();
            } else if (index == -1) {
                quoteAdapter.setSelectedIndex(index);
                quoteAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        // Only the first listener is installed; later calls are ignored, even with a different
        // listener.
        if (this.itemClickListener == null) {
            this.itemClickListener = itemClickListener;
            listView.setOnItemClickListener(this.itemClickListener);
        }
    }

    public void updatePriceList(ArrayList<String> quotatePrices) {
        // Null keeps the current prices, while an empty list clears them.
        if (quotatePrices != null) {
            priceList.clear();
            priceList.addAll(quotatePrices);
        }
        // Notifies when prices remain or a new list was given, so clearing to empty still
        // refreshes; a null argument with no prices does nothing.
        if (priceList.size() > 0 || quotatePrices != null) {
            if (quoteAdapter != null) {
                quoteAdapter.notifyDataSetChanged();
            }
        }
    }

    public ListView getListView(){
        return listView;
    }

    public TextView getLimitPriceButton(){
        return limitPriceButton;
    }

    public TextView getMarketPriceButton(){
        return marketPriceButton;
    }

    /**
     * The keypad and the list are mutually exclusive; exactly one is visible after each call.
     */
    public void setListVisible(boolean bFlag) {
        if (bFlag) {
            keyboardLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            keyboardLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights the limit tab, resets the market tab and shows the keypad, but inputMode is not
     * changed, so a later refreshViews in LIST_MODE shows the list again.
     */
    public void highlightPriceTabs() {
        Drawable drawable = context.getResources().getDrawable(
                R.drawable.pb_hq_blue_gdt_short);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        limitPriceButton.setCompoundDrawables(null, null, null, drawable);
        limitPriceButton.setTextColor(context.getResources().getColorStateList(
                R.color.pb_color1));
        limitPriceButton.setGravity(Gravity.CENTER);

        marketPriceButton.setCompoundDrawables(null, null, null, null);
        marketPriceButton.setTextColor(context.getResources().getColorStateList(
                R.color.pb_color18));
        marketPriceButton.setGravity(Gravity.CENTER);

        setListVisible(false);
    }

    public void setFokSelected(boolean select) {
        fokToggle.setSelected(select);
    }

    public void setFakSelected(boolean select) {
        fakToggle.setSelected(select);
    }

    public void setChaseEnabled(boolean enable) {
        chasePriceButton.setEnabled(enable);
    }

    public boolean isChaseEnabled(){
        return chasePriceButton.isEnabled();
    }

    /**
     * FOK and FAK are always enabled or disabled together, both for clicks and for their enabled
     * state.
     */
    public void setFokFakEnabled(boolean enable) {
        if (enable) {
            fokToggle.setClickable(true);
            fokToggle.setEnabled(true);
            fakToggle.setClickable(true);
            fakToggle.setEnabled(true);
        } else {
            fokToggle.setClickable(false);
            fokToggle.setEnabled(false);
            fakToggle.setClickable(false);
            fakToggle.setEnabled(false);
        }
    }
}
