/*
 * Shows a full-width popup keypad for entering numeric codes into an EditText. It has ten digit
 * keys, several preset-digit keys, a delete area, a confirm key, an ABC key and a settings icon.
 * Every one of them passes clicks to the single listener given to the constructor, which tells
 * keys apart by view and edits the field. The popup itself only inflates the layout, wires the
 * listeners and keeps a text snapshot of the bound field.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class PbNewStockDigitKeyBoard extends PopupWindow {
    public static final int DEFAULT_MODE = 1;

    private Context context;
    private View contentView;

    private TextView digitViews[];

    private TextView abcView;

    private TextView button600;
    private TextView button601;
    private TextView button000;
    private TextView button002;
    private TextView button300;
    private TextView confirmView;
    private ImageView nextSettingIcon;

    private LinearLayout delLayout;

    private StringBuffer inputBuffer;
    private View.OnClickListener clickListener;
    private EditText editText;

    /**
     * Rebinds the keypad to a new field and replaces the snapshot with that field's current text,
     * clearing it first so nothing from the previous field remains.
     */
    public void setInputText(EditText editText) {
        inputBuffer.setLength(0);
        inputBuffer.append(editText.getText().toString());
        this.editText = editText;
    }

    public PbNewStockDigitKeyBoard(Context context,
                                   View.OnClickListener listener, EditText editText) {
        super(context);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_new_stock_digit_keyboard,
                null);
        clickListener = listener;
        setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background set, so outside touches and the back key close the popup.
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        inputBuffer = new StringBuffer();
        this.editText = editText;
        inputBuffer.append(this.editText.getText().toString());
        initViews();
    }

    protected void initViews() {
        digitViews = new TextView[10];

        // Each digit key is resolved by building the name btn_digit_i, so i = 7 gives btn_digit_7,
        // and looking it up in the app package. All ten ids must exist in this layout, or the
        // listener call fails on null.
        for (int i = 0; i < digitViews.length; i++) {
            String idFmt = "btn_digit_%d";
            String idStr = String.format(idFmt, i);
            int resId = context.getResources().getIdentifier(idStr, "id",
                    context.getPackageName());
            digitViews[i] = (TextView) contentView.findViewById(resId);
            digitViews[i].setOnClickListener(clickListener);
        }

        confirmView = (TextView) contentView.findViewById(R.id.btn_digit_confirm);
        button600  = (TextView) contentView.findViewById(R.id.btn_digit_600);
        button600.setOnClickListener(clickListener);
        button601 = (TextView) contentView.findViewById(R.id.btn_digit_601);
        button601.setOnClickListener(clickListener);
        button000 = (TextView) contentView.findViewById(R.id.btn_digit_000);
        button000.setOnClickListener(clickListener);
        // Delete is a LinearLayout rather than a TextView, so the view handed to the shared
        // listener is not always a TextView.
        delLayout = (LinearLayout) contentView.findViewById(R.id.btn_digit_del);
        delLayout.setOnClickListener(clickListener);
        button002 = (TextView) contentView.findViewById(R.id.btn_digit_002);
        button002.setOnClickListener(clickListener);
        button300 = (TextView) contentView.findViewById(R.id.btn_digit_300);
        button300.setOnClickListener(clickListener);
        // The settings icon also goes to the shared listener; this popup opens nothing on its own.
        nextSettingIcon = (ImageView) contentView.findViewById(R.id.pb_next_setting);
        nextSettingIcon.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
        abcView = (TextView) contentView.findViewById(R.id.btn_digit_ABC);
        abcView.setOnClickListener(clickListener);

    }
}
