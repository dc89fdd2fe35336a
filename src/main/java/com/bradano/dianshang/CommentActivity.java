/*
 * Lets the user rate and review one goods of an order. The goods id, order id and name arrive as
 * extras; submit checks that the text isn't blank, then posts the stars, the text, both ids and
 * the stored user credentials. The server's "error" text is toasted, and a status of "1" returns
 * result code 1 and closes the screen.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 商品评价：订单里一件商品的星级和评价内容，提交到share_order.php（商品评价列表也从那里读）。
 */
public class CommentActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.comment_goods_name)
	TextView comment_goods_name;
	@ViewInject(id = R.id.comment_star)
	RatingBar comment_star;
	@ViewInject(id = R.id.comment_content)
	EditText comment_content;
	@ViewInject(id = R.id.comment_submit, click = "clickEvent")
	Button comment_submit;

	/**
	 * Taken from the intent in onCreate and sent unchanged; null if the caller did not put them.
	 */
	String goods_id, order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		topText.setText("商品评价");
		right.setVisibility(View.GONE);
		goods_id = getIntent().getStringExtra("goods_id");
		order_id = getIntent().getStringExtra("order_id");
		comment_goods_name.setText(getIntent().getStringExtra("goods_name"));
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.comment_submit:
			// Text of only whitespace counts as empty and is never posted.
			if (comment_content.getText().toString().trim().equals("")) {
				showToast(this, "请填写评价内容");
			} else {
				post();
			}
			break;
		default:
			break;
		}
	}

	private void post() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "add_comment");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		params.put("goods_id", goods_id);
		params.put("order_id", order_id);
		// The rating is cut to a whole star and raised to at least 1; for example 3.5 sends "3",
		// and 0 sends "1".
		params.put("star", Math.max(1, (int) comment_star.getRating()) + "");
		// Trimmed as in the check in clickEvent, so the text sent is the text that passed it.
		params.put("msg_content", comment_content.getText().toString().trim());
		finalHttp.post("https://shop.example/share_order.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(CommentActivity.this, getString(R.string.loading));
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				// An empty reply ends here with the dialog closed and the screen left open.
				if (t.toString().equals("")) {
					return;
				}
				try {
					JsonObject json = new JsonParser().parse(t.toString()).getAsJsonObject();
					// Shown for every status, so the server's text serves as both the success and
					// the failure message.
					showToast(CommentActivity.this, json.get("error").getAsString());
					if (json.get("status").getAsString().equals("1")) {
						// Result code 1 goes back only on status "1"; any other status keeps the
						// screen open for another try.
						setResult(1);
						finish();
					}
				} catch (Exception e) {
					// A reply that isn't JSON or lacks these fields is only logged; the dialog is
					// already closed.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				// The typed comment stays in place, so the user can submit again.
				showToast(CommentActivity.this, getString(R.string.net_error));
			}
		});
	}
}
