/*
 * Builds a pop-up keypad for entering a price. It has ten digit keys, a decimal point, done, four
 * price-choice buttons, clear and delete, plus FOK, FAK and next icons, and every one is sent to
 * the caller's click listener. The caller drives the rest through setters that select or show the
 * FOK and FAK icons, enable the over-price button and hide the upper price panel. The typed text
 * is mirrored in a buffer, loaded from an EditText at construction and by setInputText.
 */
package com.galrero.pbmobile.trade;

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
    public final static int DEFAULT_TYPE = 1;

    private View contentView;
    private Context context;
    private StringBuffer inputBuffer;
    private EditText editText;

    private Button pointButton;
    private Button wcButton;
    private Button oppositePriceButton;
    private Button latestPriceButton;
    private Button pendingPriceButton;
    private Button overPriceButton;
    private Button delButton;
    private Button clearButton;
    private Button[] priceButtons;
    private View.OnClickListener clickListener;
    private RelativeLayout priceUpLayout;
    /**
     * Read only while building the keys, to choose the FAK icon's first visibility.
     */
    private boolean showFak;

    private ImageView fokImage;
    private ImageView fakImage;
    private ImageView nextImage;

    /**
     * Reloads the buffer from ed after clearing it; the editText field keeps the field given to
     * the constructor.
     */
    public void setInputText(EditText ed) {
        inputBuffer.setLength(0);
        inputBuffer.append(ed.getText().toString());
    }

    /**
     * ed must be non-null, since its text is read at once. showFak is set before initButtons,
     * which reads it.
     */
    public PbQQCodePriceKeyBoard(Context context, boolean isShowFak, View.OnClickListener listener, EditText ed) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_xd_keyboard, null);
        clickListener = listener;
        showFak = isShowFak;
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // init
        inputBuffer = new StringBuffer();
        editText = ed;
        inputBuffer.append(editText.getText().toString());
        initButtons();
    }

    protected void initButtons() {
        priceButtons = new Button[10];
        for (int i = 0; i < 10; i++) {
            // Yields btn_price_0 to btn_price_9. The layout must define each, or the lookup
            // returns null and setOnClickListener throws.
            String buttonName = String.format("btn_price_%d", i);
            priceButtons[i] = (Button) contentView.findViewById(context.getResources().getIdentifier(buttonName, "id", context.getPackageName()));
            priceButtons[i].setOnClickListener(clickListener);
        }
        pointButton = (Button) contentView.findViewById(R.id.btn_price_point);
        pointButton.setOnClickListener(clickListener);
        wcButton = (Button) contentView.findViewById(R.id.btn_price_wc);
        wcButton.setOnClickListener(clickListener);
        oppositePriceButton = (Button) contentView.findViewById(R.id.btn_price_duishoujia);
        oppositePriceButton.setOnClickListener(clickListener);
        latestPriceButton = (Button) contentView.findViewById(R.id.btn_price_zuixinjia);
        latestPriceButton.setOnClickListener(clickListener);
        pendingPriceButton = (Button) contentView.findViewById(R.id.btn_price_guadanjia);
        pendingPriceButton.setOnClickListener(clickListener);

        overPriceButton = (Button) contentView.findViewById(R.id.btn_price_chaojia);
        overPriceButton.setOnClickListener(clickListener);

        clearButton = (Button) contentView.findViewById(R.id.btn_price_clear);
        clearButton.setOnClickListener(clickListener);
        delButton = (Button) contentView.findViewById(R.id.btn_price_del);
        delButton.setOnClickListener(clickListener);

        fokImage = (ImageView) contentView.findViewById(R.id.pb_key_fok);
        fokImage.setOnClickListener(clickListener);

        fakImage = (ImageView) contentView.findViewById(R.id.pb_key_fak);
        // Hidden as INVISIBLE, which keeps its space in the layout, whereas setFakVisible(false)
        // uses GONE and lets the neighbours close up.
        if (showFak) {
            fakImage.setVisibility(View.VISIBLE);
        } else {
            fakImage.setVisibility(View.INVISIBLE);
        }
        fakImage.setOnClickListener(clickListener);

        nextImage = (ImageView) contentView.findViewById(R.id.pb_key_price_sz_next);
        nextImage.setOnClickListener(clickListener);
    }

    /**
     * Looks the panel up on each call and sets it GONE; nothing in this class shows it again.
     */
    public void hidePriceUplay() {
        priceUpLayout = (RelativeLayout) contentView.findViewById(R.id.pb_qq_price_uplay);
        priceUpLayout.setVisibility(View.GONE);
    }

    public void setFokSelected(boolean isSelected) {
        fokImage.setSelected(isSelected);
    }

    public void setFokVisible(boolean isVisible){
        if (!isVisible){
            fokImage.setVisibility(View.GONE);
        }else {
            fokImage.setVisibility(View.VISIBLE);
        }
    }
    public void setFakVisible(boolean isVisible){
        if (!isVisible){
            fakImage.setVisibility(View.GONE);
        }else {
            fakImage.setVisibility(View.VISIBLE);
        }
    }

    public void setFakSelected(boolean isSelected) {
        fakImage.setSelected(isSelected);
    }

    /**
     * A disabled button sends no clicks to the listener. The button's own enabled flag is the only
     * record of this, and isOverPriceEnabled reads it back.
     */
    public void setOverPriceEnabled(boolean is) {
        overPriceButton.setEnabled(is);
    }
    public boolean isOverPriceEnabled() {
        return overPriceButton.isEnabled();
    }
}
