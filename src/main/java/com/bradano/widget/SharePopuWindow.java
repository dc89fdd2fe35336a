package com.bradano.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.dianshang.BaseActivity;
import com.bradano.dianshang.R;
import com.bradano.entity.Product;
import com.garreno.sharecomponent.MessageTarget;
import com.garreno.sharecomponent.RennShareComponent;
import com.garreno.sharecomponent.ShareMessageError;
import com.garreno.sharecomponent.message.RennTextMessage;

import java.io.Serializable;

/**
 * Share sheet of the goods screens (goods detail, goods parameters, points goods). It shares the
 * goods on show, by name and link, to the Renren client through RennShareComponent: 人人网 posts
 * it (TO_RENREN), 人人聊天 sends it to a chat (TO_TALK). The answer comes back as a toast.
 * It holds its PopupWindow rather than extending it: callers pass the generic
 * Activity.findViewById(...) to showAtLocation, which would be ambiguous between PopupWindow's
 * View and IBinder overloads.
 */
public class SharePopuWindow {

	// the shop's keys for the Renren share component (placeholders until the shop registers its own)
	private static final String RENN_APP_ID = "dianshang_renn_app_id";
	private static final String RENN_API_KEY = "dianshang_renn_api_key";
	private static final String RENN_SECRET_KEY = "dianshang_renn_secret_key";

	private static final String SHOP_URL = "http://shop.example/";

	private Context context;
	private PopupWindow popupWindow;

	public SharePopuWindow(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popup_share,
				null);
		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		view.findViewById(R.id.popup_share_renren).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closed before sharing, so the popup does not stay over the share flow.
						dismiss();
						share(MessageTarget.TO_RENREN);
					}
				});
		view.findViewById(R.id.popup_share_talk).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						share(MessageTarget.TO_TALK);
					}
				});
		view.findViewById(R.id.popup_share_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private void share(MessageTarget target) {
		// Name and link are read from the current screen at the moment of sharing.
		String name = getGoodsName();
		RennTextMessage message = new RennTextMessage();
		message.setTitle(name);
		message.setText("我在商城发现了「" + name + "」，一起来看看吧！");
		message.setUrl(getGoodsUrl());
		try {
			RennShareComponent component = RennShareComponent
					.getInstance(context);
			// Init and the listener are set again on every share, before sendMessage.
			component.init(RENN_APP_ID, RENN_API_KEY, RENN_SECRET_KEY);
			component
					.setSendMessageListener(new RennShareComponent.SendMessageListener() {

						@Override
						public void onSendMessageSuccess(String messageKey,
								Bundle args) {
							BaseActivity.showToast(context, "分享成功");
						}

						@Override
						public void onSendMessageCanceled(String messageKey) {
							BaseActivity.showToast(context, "分享已取消");
						}

						@Override
						public void onSendMessageFailed(String messageKey,
								ShareMessageError error) {
							// The error, or its message, may be null; then only the plain failure
							// text shows.
							if (error != null && error.getMessage() != null) {
								BaseActivity.showToast(context, "分享失败："
										+ error.getMessage());
							} else {
								BaseActivity.showToast(context, "分享失败");
							}
						}
					});
			component.sendMessage(message, target);
		} catch (Exception e) {
			e.printStackTrace();
			BaseActivity.showToast(context, "分享失败");
		}
	}

	/**
	 * The goods name shown on the screen: product_detail_name, else the title bar (the goods
	 * screens do not all have both views).
	 */
	private String getGoodsName() {
		// A non-Activity context always gets the fallback name.
		if (context instanceof Activity) {
			// product_detail_name is tried first. Blank text moves on to the next view.
			for (int id : new int[] { R.id.product_detail_name, R.id.topText }) {
				View view = ((Activity) context).findViewById(id);
				if (view instanceof TextView) {
					String text = ((TextView) view).getText().toString().trim();
					if (!text.equals("")) {
						return text;
					}
				}
			}
		}
		return "好物推荐";
	}

	/**
	 * The goods page of the goods on show: its id comes with the screen's extras, as "key" or
	 * inside the "product"; without one the shop's home page is shared.
	 */
	private String getGoodsUrl() {
		if (context instanceof Activity) {
			Bundle bundle = ((Activity) context).getIntent().getExtras();
			if (bundle != null) {
				String id = bundle.getString("key");
				Serializable product = bundle.getSerializable("product");
				// A non-empty "key" wins over the product. An empty key counts as none.
				if ((id == null || id.equals("")) && product instanceof Product) {
					id = ((Product) product).getGoods_id();
				}
				if (id != null && !id.equals("")) {
					// The id is appended as the goods.php?id= query to SHOP_URL.
					return SHOP_URL + "goods.php?id=" + id;
				}
			}
		}
		return SHOP_URL;
	}
}
