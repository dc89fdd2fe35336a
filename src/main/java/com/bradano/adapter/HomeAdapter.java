/*
 * Builds the home screen's category list: each Index element becomes a row that alternates between
 * a left and a right layout and shows name, advert text, three images and a GridView of promote
 * keywords. Tapping a row opens ProductListActivity with the category id. Tapping a keyword runs
 * getProduct, which queries search.php and, when the reply parses to a non-empty map of Goods,
 * opens ProductListActivity in search mode with that map. getItemViewType and getViewTypeCount
 * must agree (types 0 and 1, count 2) so the list hands back only recycled rows of the matching
 * layout.
 */
package com.bradano.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.dianshang.BaseActivity;
import com.bradano.dianshang.ProductListActivity;
import com.bradano.dianshang.R;
import com.bradano.entity.Goods;
import com.bradano.entity.Index;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HomeAdapter extends BaseAdapter {
	List<Index> mList = new ArrayList<Index>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	Context context;
	DisplayImageOptions options;

	public HomeAdapter(Context context, List<Index> mList) {
		super();
		this.context = context;
		this.mList = mList;
		// Options for this adapter's own images: memory and disk caching, a placeholder while
		// loading, EXIF orientation applied and full ARGB_8888 colour.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.default_image)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Even positions give type 0 and odd ones type 1; for example, position 5 is type 1.
		return position%2;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The listeners below capture this copy; the grid click callback's own position parameter
		// shadows the outer one, so location is what picks the row's Index there.
		final int location=position;
		if (convertView == null) {
			// Odd positions use item_home_left and even ones item_home_right; getItemViewType
			// already returns 0 or 1, so the extra %2 leaves it unchanged.
			if(getItemViewType(position)%2 !=0){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_home_left, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_home_right, null);
			}
			
			holder = new Holder();
			holder.home_gridview = (GridView) convertView.findViewById(R.id.home_gridview);
			holder.item_home_name = (TextView) convertView.findViewById(R.id.item_home_name);
			holder.item_home_image = (ImageView) convertView.findViewById(R.id.item_home_image);
			holder.item_home_abv_image = (ImageView) convertView.findViewById(R.id.item_home_abv_image);
			holder.item_home_abv = (TextView) convertView.findViewById(R.id.item_home_abv);
			holder.item_home_main = convertView.findViewById(R.id.item_home_main);
			holder.item_home_top_image = (ImageView)convertView.findViewById(R.id.item_home_top_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.item_home_abv.setText(mList.get(position).getAdvertise());
		holder.item_home_name.setText(mList.get(position).getCat_name());
			// The category image load is skipped when the image view's tag equals the cat_imgs
			// path; otherwise the path is loaded with the fixed host prefix.
			if(!mList.get(position).getCat_imgs().equals(holder.item_home_image.getTag())){
				imageLoader.displayImage("http://shop.example/"+ mList.get(position).getCat_imgs(), holder.item_home_image, options);
			}
		// The top banner loads only for a non-empty path; otherwise the image is cleared, so a
		// recycled row drops the previous row's banner.
		if((mList.get(position).getImages_adv() !=null)&&(!mList.get(position).getImages_adv().equals(""))){
			imageLoader.displayImage("http://shop.example/"+ mList.get(position).getImages_adv(), holder.item_home_top_image);
		}else{
			imageLoader.displayImage(null, holder.item_home_top_image);
		}
		// The small image follows the same tag test, with the small_img path.
		if(!mList.get(position).getSmall_img().equals(holder.item_home_abv_image.getTag())){
			imageLoader.displayImage("http://shop.example/"+ mList.get(position).getSmall_img(), holder.item_home_abv_image, options);
		}
		// A new listener is set on every bind and replaces the previous one, so a recycled row
		// opens the category it now shows.
		holder.item_home_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, ProductListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("code", mList.get(location).getCat_id());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// A new ArrayAdapter is built on each bind from this item's keyword list; the grid click
		// maps its position back into the same list to pick the search word.
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context, R.layout.menu_grid_text, mList.get(position).getPromote_keywords());
		holder.home_gridview.setAdapter(mAdapter);
		holder.home_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getProduct(mList.get(location).getPromote_keywords().get(position));
			}
		});
		return convertView;
	}
	
	/**
	 * Sends a GET with the keyword and a 5000 ms timeout. onStart shows the loading dialog, and
	 * onSuccess and onFailure both dismiss it, so they depend on onStart having run first.
	 */
	private void getProduct(final String word) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("keywords", word);
		finalHttp.get("http://shop.example/search.php",params, new AjaxCallBack<Object>() {
			Dialog dialog = null;
			@Override
			public void onStart() {
				super.onStart();
				dialog = BaseActivity.createLoadingDialog(context,context.getString(R.string.loading));
				dialog.show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				System.out.println(t.toString());
				// A body of the literal "null" means no results. Otherwise the JSON object is read
				// as a map from key to Goods, and a parse error falls into the catch, which shows
				// the same no-results toast. An empty map starts no activity and shows no toast.
				if (!t.toString().equals("null")) {
					try {
						Gson gson = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd hh:mm:ss").create();
						JsonObject jsonObject = new JsonParser().parse(t.toString()).getAsJsonObject();
						HashMap<String, Goods> map = gson.fromJson(jsonObject.toString(), new TypeToken<HashMap<String, Goods>>() {
						}.getType());
						if (map.size() > 0) {
							Intent intent = new Intent(context,ProductListActivity.class);
							Bundle bundle = new Bundle();
							// The "search" code plus the keyword and result map tell the list
							// screen to show these results.
							bundle.putString("code", "search");
							bundle.putString("keywords", word);
							bundle.putSerializable("map", map);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseActivity.showToast(context, "无相关商品");
					}
				} else {
					BaseActivity.showToast(context, "无相关商品");
				}
			}

			@Override
			public void onFailure(Throwable t,int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure or timeout dismisses the dialog and shows the network error
				// string.
				dialog.dismiss();
				BaseActivity.showToast(context,context.getString(R.string.net_error));
			}
		});
	}
	
	static class Holder {
		GridView home_gridview;
		TextView item_home_abv;
		TextView item_home_name;
		ImageView item_home_image;
		ImageView item_home_abv_image;
		ImageView item_home_top_image;
		View item_home_main;
	}
}
