/*
 * Lists promoted goods from a caller's list, showing each one's thumbnail, name and shop price.
 * Images use the display options shared through UILApplication. Tapping a row stores the goods in
 * the local FinalDb store when no record with its goods_id exists, then opens
 * ProductDetailActivity with that goods_id under the extra "key".
 */
package com.bradano.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.dianshang.ProductDetailActivity;
import com.bradano.dianshang.R;
import com.bradano.entity.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class PromotionAdapter extends BaseAdapter{
	
	Context context;
	List<Goods> mList=new ArrayList<Goods>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public PromotionAdapter(Context context,List<Goods> mList)
	{
		this.context=context;
		// The caller's list is kept by reference, so changes made to it show after
		// notifyDataSetChanged.
		this.mList=mList;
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
	static class Holder
	{
		View product_promotion_view;
		ImageView promotion_image;
		TextView promotion_name,promotion_price;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int location=position;
		Holder holder;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.item_product_promotion, null);
			holder=new Holder();
			holder.product_promotion_view=convertView.findViewById(R.id.product_promotion_view);
			holder.promotion_image=(ImageView) convertView.findViewById(R.id.promotion_image);
			holder.promotion_name=(TextView) convertView.findViewById(R.id.promotion_name);
			holder.promotion_price=(TextView) convertView.findViewById(R.id.promotion_price);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder) convertView.getTag();
		}
		imageLoader.displayImage("http://shop.example/"+mList.get(position).getGoods_thumb(), holder.promotion_image,UILApplication.options);
		holder.promotion_name.setText(mList.get(position).getGoods_name());
		// Only the shop price appears in this row; the promotion price is not used.
		holder.promotion_price.setText(mList.get(position).getShop_price());
		// A new listener is attached on every bind, so a recycled row opens the goods at its
		// current position rather than the one it last showed.
		holder.product_promotion_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FinalDb finalDb=FinalDb.create(context);
				// Each double quote in the id is doubled before it goes inside the double-quoted
				// literal. The goods is saved only when the lookup returns no record.
				List<Goods> saved=finalDb.findAllByWhere(Goods.class, "goods_id=\""+String.valueOf(mList.get(location).getGoods_id()).replace("\"", "\"\"")+"\"");
				if(saved.size()==0)
					finalDb.save(mList.get(location));
				
				Intent intent=new Intent(context,ProductDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("key", mList.get(location).getGoods_id());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
