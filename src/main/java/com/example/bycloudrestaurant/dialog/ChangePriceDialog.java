/*
 * Shows a numeric-keypad dialog that collects either a price or a weight for one goods item,
 * depending on flag. Keypad buttons feed inputMoney, which appends a key only when the resulting
 * text still parses as a double. The Sure button and the hardware Enter keys both lead to
 * clickSure, which validates the text and dismisses the dialog. In price mode clickSure writes the
 * value into the bean and passes the bean to the listener; otherwise it passes the weight as a
 * double.
 */
package com.example.bycloudrestaurant.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bycloudrestaurant.R;
import com.example.bycloudrestaurant.bean.GoodsBean;
import com.example.bycloudrestaurant.enu.IDialogEvent;
import com.example.bycloudrestaurant.interf.IDialogListener;
import com.example.bycloudrestaurant.utils.StringUtils;

public class ChangePriceDialog extends BaseDialog {
	Context context;
	EditText input_et;
	GoodsBean goodsbean;
	/**
	 * Only the value 1 selects price mode; any other value, not just 0, takes the weight branch in
	 * initViews and clickSure.
	 */
	int flag;//0 计重菜  1 时价菜

	IDialogListener listener;
	TextView tv_title,nameTextView;;
	String name;
	public ChangePriceDialog(Context context, GoodsBean bean,
			int flag,String name, IDialogListener listener) {
		super(context);
		// Cancelling, for example with the back key, closes the dialog without any listener call.
		setCancelable(true);
		this.context = context;
		this.goodsbean = bean;
		this.flag = flag;
		this.name = name;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system keyboard starts hidden, so entry normally goes through the on-screen keypad
		// buttons.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The layout must be set before initViews, because findViewById looks up views in this
		// layout.
		setContentView(R.layout.change_price_dialog);
		initParams();
		initViews();
		initEvents();
	}

	private void initParams() {
	}

	private void initViews() {
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		input_et = (EditText) findViewById(R.id.input_et);
		tv_title = (TextView) findViewById(R.id.title_tv);
		if (flag == 1) {
			tv_title.setText("时价菜品");
			input_et.setHint("请输入菜品价格");
		}else {
			tv_title.setText("称重菜品");
			input_et.setHint("请输入菜品重量");
		}
		nameTextView.setText(name);
	}
	
	private void initEvents() {
		findViewById(R.id.keycancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSure();
			}
		});
		//删除字符
		findViewById(R.id.delete_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteWord(input_et);
			}
		});
		//清空
		findViewById(R.id.clearImageView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text is allowed here and is rejected later by clickSure.
				input_et.setText("");
			}
		});

		findViewById(R.id.keypoint_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(".", true);
			}
		});
		findViewById(R.id.key0_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(0, true);
			}
		});
		findViewById(R.id.key00_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney("00", true);
			}
		});
		findViewById(R.id.key1_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(1, true);
			}
		});
		findViewById(R.id.key2_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(2, true);
			}
		});
		findViewById(R.id.key3_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(3, true);
			}
		});
		findViewById(R.id.key4_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(4, true);
			}
		});
		findViewById(R.id.key5_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(5, true);
			}
		});
		findViewById(R.id.key6_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(6, true);
			}
		});
		findViewById(R.id.key7_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(7, true);
			}
		});
		findViewById(R.id.key8_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(8, true);
			}
		});
		findViewById(R.id.key9_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMoney(9, true);
			}
		});
	}

	/**
	 * After a value is accepted this stays true, so later taps on Sure or Enter presses do nothing
	 * for the rest of this dialog instance.
	 */
	boolean submitted;
	private void clickSure() {
		if (submitted) {
			return;
		}
		submitted = true;
		String money = input_et.getText().toString();
		if (StringUtils.isBlank(money) || !isNumber(money)) {
			showCustomToast("请输入菜品的价格!");
			// Reset only on blank or non-numeric input, so the user can correct it and try again.
			submitted = false;
			return;
		}
		// The dialog is dismissed before the listener runs, so the callback sees it already
		// closed.
		dismiss();
		if (flag == 1) {
			// price1 and sourprice both get the same parsed value, and the changed bean itself is
			// handed to the listener.
			goodsbean.price1 =  Double.valueOf(money);
			goodsbean.sourprice= Double.valueOf(money);
			if (listener != null) {
				listener.onSelect(getContext(), IDialogEvent.SURE,goodsbean);
			}
		}else {
			double weight = Double.valueOf(money);
			if (listener != null) {
				listener.onSelect(getContext(), IDialogEvent.SURE,weight);
			}
		}
	}

	/**
	 * A key is appended only when the whole text with it still parses as a double; otherwise it is
	 * dropped silently. For example, "12" plus "." gives "12.", which parses and is appended, but
	 * "12." plus "." gives "12..", which throws and is ignored. On empty text a lone "." is
	 * rejected, while "00" parses to 0 and is kept.
	 */
	public void inputMoney(String input,boolean isput){
		String moneys = input_et.getText().toString();
		String sum = moneys+input;
		try {
			double money = Double.parseDouble(sum);
			input_et.append(input + "");
		}catch (Exception e){

		}
	}
	
	/**
	 * Text typed on a keyboard skips the keypad's check, so it is parsed again before it is used.
	 */
	private static boolean isNumber(String money) {
		try {
			Double.parseDouble(money);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Integer keys reuse the string path, so digit 7 becomes the text "7".
	 */
	public void inputMoney(int input,boolean isput){
		inputMoney(input+"",isput);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down action submits, so one press is not handled again on key-up; the event
		// is consumed and not passed on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
             clickSure();
			return true;
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			clickSure();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
