/*
 * Shows a popup keypad for entering an order price. Digit keys, a decimal point, done, clear,
 * delete, four price-shortcut keys and FOK, FAK and next icons all report to one caller-supplied
 * click listener. The owner can also drive some keys through setters: selected state and
 * visibility for the FOK and FAK icons, and the enabled flag of the over-price key, which is kept
 * on the button and read back through isOverPriceEnabled. The constructor's flag decides whether
 * the FAK icon starts visible.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;

public class PbQQCodePriceKeyBoard extends PopupWindow {
    public static final int DEFAULT_MODE = 1;


    private Context context;
    private View contentView;

    private Button[] digitButtons;

    private Button pointButton;
    private Button wcButton;
    private Button counterPriceButton;
    private Button latestPriceButton;
    private Button orderPriceButton;
    private Button overPriceButton;
    private Button clearButton;
    private Button deleteButton;
    private ImageView fokIcon;
    private ImageView fakIcon;
    private ImageView nextIcon;
    private RelativeLayout upLayout;


    private StringBuffer inputBuffer;
    private View.OnClickListener clickListener;
    private EditText editText;
    private boolean showFak;

    /**
     * Reloads the text snapshot from the given field only; the bound field stays the one passed to
     * the constructor.
     */
    public void setInputText(EditText editText) {
        inputBuffer.setLength(0);
        inputBuffer.append(editText.getText().toString());
    }

    public PbQQCodePriceKeyBoard(Context context,
                                 boolean show,
                                 View.OnClickListener listener, EditText editText) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_xd_keyboard, null);
        clickListener = listener;
        showFak = show;
        setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        inputBuffer = new StringBuffer();
        this.editText = editText;
        inputBuffer.append(this.editText.getText().toString());
        initViews();
    }

    public void initViews() {
        digitButtons = new Button[10];
        // Digit keys are looked up as btn_price_0 to btn_price_9 by building each name, so i = 5
        // gives btn_price_5. The layout must have all ten, or the listener call throws on null.
        for (int i = 0; i < digitButtons.length; i++) {
            String idFmt = "btn_price_%d";
            String idStr = String.format(idFmt, i);
            int resId = context.getResources().getIdentifier(idStr, "id",
                    context.getPackageName());
            digitButtons[i] = (Button) contentView.findViewById(resId);
            digitButtons[i].setOnClickListener(clickListener);
        }

        pointButton = (Button) contentView.findViewById(R.id.btn_price_point);
        pointButton.setOnClickListener(clickListener);
        wcButton = (Button) contentView.findViewById(R.id.btn_price_wc);
        wcButton.setOnClickListener(clickListener);
        counterPriceButton = (Button) contentView.findViewById(R.id.btn_price_duishoujia);
        counterPriceButton.setOnClickListener(clickListener);
        latestPriceButton = (Button) contentView.findViewById(R.id.btn_price_zuixinjia);
        latestPriceButton.setOnClickListener(clickListener);
        orderPriceButton = (Button) contentView.findViewById(R.id.btn_price_guadanjia);
        orderPriceButton.setOnClickListener(clickListener);
        overPriceButton = (Button) contentView.findViewById(R.id.btn_price_chaojia);
        overPriceButton.setOnClickListener(clickListener);
        clearButton = (Button) contentView.findViewById(R.id.btn_price_clear);
        clearButton.setOnClickListener(clickListener);
        deleteButton = (Button) contentView.findViewById(R.id.btn_price_del);
        deleteButton.setOnClickListener(clickListener);
        fokIcon = (ImageView) contentView.findViewById(R.id.pb_key_fok);
        fokIcon.setOnClickListener(clickListener);
        fakIcon = (ImageView) contentView.findViewById(R.id.pb_key_fak);
        // INVISIBLE keeps the icon's space in the row, so hiding FAK here does not shift the other
        // icons. setFakVisible(false) uses GONE instead and lets the layout close the gap.
        if ( showFak) {
            fakIcon.setVisibility(View.VISIBLE);
        }
        else {
            fakIcon.setVisibility(View.INVISIBLE);
        }
        fakIcon.setOnClickListener(clickListener);
        nextIcon = (ImageView) contentView.findViewById(R.id.pb_key_price_sz_next);
        nextIcon.setOnClickListener(clickListener);
    }

    /**
     * Looks the panel up on each call and collapses it with GONE; nothing in this class shows it
     * again.
     */
    public void hideUpLayout() {
        this.upLayout = (RelativeLayout)contentView.findViewById(R.id.pb_qq_price_uplay);
        this.upLayout.setVisibility(View.GONE);
    }

    /**
     * Sets only the icon's selected state, which a state-list drawable can display; the click
     * listener is not notified.
     */
    public void setFokSelected(boolean selected) {
        this.fokIcon.setSelected(selected);
    }

    public void setFokVisible(boolean visible) {
        if (!visible) {
            this.fokIcon.setVisibility(View.GONE);
        }
        else {
            this.fokIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setFakVisible(boolean visible) {
        if (!visible) {
            this.fakIcon.setVisibility(View.GONE);
        }
        else {
            this.fakIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setFakSelected(boolean selected) {
        this.fakIcon.setSelected(selected);
    }

    /**
     * The button's enabled flag is the only record of this setting. A disabled button also gets no
     * clicks, so the listener sees no over-price taps while it is off.
     */
    public void setOverPriceEnabled(boolean enabled) {
        this.overPriceButton.setEnabled(enabled);
    }

    public boolean isOverPriceEnabled() {
        return this.overPriceButton.isEnabled();
    }
}
