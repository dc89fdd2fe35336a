/*
 * Collects a free-text suggestion and a 1–5 star rating, then sends them with the stored user
 * email in one GET request. Star taps update both the star images and the rating field. The submit
 * button sends only when the text is not blank. A loading dialog spans the request, and the screen
 * closes only when the server reports status "1".
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 意见反馈界面
 */
public class SuggetActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.suggest_content)
	EditText suggest_content;

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(click = "clickEvent", id = R.id.suggestion_btn)
	Button suggestion_btn;
	@ViewInject(click = "clickEvent", id = R.id.sugget_star_1)
	ImageView sugget_star_1;
	@ViewInject(click = "clickEvent", id = R.id.sugget_star_2)
	ImageView sugget_star_2;
	@ViewInject(click = "clickEvent", id = R.id.sugget_star_3)
	ImageView sugget_star_3;
	@ViewInject(click = "clickEvent", id = R.id.sugget_star_4)
	ImageView sugget_star_4;
	@ViewInject(click = "clickEvent", id = R.id.sugget_star_5)
	ImageView sugget_star_5;

	/**
	 * The five star views in screen order, so index i is star i+1; they are filled in onCreate so
	 * that change can index them.
	 */
	List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Starts at 1, so submitting without tapping a star sends a rating of "1".
	 */
	int rating = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		topText.setText("意见反馈");
		right.setVisibility(View.GONE);
		imageViews.add(sugget_star_1);
		imageViews.add(sugget_star_2);
		imageViews.add(sugget_star_3);
		imageViews.add(sugget_star_4);
		imageViews.add(sugget_star_5);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Each star case redraws the row and stores that star's number as the rating sent by post.
		case R.id.sugget_star_1:
			change(1);
			rating = 1;
			break;
		case R.id.sugget_star_2:
			change(2);
			rating = 2;
			break;
		case R.id.sugget_star_3:
			change(3);
			rating = 3;
			break;
		case R.id.sugget_star_4:
			change(4);
			rating = 4;
			break;
		case R.id.sugget_star_5:
			change(5);
			rating = 5;
			break;
		case R.id.suggestion_btn:
			// Text that is empty or only whitespace triggers a toast and no request is made.
			if (!suggest_content.getText().toString().trim().equals("")) {
				post();
			} else {
				showToast(this, "请填写您宝贵的建议");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Resets all five stars to the empty image, then fills the first num of them; for example,
	 * num=3 fills indices 0–2 and leaves stars 4 and 5 empty. num must be 1–5 or get(i) throws.
	 */
	private void change(int num) {
		for (ImageView imageView : imageViews) {
			imageView.setImageResource(R.drawable.appraisal_star_1);
		}
		for (int i = 0; i < num; i++) {
			imageViews.get(i).setImageResource(R.drawable.appraisal_star_2);
		}
	}

	private void post() {
		FinalHttp finalHttp = new FinalHttp();
		// Timeout of 5000 ms; when it runs out, the call ends in onFailure.
		finalHttp.configTimeout(5000);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("act", "act_add_message");
		// The sender is the "email" preference, or an empty string if none is stored.
		ajaxParams.put("user_name", preferences.getString("email", ""));
		ajaxParams.put("msg_content", suggest_content.getText().toString()
				.trim());
		// The rating travels as a string in the msg_title field, for example "4".
		ajaxParams.put("msg_title", rating + "");
		finalHttp.get("http://shop.example/message.php", ajaxParams,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created here so that both onSuccess and onFailure can
						// dismiss it.
						dialog = createLoadingDialog(SuggetActivity.this,
								getString(R.string.loading));
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						// An empty body only dismisses the dialog and leaves the screen open.
						if (!t.toString().equals("")) {
							try {
								// The body must be a JSON object with string fields "error" and
								// "status". The error text is always toasted, and only status "1"
								// closes the screen. Bad JSON or a missing field is caught and
								// printed, and the screen stays.
								String error = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("error").getAsString();
								String status = new JsonParser()
										.parse(t.toString()).getAsJsonObject()
										.get("status").getAsString();
								showToast(SuggetActivity.this, error);
								if (status.equals("1")) {
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						// Any transport failure, including a timeout, shows the generic
						// network-error string.
						showToast(SuggetActivity.this,
								getString(R.string.net_error));
					}
				});
	}
}
