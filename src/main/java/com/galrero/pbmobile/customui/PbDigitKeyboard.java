/*
 * Shows a digit keyboard as a full-width popup and passes each key press to the one click listener
 * supplied by the caller; the popup itself interprets no keys. The constructor inflates the
 * layout, configures the window and wires the buttons, so the editor passed to it must be
 * non-null. bindEditText moves the keyboard to another editor. The optional StateChangedListener
 * receives true with the bound editor when showAtLocation actually opens the popup, and false when
 * the popup is dismissed.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;

public class PbDigitKeyboard extends PopupWindow{

    private View contentView;
    private Context context;
    public static final int DEFAULT_FLAG = 1;
    private Button finishButton;
    private Button commaButton;
    private Button maHui;
    private Button abcButton;
    private Button fuhao;
    private Button huExchange;
    private Button shenExchange;
    private Button shouButton;
    private Button zhengButton;
    private Button minHui;
    private Button spareButton;
    private Button aideButton;
    private Button spaceButton;

    private EditText editText;
    /**
     * Starts as a copy of the bound editor's text. Binding a new editor resets it rather than
     * appending to it.
     */
    private StringBuffer textBuffer;

    /**
     * One listener is shared by every key, so callers tell keys apart by view id.
     */
    private View.OnClickListener clickListener;

    private View digitButtons[];

    public interface StateChangedListener {
        void onStateChanged(boolean state, EditText editor);
    }

    private StateChangedListener stateListener;

    /**
     * Replaces the buffer contents with the new editor's current text before switching, so later
     * state callbacks report this editor. Passing null throws before editText changes.
     */
    public void bindEditText(EditText editor)
    {
        textBuffer.setLength(0);
        textBuffer.append(editor.getText().toString());
        editText = editor;
    }

    public PbDigitKeyboard(Context context, View.OnClickListener listener, EditText editor) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_keyboard_digit_view, null);
        clickListener = listener;
        setContentView(contentView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // ARGB value with alpha 0xB0 over black, giving a translucent dark backdrop behind the
        // keys.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
        textBuffer = new StringBuffer();
        editText = editor;
        textBuffer.append(editText.getText().toString());
        initButtons();
    }

    protected void initButtons() {

        digitButtons = new View[10];
        // Ids are looked up by the names digit_btn_0 to digit_btn_9, so the layout must define all
        // ten. A missing name resolves to id 0, findViewById returns null, and setting the
        // listener throws.
        for ( int i = 0; i < 10; i++ ) {
            String key = String.format("digit_btn_%d", i);
            digitButtons[i] = contentView.findViewById(context.getResources().getIdentifier(key, "id", context.getPackageName()));
            digitButtons[i].setOnClickListener(clickListener);
        }

        finishButton = (Button) contentView.findViewById(R.id.digit_btn_finish);
        finishButton.setOnClickListener(clickListener);

        commaButton = (Button) contentView.findViewById(R.id.digit_btn_add);
        commaButton.setOnClickListener(clickListener);

        maHui = (Button) contentView.findViewById(R.id.digit_btn_delete);
        maHui.setOnClickListener(clickListener);

        abcButton = (Button) contentView.findViewById(R.id.digit_btn_abc);
        abcButton.setOnClickListener(clickListener);

        fuhao = (Button) contentView.findViewById(R.id.digit_btn_fx);
        fuhao.setOnClickListener(clickListener);

        huExchange = (Button) contentView.findViewById(R.id.digit_btn_wh);
        huExchange.setOnClickListener(clickListener);

        shenExchange = (Button) contentView.findViewById(R.id.digit_btn_th);
        shenExchange.setOnClickListener(clickListener);

        shouButton = (Button) contentView.findViewById(R.id.digit_btn_mh);
        shouButton.setOnClickListener(clickListener);

        zhengButton = (Button) contentView.findViewById(R.id.digit_btn_comma);
        zhengButton.setOnClickListener(clickListener);

        minHui = (Button) contentView.findViewById(R.id.digit_btn_stop);
        minHui.setOnClickListener(clickListener);

        aideButton = (Button) contentView.findViewById(R.id.digit_btn_aide);
        aideButton.setOnClickListener(clickListener);

        spaceButton = (Button) contentView.findViewById(R.id.digit_btn_Space);
        spaceButton.setOnClickListener(clickListener);

        // Registered here so that every way the popup can close reports false, along with
        // whichever editor is bound at that moment.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (stateListener != null) {
                    stateListener.onStateChanged(false, editText);
                }
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Without this guard, a second call while the popup is open would show the window again
        // and send a duplicate true notification.
        if (!isShowing()) {
            super.showAtLocation(parent, gravity, x, y);
            if (stateListener != null) {
                stateListener.onStateChanged(true, editText);
            }
        }
    }

    public void setStateChangedListener(StateChangedListener listener) {
        stateListener = listener;
    }
}
