/*
 * Shows one Message from the "message" extra as its title, formatted time and content. If the
 * extra is missing, the layout texts stay as they are.
 */
package com.bradano.dianshang;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradano.entity.Message;
import com.bradano.utils.Utils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 信息详情：显示"message"的标题、时间和内容。
 */
public class MessageDetailActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.message_detail_title)
	TextView message_detail_title;
	@ViewInject(id = R.id.message_detail_time)
	TextView message_detail_time;
	@ViewInject(id = R.id.message_detail_content)
	TextView message_detail_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		topText.setText("信息详情");
		right.setVisibility(View.GONE);
		Message message = (Message) getIntent().getSerializableExtra("message");
		if (message == null) {
			return;
		}
		message_detail_title.setText(message.getMsg_title());
		message_detail_content.setText(message.getMsg_content());
		try {
			// msg_time holds seconds, so it is multiplied by 1000 to get the milliseconds that
			// Utils.getStringFromLong takes; for example, "90" becomes 90000. A null or
			// non-numeric value makes parseLong throw, and the catch then shows the raw string
			// instead.
			message_detail_time.setText(Utils.getStringFromLong(Long.parseLong(message.getMsg_time()) * 1000));
		} catch (Exception e) {
			message_detail_time.setText(message.getMsg_time());
		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
