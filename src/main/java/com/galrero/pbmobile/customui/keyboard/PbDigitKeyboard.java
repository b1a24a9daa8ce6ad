/*
 * Shows a full-width popup digit keyboard for typing into an EditText. Every key, digits and
 * function keys alike, reports to one click listener supplied by the caller, which tells keys
 * apart by the clicked view; the keyboard only holds the views and the target field. A
 * StateChangedListener hears when the popup appears through showAtLocation and when it is
 * dismissed, each time with the current target field.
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

import com.galrero.pbmobile.R;

public class PbDigitKeyboard extends PopupWindow {

    /**
     * Receives true after the popup is shown and false when it is dismissed, along with the field
     * the keyboard is bound to at that moment.
     */
    public interface StateChangedListener {
        public void onStateChanged(boolean visible, EditText editText);
    }

    public static final int DEFAULT_MODE = 1;
    
    private StateChangedListener stateListener;

    private Context context;
    private View contentView;
    
    private View[] digitViews;
    private Button finishButton;
    private Button addButton;
    private Button deleteButton;
    private Button abcButton;
    private Button fxButton;
    private Button whButton;
    private Button thButton;
    private Button mhButton;
    private Button commaButton;
    private Button stopButton;
    private Button aideButton;
    private Button spaceButton;
    
    private StringBuffer inputBuffer;
    private View.OnClickListener clickListener;
    private EditText editText;

    /**
     * Rebinds the keyboard to another field, so one popup can serve several inputs; the buffer is
     * cleared first so the old field's text does not carry over. Call it before showing so the
     * state listener receives the new field.
     */
    public void setInputText(EditText editText) {
        inputBuffer.setLength(0);
        inputBuffer.append(editText.getText().toString());
        this.editText = editText;
    }
    
    public PbDigitKeyboard(Context context,
            View.OnClickListener listener, EditText editText) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_keyboard_digit_view, null);
        clickListener = listener;
        setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // Focusable with a non-null background, so touches outside the popup and the back key
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        inputBuffer = new StringBuffer();
        this.editText = editText;
        inputBuffer.append(this.editText.getText().toString());
        initViews();
    }
    
    protected void initViews() {
        // Digit keys are found by name rather than by R.id constants: index i builds digit_btn_i,
        // so 3 gives digit_btn_3, resolved through getIdentifier in the app package. The layout
        // must define all ten, or findViewById returns null and setting the listener throws.
        digitViews = new View[10];
        for (int i = 0; i < digitViews.length; i++) {
            String idFmt = "digit_btn_%d";
            String idStr = String.format(idFmt, i);
            int resId = context.getResources().getIdentifier(idStr, "id",
                    context.getPackageName());
            digitViews[i] = contentView.findViewById(resId);
            digitViews[i].setOnClickListener(clickListener);
        }
        finishButton = (Button) contentView.findViewById(R.id.digit_btn_finish);
        finishButton.setOnClickListener(clickListener);

        addButton = (Button) contentView.findViewById(R.id.digit_btn_add);
        addButton.setOnClickListener(clickListener);

        deleteButton = (Button) contentView.findViewById(R.id.digit_btn_delete);
        deleteButton.setOnClickListener(clickListener);

        abcButton = (Button) contentView.findViewById(R.id.digit_btn_abc);
        abcButton.setOnClickListener(clickListener);

        fxButton = (Button) contentView.findViewById(R.id.digit_btn_fx);
        fxButton.setOnClickListener(clickListener);

        whButton = (Button) contentView.findViewById(R.id.digit_btn_wh);
        whButton.setOnClickListener(clickListener);

        thButton = (Button) contentView.findViewById(R.id.digit_btn_th);
        thButton.setOnClickListener(clickListener);

        mhButton = (Button) contentView.findViewById(R.id.digit_btn_mh);
        mhButton.setOnClickListener(clickListener);

        commaButton = (Button) contentView.findViewById(R.id.digit_btn_comma);
        commaButton.setOnClickListener(clickListener);

        stopButton = (Button) contentView.findViewById(R.id.digit_btn_stop);
        stopButton.setOnClickListener(clickListener);

        aideButton = (Button) contentView.findViewById(R.id.digit_btn_aide);
        aideButton.setOnClickListener(clickListener);
        spaceButton = (Button) contentView.findViewById(R.id.digit_btn_Space);
        spaceButton.setOnClickListener(clickListener);
        // Reporting from the dismiss listener covers every way the popup closes; a later
        // setOnDismissListener call would replace this and stop the false notification.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if(stateListener!=null){
                    stateListener.onStateChanged(false,editText);
                }
            }
        });
    }

    /**
     * Shows and notifies only when not already showing, so a repeated call neither re-shows nor
     * sends a second true; the listener must be set beforehand to hear it.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if(!isShowing()){
            super.showAtLocation(parent, gravity, x, y);
            if(stateListener!=null){
                stateListener.onStateChanged(true,this.editText);

            }
        }
    }

    public void setStateChangedListener(StateChangedListener listener){
        this.stateListener = listener;
    }
}
