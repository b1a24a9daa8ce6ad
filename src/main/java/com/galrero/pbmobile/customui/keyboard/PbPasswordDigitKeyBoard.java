/*
 * Shows a numeric keypad popup for password fields. Its ten digit keys, delete and ABC pass clicks
 * to a caller-supplied listener, while its title bar closes the popup directly. It keeps a
 * reference to the target EditText and a snapshot of its text, which setInputText refreshes when
 * the keypad moves to another field.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;

public class PbPasswordDigitKeyBoard extends PopupWindow{
    public static final int DEFAULT_MODE = 1;

    private Context context;
    private View contentView;

    private View[] digitViews;
    private Button abcButton;
    private Button deleteButton;
    private RelativeLayout titleLayout;

    private StringBuffer inputBuffer;
    private View.OnClickListener clickListener;
    private EditText editText;

    public void setInputText(EditText editText) {
        inputBuffer.setLength(0);
        inputBuffer.append(editText.getText().toString());
        this.editText = editText;
    }

    public PbPasswordDigitKeyBoard(Context context,
                                View.OnClickListener listener, EditText editText) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_password_digit_keyboard, null);
        clickListener = listener;
        setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so the back key and outside touches also dismiss it.
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        inputBuffer = new StringBuffer();
        this.editText = editText;
        inputBuffer.append(this.editText.getText().toString());
        initViews();
    }

    protected void initViews() {
        digitViews = new View[10];
        // Each digit key is found by the id name btn_digit_i, for i from 0 to 9, in the app
        // package. The layout must define all ten, or findViewById returns null and the next call
        // throws.
        for (int i = 0; i < digitViews.length; i++) {
            String idFmt = "btn_digit_%d";
            String idStr = String.format(idFmt, i);
            int resId = context.getResources().getIdentifier(idStr, "id",
                    context.getPackageName());
            digitViews[i] = contentView.findViewById(resId);
            digitViews[i].setOnClickListener(clickListener);
        }

        deleteButton = (Button) contentView.findViewById(R.id.btn_digit_del);
        deleteButton.setOnClickListener(clickListener);

        titleLayout = (RelativeLayout) contentView.findViewById(R.id.rlayout_keyboard_title);
        // Tapping the title bar closes the keypad at once without going through the shared
        // listener, so the caller sees no click for it.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        abcButton = (Button) contentView.findViewById(R.id.btn_digit_ABC);
        abcButton.setOnClickListener(clickListener);

    }
}
