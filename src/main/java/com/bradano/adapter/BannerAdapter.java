/*
 * Feeds a ViewPager with one inflated page per Banner, loading its ad_code image through the
 * shared ImageLoader options. A page's click opens ProductDetailActivity with the banner link as
 * the "key" extra, unless the link is null or empty. The list is the caller's own and is read on
 * every call, so the pager must be notified after that list changes.
 */
package com.bradano.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradano.application.UILApplication;
import com.bradano.dianshang.ProductDetailActivity;
import com.bradano.dianshang.R;
import com.bradano.entity.Banner;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pages of banner images (ad_code, a path on the shop's server). A tap opens the goods whose id is
 * the banner's link.
 */
public class BannerAdapter extends PagerAdapter {
	Context context;
	List<Banner> mList;

	public BannerAdapter(Context context, List<Banner> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's key object is the page View itself, as instantiateItem returns it, so an
		// identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Final so that the click listener below keeps the banner of this position, not whatever
		// the loop or pager holds later.
		final Banner banner = mList.get(position);
		// Inflated with attachToRoot false and added to the container explicitly below, since the
		// pager expects instantiateItem to attach the page itself.
		View view = LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.item_banner_image);
		ImageLoader.getInstance().displayImage("http://shop.example/" + banner.getAd_code(), image, UILApplication.options);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 广告链接为商品id
				if (banner.getLink() == null || banner.getLink().equals(""))
					return;
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("key", banner.getLink());
				context.startActivity(intent);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast holds because instantiateItem always returns the page View as its key.
		container.removeView((View) object);
	}
}
