/*
 * Supplies ViewPager pages for a goods' gallery: each position inflates the banner page layout and
 * loads that Gallery's img_url through the shared ImageLoader options. Pages have no click
 * handling, and the page View serves as its own key.
 */
package com.bradano.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradano.application.UILApplication;
import com.bradano.dianshang.R;
import com.bradano.entity.Gallery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pages of a goods' gallery images (img_url, a path on the shop's server).
 */
public class ProductImageAdapter extends PagerAdapter {
	Context context;
	List<Gallery> mList;

	public ProductImageAdapter(Context context, List<Gallery> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Reuses the banner item layout; attachToRoot is false because the view is added to the
		// container just below.
		View view = LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.item_banner_image);
		ImageLoader.getInstance().displayImage("http://shop.example/" + mList.get(position).getImg_url(), image, UILApplication.options);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the View that instantiateItem returned for this position.
		container.removeView((View) object);
	}
}
