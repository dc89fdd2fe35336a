/*
 * Promotion screen that loads a banner category chosen by the "id" extra and splits its banners
 * between an auto-scrolling pager header and a list below it. onCreate sets type and starts the
 * fetch. The success callback sets the title from cat_name and parses the banner array into mList
 * with Gson. It then inflates a home_head header, rebinds indicator and viewPager to that header's
 * views, and fills the pager and the list according to type. The item-click listener reads the
 * same type to map a list position back to a banner link for ProductDetailActivity.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.SpecialAdapter;
import com.bradano.adapter.SpecialBannerAdapter;
import com.bradano.entity.Banner;
import com.bradano.widget.AutoScrollViewPager;
import com.bradano.widget.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SpecialActivity extends BaseActivity
{
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;

	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;

	@ViewInject(id = R.id.special_listview)
	ListView special_listview;

	@ViewInject(id = R.id.indicator)
	PageIndicator indicator;
	@ViewInject(id = R.id.viewpager)
	AutoScrollViewPager viewPager;
	FrameLayout banner_box;
	SpecialBannerAdapter bAdapter;
	List<Banner> mList = new ArrayList<Banner>();
	List<Banner> mList3;
	SpecialAdapter mAdapter;
	FrameLayout bannerView;
	private String type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special);
		topText.setText("促销活动");

		String id = getIntent().getStringExtra("id");
		// A non-empty id selects type "2" before the fetch, and both the success handler and the
		// click listener branch on that value.
		if (!id.equals(""))
		{
			type = "2";
			getData(id);
		}
		special_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				// positions count the banner header view as well
				if (type.equals("1"))
				{
					Bundle bundle = new Bundle();
					bundle.putString("key",
							mList.get(position + 2).getLink());
					openActivity(ProductDetailActivity.class, bundle);
				}
				else if (type.equals("2"))
				{
					Bundle bundle = new Bundle();
					// Position 0 is the banner header, so the first list row (position 1) maps to
					// mList3.get(0), which is the second banner of the response.
					bundle.putString("key",
							mList3.get(position - 1).getLink());
					openActivity(ProductDetailActivity.class, bundle);
				}

			}
		});

	}

	public void clickEvent(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	private void getData(String id)
	{
		FinalHttp finalHttp = new FinalHttp();
		// Sets a 5000 ms timeout on this FinalHttp instance only.
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("adv_class", id);
		finalHttp.get("http://shop-host.example/adv.php", params,
				new AjaxCallBack<Object>()
				{
					Dialog dialog = null;

					@Override
					public void onStart()
					{

						super.onStart();
						dialog = createLoadingDialog(SpecialActivity.this,
								getString(R.string.loading));
						dialog.show();
					}

					@Override
					public void onSuccess(Object t)
					{
						super.onSuccess(t);
						dialog.dismiss();

						// An empty body returns after the loading dialog is dismissed, leaving the
						// title, header and list unset.
						if (t.toString().equals(""))
							return;
						try
						{

							Gson gson = new GsonBuilder().setDateFormat(
									"yyyy-MM-dd hh:mm:ss").create();

							// The response must be a JSON object with a string cat_name and an
							// array banner. A missing key or any other shape throws, and the catch
							// below leaves the screen empty.
							String cat_name = new JsonParser().parse(
									t.toString()).getAsJsonObject()
									.get("cat_name").getAsString();

							JsonArray jsonArray = new JsonParser().parse(
									t.toString()).getAsJsonObject()
									.get("banner").getAsJsonArray();

							topText.setText(cat_name);

							mList = gson.fromJson(
									jsonArray.toString(),
									new TypeToken<List<Banner>>()
									{
									}.getType());

							bannerView = (FrameLayout) LayoutInflater.from(
									SpecialActivity.this).inflate(
									R.layout.home_head, null);
							// indicator and viewPager are reassigned from the injected views to
							// the header's own views, so from here on onStart and onPause act on
							// the header pager.
							indicator = (PageIndicator) bannerView
									.findViewById(R.id.indicator);
							viewPager = (AutoScrollViewPager) bannerView
									.findViewById(R.id.viewpager);
							banner_box = (FrameLayout) bannerView
									.findViewById(R.id.banner_box);
							// The header is added before any setAdapter call, because ListView on
							// older Android versions rejects headers added after an adapter is
							// set.
							special_listview.addHeaderView(bannerView);
							if (type.equals("1"))
							{
								// Type "1" needs at least three banners. Indices 0 to 2 feed the
								// pager, which advances every 3000 ms, and index 3 onward feeds
								// the list, so exactly three banners leave the list empty.
								if (mList.size() > 2)
								{
									List<Banner> mList3 = new ArrayList<Banner>();
									for (int i = 3; i < mList.size(); i++)
									{
										mList3.add(mList.get(i));
									}

									mAdapter = new SpecialAdapter(
											SpecialActivity.this, mList3);
									special_listview.setAdapter(mAdapter);

									List<Banner> mList2 = new ArrayList<Banner>();
									for (int i = 0; i < 3; i++)
									{
										mList2.add(mList.get(i));
									}
									bAdapter = new SpecialBannerAdapter(
											SpecialActivity.this, mList2);
									viewPager.setAdapter(bAdapter);

									viewPager.setInterval(3000);
									viewPager.startAutoScroll();
									indicator.setViewPager(viewPager);
									indicator.notifyDataSetChanged();
								}
							}
							else if (type.equals("2"))
							{
								// Type "2" needs at least two banners. Index 0 becomes the only
								// pager page and indices 1 onward fill mList3, which the click
								// listener reads; four banners, for example, give one page and
								// three rows. With a single banner the header is added but neither
								// adapter is set.
								if (mList.size() > 1)
								{
									List<Banner> mList2 = new ArrayList<Banner>();
									mList2.add(mList.get(0));
									bAdapter = new SpecialBannerAdapter(
											SpecialActivity.this, mList2);
									viewPager.setAdapter(bAdapter);

									mList3 = new ArrayList<Banner>();
									for (int i = 1; i < mList.size(); i++)
									{
										mList3.add(mList.get(i));
									}

									mAdapter = new SpecialAdapter(
											SpecialActivity.this, mList3);
									special_listview.setAdapter(mAdapter);

								}
							}

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg)
					{
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(SpecialActivity.this,
								getString(R.string.net_error));
					}
				});
	}

	/**
	 * Resumes auto-scrolling when the screen becomes visible again, on whichever pager viewPager
	 * currently holds.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		if (viewPager != null)
		{
			viewPager.startAutoScroll();
		}
	}

	/**
	 * Stops auto-scrolling while the screen is paused, so the pager does not keep advancing in the
	 * background.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (viewPager != null)
		{
			viewPager.stopAutoScroll();
		}
	}
}
