package com.bradano.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quantity field "－ n ＋". The buttons step the number by one (never below 1) and typing sets
 * it; both tell the OnNumChangeListener. setNum only shows a number and does not call the
 * listener.
 */
public class SpellEditText extends LinearLayout {

	public interface OnNumChangeListener {
		void onNumChange(View view, int num);
	}

	private TextView minusView;
	private TextView plusView;
	private EditText numView;
	private int num = 1;
	// true while the text is set by code, so the watcher keeps quiet
	private boolean settingText = false;
	private OnNumChangeListener onNumChangeListener;

	public SpellEditText(Context context) {
		super(context);
		init(context);
	}

	public SpellEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int width = dip(36);

		minusView = makeButton(context, "－");
		addView(minusView, new LayoutParams(width, LayoutParams.MATCH_PARENT));

		numView = new EditText(context);
		numView.setInputType(InputType.TYPE_CLASS_NUMBER);
		numView.setGravity(Gravity.CENTER);
		numView.setSingleLine(true);
		numView.setPadding(0, 0, 0, 0);
		numView.setBackgroundColor(Color.WHITE);
		numView.setTextColor(Color.parseColor("#333333"));
		numView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LayoutParams numParams = new LayoutParams(dip(50),
				LayoutParams.MATCH_PARENT);
		numParams.leftMargin = dip(1);
		numParams.rightMargin = dip(1);
		addView(numView, numParams);

		plusView = makeButton(context, "＋");
		addView(plusView, new LayoutParams(width, LayoutParams.MATCH_PARENT));

		setBackgroundColor(Color.parseColor("#DDDDDD"));
		setMinimumHeight(dip(32));
		showNum();

		minusView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (num > 1) {
					num--;
					showNum();
					numChanged();
				}
			}
		});
		plusView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				num++;
				showNum();
				numChanged();
			}
		});
		numView.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (settingText) {
					return;
				}
				int value;
				try {
					value = Integer.parseInt(s.toString().trim());
				} catch (NumberFormatException e) {
					// an empty field waits for the next digit
					return;
				}
				num = value < 1 ? 1 : value;
				if (value < 1) {
					showNum();
				}
				numChanged();
			}
		});
	}

	private TextView makeButton(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setTextColor(Color.parseColor("#333333"));
		view.setBackgroundColor(Color.parseColor("#F5F5F5"));
		view.setClickable(true);
		return view;
	}

	private int dip(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void showNum() {
		settingText = true;
		numView.setText(String.valueOf(num));
		numView.setSelection(numView.getText().length());
		settingText = false;
	}

	private void numChanged() {
		if (onNumChangeListener != null) {
			onNumChangeListener.onNumChange(this, num);
		}
	}

	public void setNum(int num) {
		this.num = num;
		showNum();
	}

	public int getNum() {
		return num;
	}

	public void setOnNumChangeListener(OnNumChangeListener listener) {
		onNumChangeListener = listener;
	}
}
