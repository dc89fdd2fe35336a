package com.bradano.adapter;

import android.content.Context;

import com.bradano.entity.Banner;

import java.util.List;

/**
 * The banner pager at the top of a promotion page; it behaves as the home banner.
 */
public class SpecialBannerAdapter extends BannerAdapter {

	/**
	 * Same pages and tap behavior as BannerAdapter.
	 */
	public SpecialBannerAdapter(Context context, List<Banner> mList) {
		super(context, mList);
	}
}
