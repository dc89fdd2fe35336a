/*
 * Fills a profile screen from the User passed in the "user" extra. It loads the avatar with
 * ImageLoader and writes each user field into its TextView. Without a user, it only marks the
 * screen as not logged in.
 */
package com.bradano.dianshang;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.entity.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 个人信息：显示"user"的头像、用户名、手机、积分、订单数、收藏数和优惠券数。
 */
public class InfomationActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.info_head)
	ImageView info_head;
	@ViewInject(id = R.id.info_name)
	TextView info_name;
	@ViewInject(id = R.id.info_phone)
	TextView info_phone;
	@ViewInject(id = R.id.info_integral)
	TextView info_integral;
	@ViewInject(id = R.id.info_order_count)
	TextView info_order_count;
	@ViewInject(id = R.id.info_collect)
	TextView info_collect;
	@ViewInject(id = R.id.info_bonus)
	TextView info_bonus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infomation);
		topText.setText("个人信息");
		right.setVisibility(View.GONE);
		User user = (User) getIntent().getSerializableExtra("user");
		// The early return leaves every other field at its layout default; only the name shows the
		// not-logged-in text.
		if (user == null) {
			info_name.setText("未登录");
			showToast(this, "请先登录");
			return;
		}
		// Only a non-empty head path is loaded. The path is relative and gets the shop's base
		// address as a prefix; otherwise the layout's default image stays.
		if (user.getHead() != null && !user.getHead().equals("")) {
			ImageLoader.getInstance().displayImage("http://shop.example/" + user.getHead(), info_head,
					UILApplication.options);
		}
		info_name.setText(user.getUsername());
		// A null or empty phone number both show the unbound text instead of a blank.
		info_phone.setText(user.getMobile_phone() == null || user.getMobile_phone().equals("") ? "未绑定"
				: user.getMobile_phone());
		info_integral.setText(user.getIntegral());
		info_order_count.setText(user.getOrder_count());
		info_collect.setText(user.getCollect_goods());
		info_bonus.setText(user.getBonus());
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
