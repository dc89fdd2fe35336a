package com.bradano.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bradano.dianshang.R;
import com.bradano.entity.Brand;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of brands under the goods list's "all" tab. The first row, 全部品牌, clears the
 * brand filter (brand_id null); a brand row hands its brand_id to the listener.
 */
public class ProductListPopuWindow extends PopupWindow {

	public interface onProductListSelectListener {
		void onProductListSelect(String brand_id);
	}

	// the list is copied, so later changes to the caller's list do not reach the rows
	private List<Brand> brands = new ArrayList<Brand>();
	private onProductListSelectListener mListener;

	public ProductListPopuWindow(Activity context, List<Brand> list) {
		super(context);
		// Throws if list is null.
		brands.addAll(list);

		View view = LayoutInflater.from(context).inflate(R.layout.popup_brand,
				null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the list gets touches and the back key closes the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		List<String> names = new ArrayList<String>();
		names.add("全部品牌");
		for (Brand brand : brands) {
			names.add(brand.getBrand_name());
		}
		ListView listView = (ListView) view
				.findViewById(R.id.popup_brand_listview);
		listView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.popup_brand_item, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The popup closes before the listener runs, and closes even with no listener.
				dismiss();
				if (mListener != null) {
					// Row 0 is the fixed 全部品牌 row, so brand rows map to brands at position - 1.
					if (position == 0) {
						mListener.onProductListSelect(null);
					} else {
						mListener.onProductListSelect(brands.get(position - 1)
								.getBrand_id());
					}
				}
			}
		});
	}

	public void setOnProductListSelectListener(
			onProductListSelectListener listener) {
		mListener = listener;
	}
}
