/*
 * Loads the signed-in user's membership rank and shows it across three fixed tiers, each with an
 * icon, a status label and an upgrade hint. getData runs from onCreate and sends the user id and
 * token saved in preferences. The callback reads rank_name, next_rank and next_rank_name from the
 * JSON reply and matches the rank name against three fixed strings. Tiers below the current one
 * are marked reached, the current tier is highlighted with the points still needed, and higher
 * tiers are marked not reached. A rank name matching none of the three leaves the layout's default
 * content.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的等级
 *
 */
public class LevelActivity extends BaseActivity{

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent",id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent",id = R.id.right)
	TextView right;
	
	@ViewInject(id = R.id.level_image_1)
	ImageView level_image_1;
	@ViewInject(id = R.id.level_image_2)
	ImageView level_image_2;
	@ViewInject(id = R.id.level_image_3)
	ImageView level_image_3;
	
	@ViewInject(id = R.id.level_text_1)
	TextView level_text_1;
	@ViewInject(id = R.id.level_text_2)
	TextView level_text_2;
	@ViewInject(id = R.id.level_text_3)
	TextView level_text_3;
	
	@ViewInject(id = R.id.level_text_1_1)
	TextView level_text_1_1;
	@ViewInject(id = R.id.level_text_2_1)
	TextView level_text_2_1;
	@ViewInject(id = R.id.level_text_3_1)
	TextView level_text_3_1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level);
		topText.setText("我的等级");
		right.setVisibility(View.GONE);
		getData();
	}
	
	public void clickEvent(View v)
	{
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getData() {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5*1000);
		AjaxParams params = new AjaxParams();
		params.put("act", "user_rank");
		// Missing preference values fall back to empty strings, so the request is still sent when
		// no user id or token is stored.
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		finalHttp.get("https://mall-api.example/user.php", params, new AjaxCallBack<Object>() {

			Dialog dialog=null;
			
			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(LevelActivity.this, getString(R.string.loading));
				dialog.show();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				// An empty body skips every view update; the dialog has already been dismissed
				// above.
				if(!t.toString().equals(""))
				{
					try {
						// Each field is read by parsing the body again. A missing member makes get
						// return null and getAsString throw, and the catch absorbs that before any
						// view changes.
						String rank_name =new JsonParser().parse(t.toString()).getAsJsonObject().get("rank_name").getAsString();
						String next_rank =new JsonParser().parse(t.toString()).getAsJsonObject().get("next_rank").getAsString();
						String next_rank_name =new JsonParser().parse(t.toString()).getAsJsonObject().get("next_rank_name").getAsString();
						// Icons ending in _1 mark reached tiers and those ending in _2 unreached
						// ones, as the three branches show: one reached here, two for the second
						// name, three for the third.
						if(rank_name.equals("普通会员"))
						{
							level_image_1.setImageResource(R.drawable.my_level_ico_1_1);
							level_image_2.setImageResource(R.drawable.my_level_ico_2_2);
							level_image_3.setImageResource(R.drawable.my_level_ico_3_2);
							
							level_text_1.setTextColor(Color.parseColor("#FF4630"));
							level_text_1.setText(rank_name);
							// With next_rank "200", this gives "再累积  200  积分即可升级" followed by the
							// next rank name.
							level_text_1_1.setText("再累积  "+next_rank+"  积分即可升级"+next_rank_name);
							level_text_2.setText("未达到");
							level_text_3.setText("未达到");
						}else if (rank_name.equals("银卡会员")) {
							level_image_1.setImageResource(R.drawable.my_level_ico_1_1);
							level_image_2.setImageResource(R.drawable.my_level_ico_2_1);
							level_image_3.setImageResource(R.drawable.my_level_ico_3_2);
							
							level_text_2.setTextColor(Color.parseColor("#FF4630"));
							level_text_2.setText(rank_name);
							level_text_2_1.setText("再累积  "+next_rank+"  积分即可升级"+next_rank_name);
							level_text_1.setText("已达到");
							level_text_1.setTextColor(Color.parseColor("#FF4630"));
							level_text_3.setText("未达到");
						}else if (rank_name.equals("金卡会员")) {
							level_image_1.setImageResource(R.drawable.my_level_ico_1_1);
							level_image_2.setImageResource(R.drawable.my_level_ico_2_1);
							level_image_3.setImageResource(R.drawable.my_level_ico_3_1);
							
							level_text_3.setTextColor(Color.parseColor("#FF4630"));
							level_text_3.setText(rank_name);
							// The top tier has no next tier, so its upgrade hint is hidden rather
							// than filled.
							level_text_3_1.setVisibility(View.GONE);
							level_text_1.setText("已达到");
							level_text_1.setTextColor(Color.parseColor("#FF4630"));
							level_text_2.setText(" 已达到" );
							level_text_2.setTextColor(Color.parseColor("#FF4630"));
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				// On a network failure only a toast is shown, and the views keep their layout
				// defaults.
				showToast(LevelActivity.this, getString(R.string.net_error));
			}
		});
	}

}
