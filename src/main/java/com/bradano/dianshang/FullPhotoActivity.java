/*
 * Shows a swipeable full-screen gallery of the photo paths passed in the "photo" extra. Each
 * page's relative path is joined to the shop's base address and loaded by ImageLoader. The pager
 * adapter reads the shared photos list for both the page count and the page content. The
 * page-change listener and the first call in onCreate both go through showPage, so the title
 * always matches the visible page.
 */
package com.bradano.dianshang;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 晒图大图："photo"里的相对路径加上商城地址，左右翻页，标题显示第几张。
 */
public class FullPhotoActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.full_photo_pager)
	ViewPager full_photo_pager;

	/**
	 * Starts empty so that getCount and showPage still work when no usable extra arrives.
	 */
	List<String> photos = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_photo);
		right.setVisibility(View.GONE);
		Object photo = getIntent().getSerializableExtra("photo");
		// Any extra that is not a List, including a missing one, leaves the empty list in place,
		// and the pager then shows no pages.
		if (photo instanceof List) {
			photos = (List<String>) photo;
		}
		full_photo_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// This comparison works because instantiateItem returns the ImageView itself as
				// the page key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(FullPhotoActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage("http://shop.example/" + photos.get(position), image,
						UILApplication.options);
				// The view must be added to the container here, because the pager does not attach
				// it by itself.
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		full_photo_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// The listener is not called for the first page, so the title is set by hand. With 5
		// photos it reads "1/5", and swiping to position 2 gives "3/5".
		showPage(0);
	}

	private void showPage(int position) {
		topText.setText(photos.isEmpty() ? "查看图片" : (position + 1) + "/" + photos.size());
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
