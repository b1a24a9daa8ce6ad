/*
 * Builds and shows a confirmation dialog from one inflated layout whose rows start hidden: title,
 * messages, two input boxes, a checkbox, an order block, two extra detail panels, a countdown
 * notice, a scrolling detail area and two buttons. The caller constructs the object, calls build()
 * to inflate the views and create the Dialog, chains setters, then calls show(). Each setter
 * writes text into its views at once and raises a matching boolean flag. setLayout(), run inside
 * show(), turns those flags into VISIBLE or GONE. reset() lowers a set of the flags and hides the
 * buttons so one instance can be filled and shown again.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

/**
 * 自定义 AlertDialog.
 */
public class PbAlertDialog {
    /**
     * Context from the constructor; used to inflate the layout, to create the Dialog, and in
     * show() to check whether an Activity is finishing.
     */
    private Context context;
    /**
     * Stays null until build() runs. setCancelable and setCanceledOnTouchOutside use it without a
     * check, so they throw if called first. isShowing, dismiss and setOnDismissListener check for
     * null instead.
     */
    private Dialog dialog;
    /**
     * Root of the inflated view; build() gives it 85% of the screen width.
     */
    private LinearLayout bgLayout;
    /**
     * Default display, read once in the constructor; only its width is used, when build() sizes
     * bgLayout.
     */
    private Display display;

    /**
     * Label and value views for the main order block, for the two extra panels (names ending in Fs
     * and Fs2), and for the margin, cancel and countdown rows. All are looked up and hidden in
     * build(), so none can be used before it.
     */
    private TextView titleText, messageText, message1Text, optionNameText, optionNameValueText, optionCodeText, optionCodeValueText, entrustPriceText,
            entrustPriceValueText, entrustQtyText, entrustQtyValueText, optionNameValueFs, optionCodeFs, optionCodeValueFs, entrustPriceFs, entrustPriceValueFs, entrustQtyFs,
            entrustQtyValueFs, optionNameValueFs2, optionCodeFs2, optionCodeValueFs2, entrustPriceFs2, entrustPriceValueFs2, entrustQtyFs2, entrustQtyValueFs2, cancelText, marginText,
            marginValueText, marginFs, marginValueFs, marginFs2, marginValueFs2, timeReminderText;
    private TextView optionNameFs;
    private TextView optionNameFs2;
    private TextView tradeTypeFs;
    private TextView tradeTypeValueFs;
    private TextView tradeTypeText;
    private TextView tradeTypeValueText;
    private TextView tradeTypeFs2;
    private TextView tradeTypeValueFs2;
    /**
     * Text is read back through getEditText and getEditText2, which work whether or not the box
     * was made visible.
     */
    private EditText numEdit, numEdit2;
    /**
     * Both start GONE. setLayout only ever makes them VISIBLE, and reset hides them again.
     */
    private Button negativeButton, positiveButton;
    /**
     * buttonDivider is shown only when both buttons are set. The two separator lines follow the
     * show flags of the two extra panels.
     */
    private ImageView buttonDivider, separatorLine, separatorLine2;
    private LinearLayout layoutFs, layoutFs2;
    private TextView detailText;


    /**
     * One flag per optional area. A setter sets it true and only setLayout reads it. It stays true
     * until reset() clears it, so a row filled once stays visible on every later show().
     */
    private boolean titleSet = false, messageSet = false, message1Set = false, numEditShown = false, numEdit2Shown = false, optionSet = false, marginSet = false, tradeTypeSet = false,
            cancelSet = false, positiveSet = false, negativeSet = false, fsLayoutShown = false, fsLayout2Shown = false, fsSet = false, fs2Set = false, marginFsSet = false, tradeTypeFsSet =
            false, tradeTypeFs2Set = false, timeReminderShown = false, checkSet = false;

    /**
     * Hidden until setCheckBox runs. Its checked state can be read at any time through isChecked.
     */
    private CheckBox notifyCheckBox;

    /**
     * Read each time the negative button is clicked, not when the listener is attached, so a
     * change made after setNegativeButton still takes effect.
     */
    private boolean keepOpenOnNegative = false;
    /**
     * Container for detailText; its visibility alone decides whether the detail text is seen.
     */
    private ScrollView detailScroll;
    private boolean detailShown = false;

    /**
     * Only stores the context and reads the display; no views exist yet. build() must follow
     * before any method other than isShowing, dismiss and setOnDismissListener.
     */
    public PbAlertDialog(Context context) {
        this.context = context;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }


    /**
     * 创建&初始化控件.
     *
     * @return 自定义布局.
     */
    public PbAlertDialog build() {

        //获取布局、标题、内容.
        View view = LayoutInflater.from(context).inflate(R.layout.pb_view_alertdialog, null);
        // Every lookup below is made against this newly inflated view, so the ids must exist in
        // that layout or the next setVisibility call throws.
        bgLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);

        titleText = (TextView) view.findViewById(R.id.txt_title);
        // Each view is hidden right after lookup, so an area appears only after its setter raises
        // the flag and setLayout runs.
        titleText.setVisibility(View.GONE);

        messageText = (TextView) view.findViewById(R.id.txt_msg);
        messageText.setVisibility(View.GONE);

        message1Text = (TextView) view.findViewById(R.id.txt_msg1);
        message1Text.setVisibility(View.GONE);

        numEdit = (EditText) view.findViewById(R.id.edit_num);
        numEdit2 = (EditText) view.findViewById(R.id.edit_num2);
        numEdit2.setVisibility(View.GONE);

        numEdit.setVisibility(View.GONE);

        notifyCheckBox = (CheckBox) view.findViewById(R.id.check_notify);
        notifyCheckBox.setVisibility(View.GONE);

        optionNameText = (TextView) view.findViewById(R.id.txt_optionname);
        optionNameText.setVisibility(View.GONE);

        optionNameValueText = (TextView) view.findViewById(R.id.txt_optionnamevalue);
        optionNameValueText.setVisibility(View.GONE);

        optionCodeText = (TextView) view.findViewById(R.id.txt_optioncode);
        optionCodeText.setVisibility(View.GONE);

        optionCodeValueText = (TextView) view.findViewById(R.id.txt_optioncodevalue);
        optionCodeValueText.setVisibility(View.GONE);

        entrustPriceText = (TextView) view.findViewById(R.id.txt_wtjg);
        entrustPriceText.setVisibility(View.GONE);

        entrustPriceValueText = (TextView) view.findViewById(R.id.txt_wtjgvalue);
        entrustPriceValueText.setVisibility(View.GONE);

        entrustQtyText = (TextView) view.findViewById(R.id.txt_wtsl);
        entrustQtyText.setVisibility(View.GONE);

        entrustQtyValueText = (TextView) view.findViewById(R.id.txt_wtslvalue);
        entrustQtyValueText.setVisibility(View.GONE);

        marginText = (TextView) view.findViewById(R.id.txt_bzj);
        marginText.setVisibility(View.GONE);

        marginValueText = (TextView) view.findViewById(R.id.txt_bzjvalue);
        marginValueText.setVisibility(View.GONE);

        tradeTypeText = (TextView) view.findViewById(R.id.txt_jylx);
        tradeTypeText.setVisibility(View.GONE);

        tradeTypeValueText = (TextView) view.findViewById(R.id.txt_jylxvalue);
        tradeTypeValueText.setVisibility(View.GONE);

        cancelText = (TextView) view.findViewById(R.id.txt_cancel);
        cancelText.setVisibility(View.GONE);

        layoutFs = (LinearLayout) view.findViewById(R.id.layout_kjfs);
        layoutFs.setVisibility(View.GONE);

        separatorLine = (ImageView) view.findViewById(R.id.sep_line);
        separatorLine.setVisibility(View.GONE);

        optionNameFs = (TextView) view.findViewById(R.id.txt_optionname_fs);
        optionNameFs.setVisibility(View.GONE);

        optionNameValueFs = (TextView) view.findViewById(R.id.txt_optionnamevalue_fs);
        optionNameValueFs.setVisibility(View.GONE);

        optionCodeFs = (TextView) view.findViewById(R.id.txt_optioncode_fs);
        optionCodeFs.setVisibility(View.GONE);

        optionCodeValueFs = (TextView) view.findViewById(R.id.txt_optioncodevalue_fs);
        optionCodeValueFs.setVisibility(View.GONE);

        entrustPriceFs = (TextView) view.findViewById(R.id.txt_wtjg_fs);
        entrustPriceFs.setVisibility(View.GONE);

        entrustPriceValueFs = (TextView) view.findViewById(R.id.txt_wtjgvalue_fs);
        entrustPriceValueFs.setVisibility(View.GONE);

        entrustQtyFs = (TextView) view.findViewById(R.id.txt_wtsl_fs);
        entrustQtyFs.setVisibility(View.GONE);

        entrustQtyValueFs = (TextView) view.findViewById(R.id.txt_wtslvalue_fs);
        entrustQtyValueFs.setVisibility(View.GONE);

        marginFs = (TextView) view.findViewById(R.id.txt_bzj_fs);
        marginFs.setVisibility(View.GONE);

        marginValueFs = (TextView) view.findViewById(R.id.txt_bzjvalue_fs);
        marginValueFs.setVisibility(View.GONE);

        tradeTypeFs = (TextView) view.findViewById(R.id.txt_jylx_fs);
        tradeTypeFs.setVisibility(View.GONE);

        tradeTypeValueFs = (TextView) view.findViewById(R.id.txt_jylxvalue_fs);
        tradeTypeValueFs.setVisibility(View.GONE);

        layoutFs2 = (LinearLayout) view.findViewById(R.id.layout_kjfs2);
        layoutFs2.setVisibility(View.GONE);

        separatorLine2 = (ImageView) view.findViewById(R.id.sep_line2);
        separatorLine2.setVisibility(View.GONE);

        optionNameFs2 = (TextView) view.findViewById(R.id.txt_optionname_fs2);
        optionNameFs2.setVisibility(View.GONE);

        optionNameValueFs2 = (TextView) view.findViewById(R.id.txt_optionnamevalue_fs2);
        optionNameValueFs2.setVisibility(View.GONE);

        optionCodeFs2 = (TextView) view.findViewById(R.id.txt_optioncode_fs2);
        optionCodeFs2.setVisibility(View.GONE);

        optionCodeValueFs2 = (TextView) view.findViewById(R.id.txt_optioncodevalue_fs2);
        optionCodeValueFs2.setVisibility(View.GONE);

        entrustPriceFs2 = (TextView) view.findViewById(R.id.txt_wtjg_fs2);
        entrustPriceFs2.setVisibility(View.GONE);

        entrustPriceValueFs2 = (TextView) view.findViewById(R.id.txt_wtjgvalue_fs2);
        entrustPriceValueFs2.setVisibility(View.GONE);

        entrustQtyFs2 = (TextView) view.findViewById(R.id.txt_wtsl_fs2);
        entrustQtyFs2.setVisibility(View.GONE);

        entrustQtyValueFs2 = (TextView) view.findViewById(R.id.txt_wtslvalue_fs2);
        entrustQtyValueFs2.setVisibility(View.GONE);

        marginFs2 = (TextView) view.findViewById(R.id.txt_bzj_fs2);
        marginFs2.setVisibility(View.GONE);

        marginValueFs2 = (TextView) view.findViewById(R.id.txt_bzjvalue_fs2);
        marginValueFs2.setVisibility(View.GONE);

        tradeTypeFs2 = (TextView) view.findViewById(R.id.txt_jylx_fs2);
        tradeTypeFs2.setVisibility(View.GONE);

        tradeTypeValueFs2 = (TextView) view.findViewById(R.id.txt_jylxvalue_fs2);
        tradeTypeValueFs2.setVisibility(View.GONE);

        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);

        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);

        buttonDivider = (ImageView) view.findViewById(R.id.img_line);
        buttonDivider.setVisibility(View.GONE);

        timeReminderText = (TextView) view.findViewById(R.id.tv_time_reminder);
        timeReminderText.setVisibility(View.GONE);

        detailScroll = (ScrollView) view.findViewById(R.id.scroll_tzxx);
        detailScroll.setVisibility(View.GONE);

        // Unlike the other views, this one is not hidden here; it shows or hides with
        // detailScroll.
        detailText = (TextView) view.findViewById(R.id.txt_msg_tzxx);

        //定义Dialog布局和参数.
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The Dialog takes the inflated view as its whole content, using the custom
        // AlertDialogStyle theme.
        dialog.setContentView(view);

        //调整dialog背景大小.
        bgLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Returning this lets callers chain setters straight after build().
        return this;
    }

    /**
     * 设置未成交撤单的时间提示.
     *
     * @param message 秒数.
     */
    public PbAlertDialog setTimeReminder(String message) {
        timeReminderShown = true;
        // The seconds value is placed inside a fixed sentence. For "30" the text reads that an
        // unfilled order is cancelled after 30 seconds, framed by dashes.
        String message0 = "----- 未成交" + message + "秒后撤单 -----";

        // For an empty value the sentence is still shown, with no number in it.
        if ("".equals(message)) {
            timeReminderText.setText(message0);
        } else {
            timeReminderText.setText(message0);
        }

        return this;
    }

    /**
     * 设置滚动区域内的信息.
     *
     * @param message 信息.
     */
    public PbAlertDialog setDetailMessage(String message) {
        // Marks the scroll area for display. detailText itself was left visible in build(), so
        // showing detailScroll is enough.
        detailShown = true;

        if ("".equals(message)) {
            detailText.setText("");
        } else {
            detailText.setText(message);
        }

        return this;
    }

    /**
     * 设置标题.
     *
     * @param title 标题.
     * @return 设置完标题的对话框.
     */
    public PbAlertDialog setTitle(String title) {
        // The flag is raised before the text is checked, so even an empty title makes the title
        // row visible.
        titleSet = true;
        if ("".equals(title)) {
            // An empty string gets the fallback title "标题" instead of an empty row.
            titleText.setText("标题");
        } else {
            titleText.setText(title);
        }
        return this;
    }

    /**
     * 设置内容.
     *
     * @param message 内容.
     * @return 设置完内容的对话框.
     */
    public PbAlertDialog setMessage(String message) {
        // Raising messageSet also means setLayout will not put the fallback "提示" text into the
        // title view.
        messageSet = true;
        if ("".equals(message)) {
            messageText.setText("");
        } else {
            messageText.setText(message);
        }
        return this;
    }

    /**
     * 设置内容.
     *
     * @param spannableString 内容.
     * @return 设置完内容的对话框.
     */
    public PbAlertDialog setMessageText(CharSequence spannableString) {
        // Takes any CharSequence, so styled text such as a SpannableString keeps its spans. It
        // shares messageText and messageSet with setMessage, so whichever is called last sets the
        // text.
        messageSet = true;
        messageText.setText(spannableString);
        return this;
    }

    /**
     * 设置内容1.
     *
     * @param message1 内容.
     * @return 设置完内容的对话框.
     */
    public PbAlertDialog setMessage1(String message1, int colorId) {
        message1Set = true;
        if ("".equals(message1)) {
            message1Text.setText("");
        } else {
            message1Text.setText(message1);
        }

        // -1 means keep the layout's color. Any other value goes to setTextColor as a color int,
        // not as a resource id.
        if (colorId != -1) {
            message1Text.setTextColor(colorId);
        }
        return this;
    }

    public PbAlertDialog setCheckBox(boolean checked, String text) {
        // The checkbox row appears only after this call. The positive listener runs before the
        // dialog is dismissed, so isChecked can be read from it.
        checkSet = true;
        notifyCheckBox.setChecked(checked);
        // A null or empty text keeps the label from the layout.
        if (text != null && !text.isEmpty()) {
            notifyCheckBox.setText(text);
        }
        return this;
    }

    public boolean isChecked() {
        return notifyCheckBox.isChecked();
    }

    public PbAlertDialog setEditText(String contentText) {
        numEditShown = true;
        if (contentText != null) {
            // After setting the text, the cursor moves to its end so typing appends. For "100" the
            // selection index becomes 3.
            numEdit.setText(contentText);
            CharSequence charSequenece = numEdit.getText();
            numEdit.setSelection(charSequenece.length());
        } else {
            // null clears the box instead of leaving earlier text in place.
            numEdit.setText("");
        }
        return this;
    }

    public String getEditText() {
        return numEdit.getText().toString();
    }

    /**
     * Unlike setEditText, this does not move the cursor after setting the text.
     */
    public PbAlertDialog setEditText2(String contentText) {
        numEdit2Shown = true;
        if (contentText != null) {
            numEdit2.setText(contentText);
        } else {
            numEdit2.setText("");
        }
        return this;
    }

    public String getEditText2() {
        return numEdit2.getText().toString();
    }

    /**
     * Only raises the panel flag. The panel's rows stay hidden until setFsContent, setFsMargin or
     * setFsTradeType raise their own flags.
     */
    public PbAlertDialog showFsLayout() {
        fsLayoutShown = true;
        return this;
    }

    /**
     * Same as showFsLayout, for the second panel, which uses the Fs2 views and separatorLine2.
     */
    public PbAlertDialog showFsLayout2() {
        fsLayout2Shown = true;
        return this;
    }

    /**
     * Fills the four values of the first panel, and their labels keep the layout's text. Arguments
     * go straight to setText with no empty-string fallback, unlike setFsMargin.
     */
    public PbAlertDialog setFsContent(String optionNameValue, String optionCodeValue, String entrustPrice, String entrustQty) {

        fsSet = true;
        optionNameValueFs.setText(optionNameValue);
        optionCodeValueFs.setText(optionCodeValue);
        entrustPriceValueFs.setText(entrustPrice);
        entrustQtyValueFs.setText(entrustQty);

        return this;
    }

    /**
     * Same as setFsContent, for the second panel's views and flag.
     */
    public PbAlertDialog setFs2Content(String optionNameValue, String optionCodeValue, String entrustPrice, String entrustQty) {

        fs2Set = true;
        optionNameValueFs2.setText(optionNameValue);
        optionCodeValueFs2.setText(optionCodeValue);
        entrustPriceValueFs2.setText(entrustPrice);
        entrustQtyValueFs2.setText(entrustQty);

        return this;
    }

    /**
     * A null value changes nothing and leaves the margin row hidden. An empty string shows "0".
     */
    public PbAlertDialog setFsMargin(String marginValue) {
        if (marginValue != null) {
            marginFsSet = true;
            if ("".equals(marginValue)) {
                marginValueFs.setText("0");
            } else {
                marginValueFs.setText(marginValue);
            }
        }
        return this;
    }

    /**
     * A null value leaves the row hidden. An empty string shows "--".
     */
    public PbAlertDialog setFsTradeType(String tradeTypeValue) {
        if (tradeTypeValue != null) {
            tradeTypeFsSet = true;
            if ("".equals(tradeTypeValue)) {
                tradeTypeValueFs.setText("--");
            } else {
                tradeTypeValueFs.setText(tradeTypeValue);
            }
        }

        return this;
    }

    /**
     * Same rules as setFsTradeType, applied to the second panel.
     */
    public PbAlertDialog setFs2TradeType(String tradeTypeValue) {
        if (tradeTypeValue != null) {
            tradeTypeFs2Set = true;
            if ("".equals(tradeTypeValue)) {
                tradeTypeValueFs2.setText("--");
            } else {
                tradeTypeValueFs2.setText(tradeTypeValue);
            }
        }

        return this;
    }

    /**
     * Fills values only; labels keep the layout text unless setEntrustList or setDefaultLabels
     * replaced them. Raising optionSet alone also makes setLayout show the trade type row, but not
     * the margin row.
     */
    public PbAlertDialog setOptionContent(String optionNameValue, String optionCodeValue, String entrustPrice, String entrustQty, String tradeType) {

        optionSet = true;
        optionNameValueText.setText(optionNameValue);
        optionCodeValueText.setText(optionCodeValue);
        entrustPriceValueText.setText(entrustPrice);
        entrustQtyValueText.setText(entrustQty);
        tradeTypeValueText.setText(tradeType);

        return this;
    }

    /**
     * Expects a flat list of label/value pairs: indexes 0/1 are the name, 2/3 the code, 4/5 the
     * price, 6/7 the quantity, 8/9 the margin and 10/11 the trade type. Entries past index 11 are
     * ignored.
     */
    public PbAlertDialog setEntrustList(ArrayList<String> entrustList) {

        // A null list, or one with fewer than 12 entries, fills only the trade type row, with "--"
        // as both label and value. A list of 11 entries takes that branch.
        if (null != entrustList && entrustList.size() >= 12) {
            optionSet = true;
            optionNameText.setText(entrustList.get(0));
            optionNameValueText.setText(entrustList.get(1));
            optionCodeText.setText(entrustList.get(2));
            optionCodeValueText.setText(entrustList.get(3));
            entrustPriceText.setText(entrustList.get(4));
            entrustPriceValueText.setText(entrustList.get(5));
            entrustQtyText.setText(entrustList.get(6));
            entrustQtyValueText.setText(entrustList.get(7));

            marginSet = true;
            marginText.setText(entrustList.get(8));
            marginValueText.setText(entrustList.get(9));

            tradeTypeSet = true;
            tradeTypeText.setText(entrustList.get(10));
            tradeTypeValueText.setText(entrustList.get(11));

            // A full list also shows a fixed question asking whether to cancel the order;
            // cancelSet is raised nowhere else.
            cancelSet = true;
            cancelText.setText("您确认撤单吗？");
        } else {
            tradeTypeSet = true;
            tradeTypeText.setText("--");
            tradeTypeValueText.setText("--");
        }
        return this;
    }

    /**
     * Sets label text only. It raises no flag and returns void, so it cannot be chained and shows
     * no rows by itself. Order against the content setters does not matter, since they write only
     * the value views.
     */
    public void setDefaultLabels() {
        tradeTypeText.setText("交易类型：");
        optionNameText.setText("合约名称：");
        optionCodeText.setText("合约代码：");
        marginText.setText("预估保证金：");
        entrustPriceText.setText("委托价格：");
        entrustQtyText.setText("委托数量：");
    }

    /**
     * A null value changes nothing and leaves the row hidden. An empty string shows "0".
     */
    public PbAlertDialog setMargin(String marginValue) {
        if (marginValue != null) {
            marginSet = true;
            if ("".equals(marginValue)) {
                marginValueText.setText("0");
            } else {
                marginValueText.setText(marginValue);
            }
        }
        return this;
    }

    /**
     * A null value leaves tradeTypeSet unchanged. An empty string shows "--".
     */
    public PbAlertDialog setTradeType(String tradeTypeValue) {
        if (tradeTypeValue != null) {
            tradeTypeSet = true;
            if ("".equals(tradeTypeValue)) {
                tradeTypeValueText.setText("--");
            } else {
                tradeTypeValueText.setText(tradeTypeValue);
            }
        }
        return this;
    }

    /**
     * 设置是否可取消.
     *
     * @param isLegal true:可取消；false:不可取消
     * @return 当前对话框.
     */
    public PbAlertDialog setCancelable(boolean isLegal) {
        // Needs build() first because dialog is null before it. On Android this flag also decides
        // whether the back key cancels the dialog.
        dialog.setCancelable(isLegal);
        return this;
    }

    /**
     * 设置点击对话框以外是否可取消.
     *
     * @param isLegal true:对话框以外可取消；false:对话框以外不可取消
     * @return 当前对话框.
     */
    public PbAlertDialog setCanceledOnTouchOutside(boolean isLegal) {
        // Also needs build() first. It only concerns touches outside the dialog window.
        dialog.setCanceledOnTouchOutside(isLegal);
        return this;
    }

    /**
     * When true, the negative button runs its listener but leaves the dialog open. Positive clicks
     * still dismiss.
     */
    public PbAlertDialog setKeepOpenOnNegative(boolean keep) {
        keepOpenOnNegative = keep;
        return this;
    }


    /**
     * 设置按钮的字体的颜色.
     *
     * @param positiveTextColor 确定和取消按钮的字体颜色 .
     */
    public PbAlertDialog setButtonTextColor(int positiveTextColor) {

        // -1 means no change, and both buttons get the same color. After build() both buttons
        // exist, so the null checks matter only if this is called earlier.
        if (positiveTextColor != -1) {
            if (positiveButton != null) {
                positiveButton.setTextColor(positiveTextColor);
            }

            if (negativeButton != null) {
                negativeButton.setTextColor(positiveTextColor);
            }
        }
        return this;
    }

    /**
     * 设置确定按钮.
     *
     * @param text     确定按钮显示内容.
     * @param listener 确定按钮监听.
     * @return 设置完确定按钮的对话框.
     */
    public PbAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        positiveSet = true;
        // An empty string gets the default label "确定".
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        // The caller's listener runs first, so it can still read getEditText or isChecked while
        // the dialog is open. A null listener throws on click, before the dialog is dismissed.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                // Dismissal follows every positive click, whatever the listener did.
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * 设置取消按钮.
     *
     * @param text     取消按钮显示内容.
     * @param listener 取消按钮监听.
     * @return 设置完取消按钮的对话框.
     */
    public PbAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        negativeSet = true;
        if ("".equals(text)) {
            // An empty string gets the default label "取消".
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        // Replaces any listener from an earlier call on the same instance. A null listener throws
        // on click.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                if (!keepOpenOnNegative) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * 按已设置的内容调整各控件的显示.
     * <p>
     * 1.当既没有标题也没有内容，则显示标题：提示。
     * 2.当没有设置任何按钮，则显示按钮（确定）.
     * 3.当既设置了确定按钮又设置了取消按钮，则两个按钮和分隔线都显示.
     * 4.当只设置了一个按钮，则只显示该按钮.
     */
    private void setLayout() {
        //当没有标题和内容的区域.
        if (!titleSet && !messageSet) {
            // Writes the fallback text. The titleSet check just below then decides the title's
            // final visibility, and with titleSet false it sets the title back to GONE.
            titleText.setText("提示");
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        //当有任一个区域时.
        if (titleSet) {
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (messageSet) {
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.GONE);
        }

        if (message1Set) {
            message1Text.setVisibility(View.VISIBLE);
        } else {
            message1Text.setVisibility(View.GONE);
        }

        if (checkSet) {
            notifyCheckBox.setVisibility(View.VISIBLE);
        } else {
            notifyCheckBox.setVisibility(View.GONE);
        }

        //控制edit区域.
        if (numEditShown) {
            numEdit.setVisibility(View.VISIBLE);
        } else {
            numEdit.setVisibility(View.GONE);
        }

        if (numEdit2Shown) {
            numEdit2.setVisibility(View.VISIBLE);
        } else {
            numEdit2.setVisibility(View.GONE);
        }

        // Raising optionSet shows the four label/value pairs and the trade type pair together.
        if (optionSet) {
            optionNameText.setVisibility(View.VISIBLE);
            optionNameValueText.setVisibility(View.VISIBLE);
            optionCodeText.setVisibility(View.VISIBLE);
            optionCodeValueText.setVisibility(View.VISIBLE);
            entrustPriceText.setVisibility(View.VISIBLE);
            entrustPriceValueText.setVisibility(View.VISIBLE);
            entrustQtyText.setVisibility(View.VISIBLE);
            entrustQtyValueText.setVisibility(View.VISIBLE);

            tradeTypeText.setVisibility(View.VISIBLE);
            tradeTypeValueText.setVisibility(View.VISIBLE);
        } else {
            optionNameText.setVisibility(View.GONE);
            optionNameValueText.setVisibility(View.GONE);
            optionCodeText.setVisibility(View.GONE);
            optionCodeValueText.setVisibility(View.GONE);
            entrustPriceText.setVisibility(View.GONE);
            entrustPriceValueText.setVisibility(View.GONE);
            entrustQtyText.setVisibility(View.GONE);
            entrustQtyValueText.setVisibility(View.GONE);

            tradeTypeText.setVisibility(View.GONE);
            tradeTypeValueText.setVisibility(View.GONE);
        }

        // Only setMargin or a full setEntrustList list raise this flag, so setOptionContent alone
        // leaves the margin row hidden.
        if (marginSet) {
            marginText.setVisibility(View.VISIBLE);
            marginValueText.setVisibility(View.VISIBLE);
        } else {
            marginText.setVisibility(View.GONE);
            marginValueText.setVisibility(View.GONE);
        }

        // The trade type row is visible when either tradeTypeSet or optionSet is true. A short
        // setEntrustList list raises only tradeTypeSet, and its "--" row still shows.
        if (tradeTypeSet) {
            tradeTypeText.setVisibility(View.VISIBLE);
            tradeTypeValueText.setVisibility(View.VISIBLE);
        } else {
            if (optionSet) {
                tradeTypeText.setVisibility(View.VISIBLE);
                tradeTypeValueText.setVisibility(View.VISIBLE);
            } else {
                tradeTypeText.setVisibility(View.GONE);
                tradeTypeValueText.setVisibility(View.GONE);
            }
        }

        if (cancelSet) {
            cancelText.setVisibility(View.VISIBLE);
        } else {
            cancelText.setVisibility(View.GONE);
        }

        // The panel and its separator line show or hide together.
        if (fsLayoutShown) {
            layoutFs.setVisibility(View.VISIBLE);
            separatorLine.setVisibility(View.VISIBLE);
        } else {
            layoutFs.setVisibility(View.GONE);
            separatorLine.setVisibility(View.GONE);
        }

        if (fsLayout2Shown) {
            layoutFs2.setVisibility(View.VISIBLE);
            separatorLine2.setVisibility(View.VISIBLE);
        } else {
            layoutFs2.setVisibility(View.GONE);
            separatorLine2.setVisibility(View.GONE);
        }

        // These rows follow fsSet alone, not fsLayoutShown, so each area needs its own call.
        if (fsSet) {
            optionNameFs.setVisibility(View.VISIBLE);
            optionNameValueFs.setVisibility(View.VISIBLE);
            optionCodeFs.setVisibility(View.VISIBLE);
            optionCodeValueFs.setVisibility(View.VISIBLE);
            entrustPriceFs.setVisibility(View.VISIBLE);
            entrustPriceValueFs.setVisibility(View.VISIBLE);
            entrustQtyFs.setVisibility(View.VISIBLE);
            entrustQtyValueFs.setVisibility(View.VISIBLE);
        } else {
            optionNameFs.setVisibility(View.GONE);
            optionNameValueFs.setVisibility(View.GONE);
            optionCodeFs.setVisibility(View.GONE);
            optionCodeValueFs.setVisibility(View.GONE);
            entrustPriceFs.setVisibility(View.GONE);
            entrustPriceValueFs.setVisibility(View.GONE);
            entrustQtyFs.setVisibility(View.GONE);
            entrustQtyValueFs.setVisibility(View.GONE);
        }

        // Raised only by setFsMargin with a non-null value.
        if (marginFsSet) {
            marginFs.setVisibility(View.VISIBLE);
            marginValueFs.setVisibility(View.VISIBLE);
        } else {
            marginFs.setVisibility(View.GONE);
            marginValueFs.setVisibility(View.GONE);
        }

        if (tradeTypeFsSet) {
            tradeTypeFs.setVisibility(View.VISIBLE);
            tradeTypeValueFs.setVisibility(View.VISIBLE);
        } else {
            tradeTypeFs.setVisibility(View.GONE);
            tradeTypeValueFs.setVisibility(View.GONE);
        }

        // Second-panel rows follow fs2Set, raised only by setFs2Content.
        if (fs2Set) {
            optionNameFs2.setVisibility(View.VISIBLE);
            optionNameValueFs2.setVisibility(View.VISIBLE);
            optionCodeFs2.setVisibility(View.VISIBLE);
            optionCodeValueFs2.setVisibility(View.VISIBLE);
            entrustPriceFs2.setVisibility(View.VISIBLE);
            entrustPriceValueFs2.setVisibility(View.VISIBLE);
            entrustQtyFs2.setVisibility(View.VISIBLE);
            entrustQtyValueFs2.setVisibility(View.VISIBLE);
        } else {
            optionNameFs2.setVisibility(View.GONE);
            optionNameValueFs2.setVisibility(View.GONE);
            optionCodeFs2.setVisibility(View.GONE);
            optionCodeValueFs2.setVisibility(View.GONE);
            entrustPriceFs2.setVisibility(View.GONE);
            entrustPriceValueFs2.setVisibility(View.GONE);
            entrustQtyFs2.setVisibility(View.GONE);
            entrustQtyValueFs2.setVisibility(View.GONE);

        }

        if (tradeTypeFs2Set) {
            tradeTypeFs2.setVisibility(View.VISIBLE);
            tradeTypeValueFs2.setVisibility(View.VISIBLE);
        } else {
            tradeTypeFs2.setVisibility(View.GONE);
            tradeTypeValueFs2.setVisibility(View.GONE);
        }

        //确定按钮和取消按钮都没有设置.
        if (!positiveSet && !negativeSet) {
            // With neither button set, a default "确定" button is shown whose click only dismisses.
            // The listener is attached again on each show until a button is set.
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        //当确定按钮和取消按钮都有显示.
        if (positiveSet && negativeSet) {
            // Both buttons plus the divider between them are shown.
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
        }

        //当确定按钮显示时.
        if (positiveSet && !negativeSet) {
            // Buttons are only turned on here, never off. A button shown on an earlier show()
            // stays visible until reset() hides it.
            positiveButton.setVisibility(View.VISIBLE);
        }

        //当取消按钮显示时.
        if (!positiveSet && negativeSet) {
            negativeButton.setVisibility(View.VISIBLE);
        }

        //当页内提示信息显示时
        if (timeReminderShown) {
            // Shown only after setTimeReminder.
            timeReminderText.setVisibility(View.VISIBLE);
        } else {
            timeReminderText.setVisibility(View.GONE);
        }

        // Shown only after setDetailMessage.
        if (detailShown) {
            detailScroll.setVisibility(View.VISIBLE);
        } else {
            detailScroll.setVisibility(View.GONE);
        }
    }

    /**
     * 显示AlertDialog.
     */
    public void show() {
        // For an Activity context nothing happens once the Activity is finishing: setLayout is
        // skipped as well and no window is shown.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
            // setLayout must run before dialog.show so the flags decide visibility before the
            // window first appears.
            setLayout();
            dialog.show();
        } else {
            // A non-Activity context skips the finishing check and always lays out and shows.
            setLayout();
            dialog.show();
        }
    }

    /**
     * 判断AlertDialog是否显示.
     */
    public boolean isShowing() {
        // Returns false before build(), while dialog is still null.
        return dialog == null ? false : dialog.isShowing();
    }


    /**
     * 取消AlertDialog.
     */
    public void dismiss() {
        // Null-safe and a no-op when the dialog is not on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 设置消失监听.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Ignored without error before build(), since dialog is null then.
        if (dialog != null) dialog.setOnDismissListener(listener);
    }

    /**
     * Lowers the flags listed below so setLayout works from the next round of setter calls. Text
     * already in the views, the checkbox state, the input text, button listeners and
     * keepOpenOnNegative keep their values.
     */
    public void reset() {
        titleSet = false;
        messageSet = false;
        message1Set = false;
        numEditShown = false;
        optionSet = false;
        marginSet = false;
        tradeTypeSet = false;
        cancelSet = false;

        positiveSet = false;
        negativeSet = false;

        fsLayoutShown = false;
        fsLayout2Shown = false;
        fsSet = false;
        marginFsSet = false;
        tradeTypeFsSet = false;

        timeReminderShown = false;

        detailShown = false;

        checkSet = false;
        // Needed because setLayout only makes buttons visible. Without these lines, a button from
        // the previous use would still show after the next show().
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        buttonDivider.setVisibility(View.GONE);

    }
}
