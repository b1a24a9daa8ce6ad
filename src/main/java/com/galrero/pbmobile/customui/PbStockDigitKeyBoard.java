/*
 * Shows a full-width popup keypad for entering stock codes into a target EditText. The constructor
 * inflates the layout, copies the field's current text into the text buffer and calls initViews.
 * initViews wires the ten digit keys, the prefix keys 600, 601, 000, 002 and 300, and the clear,
 * confirm and ABC keys to the caller's listener, so the caller decides what those keys write. Only
 * the back key is handled here, trimming the field directly. bindEditText retargets the keypad to
 * another field and reloads the buffer.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;

public class PbStockDigitKeyBoard extends PopupWindow {
	public static final int MODE_DIGIT = 1; // 数字键盘

	private Context context;
	private View.OnClickListener keyListener;
	private View keyboardView;

	private EditText targetEditText; // 对应的输入框的引用
	private StringBuffer text; // 保存当前输入框的内容
	private View[] digitButtons;
	private View backButton, clearButton;
	private Button prefix600Button;
	private Button prefix601Button;
	private Button prefix000Button;
	private Button prefix002Button;
	private Button prefix300Button;

	private Button confirmButton;
	private Button abcButton;
	
	/** 绑定编辑输入框 */
	public void bindEditText(EditText editText) {
		// The buffer is cleared before copying so it holds exactly the new field's text and
		// nothing left from the previous field.
		text.setLength(0);//清空显示的字符
		text.append(editText.getText().toString());//将当前的文本插入之前清空了的地方
		targetEditText = editText;
	}

	/*
	 * 构造函数 引用参数： @keyboardEventListener -
	 * 输入框架定义的键盘事件监听器，也就是自己new的监听器 @editText - 目标输入框（触发键盘弹出的输入框）
	 */
	public PbStockDigitKeyBoard(Context context,
			View.OnClickListener keyboardEventListener, EditText editText) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//根据布局文件填充出View
		keyboardView = inflater.inflate(R.layout.pb_stock_digit_keyboard, null);
		
		keyListener = keyboardEventListener;
		setContentView(keyboardView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);

		setAnimationStyle(R.style.ActionSheetDialogAnimation);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		text = new StringBuffer();
		// The buffer starts as a copy of the field's text at construction time.
		targetEditText = editText;
		text.append(targetEditText.getText().toString());

		initViews();// 初始化键盘上控件
	}

	/*
	 * 初始化键盘各个按钮
	 */
	protected void initViews() {
		int rId;

		// 初始化数字按钮
		digitButtons = new View[10];
		for (int i = 0; i < 10; i++) {
			// Digit keys are found by resource name, btn_digit_0 to btn_digit_9; each must exist
			// in the layout, since the found view is used without a null check.
			String btnName = String.format("btn_digit_%d", i);
			rId = context.getResources().getIdentifier(btnName, "id",
					context.getPackageName());
			View btnView = keyboardView.findViewById(rId);
			digitButtons[i] = btnView;
			btnView.setOnClickListener(keyListener);
		}

		// 初始化退格按钮
		backButton = keyboardView.findViewById(R.id.btn_digit_back);
		
		//初始化确认键
		confirmButton = (Button) keyboardView.findViewById(R.id.btn_digit_confirm);
		
		prefix600Button = (Button) keyboardView.findViewById(R.id.btn_digit_600);
		prefix600Button.setOnClickListener(keyListener);
		
		prefix601Button = (Button) keyboardView.findViewById(R.id.btn_digit_601);
		prefix601Button.setOnClickListener(keyListener);
		
		prefix000Button = (Button) keyboardView.findViewById(R.id.btn_digit_000);
		prefix000Button.setOnClickListener(keyListener);
		
		clearButton = (Button) keyboardView.findViewById(R.id.btn_digit_clear);
		clearButton.setOnClickListener(keyListener);
		
		prefix002Button = (Button) keyboardView.findViewById(R.id.btn_digit_002);
		prefix002Button.setOnClickListener(keyListener);
		
		prefix300Button = (Button) keyboardView.findViewById(R.id.btn_digit_300);
		prefix300Button.setOnClickListener(keyListener);

		// The back key is the only key handled here: it deletes one character from the end of the
		// field, so 6001 becomes 600, and it does nothing on an empty field.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退格按钮特殊处理，删除输入框中的最后一个字符，并在控件中更新
				if (targetEditText.getText().length() > 0) {
					String temp = targetEditText.getText().toString();

					temp = temp.substring(0, temp.length() - 1);
					targetEditText.setText(temp);
				}
			}
		});
		
		confirmButton.setOnClickListener(keyListener);

		abcButton = (Button) keyboardView.findViewById(R.id.btn_digit_ABC);
		abcButton.setOnClickListener(keyListener);
	}
}
