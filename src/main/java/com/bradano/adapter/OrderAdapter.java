/*
 * Lists orders, each row showing the first goods item's thumbnail and name, the number of goods,
 * the total, the time, the status and the payment name, plus an action button that depends on the
 * status. getItemViewType maps the status text to four types and getViewTypeCount declares four,
 * so a recycled row always comes from a row of the same type. That is why the button text and
 * click listener are set only at inflation, while the button's tag is refreshed with the position
 * on every bind. The pay button starts AlipayActivity or WXPayActivity for a result, and the
 * review button opens a dialog built by showListView that leads to CommentActivity.
 */
package com.bradano.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradano.application.UILApplication;
import com.bradano.dianshang.AlipayActivity;
import com.bradano.dianshang.BaseActivity;
import com.bradano.dianshang.CommentActivity;
import com.bradano.dianshang.R;
import com.bradano.dianshang.wxapi.WXPayActivity;
import com.bradano.entity.Order;
import com.bradano.entity.Order_Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
public class OrderAdapter extends BaseAdapter {
	Activity context;
	List<Order> mList = new ArrayList<Order>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Status texts matched against each order's status; getItemViewType checks indexes 0, 5 and 4,
	 * and every other value falls into type 3.
	 */
	private String statue[]={"买家未付款","买家已付款","卖家配货中","卖家发货中","卖家已发货","交易完成","订单已取消"};
	/**
	 * Stays null until setOnRightItemClickListener is called; right-panel clicks are ignored while
	 * it is null.
	 */
	private onRightItemClickListener mListener = null;
	/**
	 * Width in pixels given to every row's right panel; 0 collapses it.
	 */
	private int mRightWidth = 0;
	/**
	 * When false, the right panel never gets a click listener.
	 */
	private Boolean is_delete = false;

	/**
	 * Leaves context unset and mList empty, so getCount returns 0.
	 */
	public OrderAdapter() {
	}

	public OrderAdapter(Activity context, List<Order> mList,
						Boolean is_delete, int mRightWidth) {
		super();
		this.context = context;
		this.mList = mList;
		this.is_delete = is_delete;
		this.mRightWidth = mRightWidth;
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
		// Type 0 is the pay button, 1 the review button, 2 the confirm-receipt button and 3 no
		// button. For example, a status equal to statue[5] returns 1.
		if (statue[0].equals(mList.get(position).getOrder_status())) {
			return 0;
		}else if (statue[5].equals(mList.get(position).getOrder_status())) {
			return 1;
		}else if (statue[4].equals(mList.get(position).getOrder_status())) {
			return 2;
		}else{
			return 3;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns, so that rows are only
		// reused within their own type.
		return 4;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order, null);
			holder = new Holder();
			holder.order_shop_image = (ImageView) convertView
					.findViewById(R.id.order_shop_image);
			holder.order_confirm_time = (TextView) convertView
					.findViewById(R.id.order_confirm_time);
			holder.order_list_money = (TextView) convertView
					.findViewById(R.id.order_list_money);
			holder.shop_cart_notes = (TextView) convertView
					.findViewById(R.id.shop_cart_notes);
			holder.order_list_number = (TextView) convertView
					.findViewById(R.id.order_list_number);
			holder.order_status = (TextView) convertView
					.findViewById(R.id.order_status);
			holder.item_order_bottom = (TextView) convertView
					.findViewById(R.id.item_order_bottom);
			holder.order_pay_name = (TextView) convertView
					.findViewById(R.id.order_pay_name);
			holder.order_right = (RelativeLayout) convertView
					.findViewById(R.id.order_right);
		
			if (getItemViewType(position) == 0) {
				holder.item_order_bottom.setText("立即支付");
				holder.item_order_bottom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// the row view is recycled, so the bound position comes from the tag
						int location = (Integer) v.getTag();
						String pay_type=mList.get(location).getPay_name();
						// The payment name is compared with two fixed names, and any other name
						// does nothing. Both routes pass the same bundle keys: a fixed title, the
						// total fee, and the order serial number as order_id.
						if(pay_type.equals("支付宝")){
							Intent intent = new Intent(context, AlipayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("pay_name", "示例商城订单");
							bundle.putString("pay_money", mList.get(location).getTotal_fee());
							bundle.putString("order_id", mList.get(location).getOrder_sn());
							intent.putExtras(bundle);
							// Both payment routes use request code 0, so the hosting activity
							// receives the result.
							context.startActivityForResult(intent, 0);
						}else if(pay_type.equals("微信支付")){
							Intent intent = new Intent(context, WXPayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("pay_name", "示例商城订单");
							bundle.putString("pay_money", mList.get(location).getTotal_fee());
							bundle.putString("order_id", mList.get(location).getOrder_sn());
							intent.putExtras(bundle);
							context.startActivityForResult(intent, 0);
						}
					}
				});
				
			}else if (getItemViewType(position) == 1) {
				holder.item_order_bottom.setText("评价");
				holder.item_order_bottom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int location = (Integer) v.getTag();
						// Passes the whole order's goods list and its id so the dialog can pick
						// one item to review.
						showListView(mList.get(location).getOrder_goods(),mList.get(location).getOrder_id());
					}
				});
			}else if (getItemViewType(position) == 2) {
				// No listener is attached for this type.
				holder.item_order_bottom.setText("确认收货");
			}else if (getItemViewType(position) == 3) {
				// Only hidden here; since type-3 rows are reused only at type-3 positions, the
				// button never has to be made visible again.
				holder.item_order_bottom.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Set on every bind, new or reused, so the listeners attached at inflation read the
		// current position.
		holder.item_order_bottom.setTag(position);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.order_right.setLayoutParams(lp2);
		// The listener is recreated on each bind so that it captures this bind's position.
		if (is_delete) {
			holder.order_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onRightItemClick(v, position);
					}
				}
			});
		}

		holder.order_confirm_time.setText(mList.get(position).getOrder_time());
		holder.order_list_money.setText("￥"+mList.get(position).getTotal_fee());
		// Reads only the first goods entry, so each order needs at least one goods item or get(0)
		// throws.
		imageLoader.displayImage("http://shop.example/"
				+ mList.get(position).getOrder_goods().get(0).getGoods_thumb(),
				holder.order_shop_image, UILApplication.options);
		holder.shop_cart_notes.setText(mList.get(position).getOrder_goods().get(0).getGoods_name());
		// Shows the count of goods entries, not the sum of their quantities.
		holder.order_list_number.setText("X"+mList.get(position).getOrder_goods().size());
		holder.order_status.setText(mList.get(position).getOrder_status());
		holder.order_pay_name.setText(mList.get(position).getPay_name());

		return convertView;
	}
	
	/**
	 * goods holds one order's goods. Rows in the dialog map to this list by position.
	 */
	private void showListView(final List<Order_Goods> goods,final String order_id){
		View v = LayoutInflater.from(context).inflate(R.layout.prodcut_comment_listview, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view3);
		ListView listView = (ListView) v.findViewById(R.id.listview);
		// Names are taken in list order, so a clicked dialog row's position indexes goods
		// directly.
		String mItems[]=new String[goods.size()];
		for (int i = 0; i < goods.size(); i++) {
			mItems[i]=goods.get(i).getGoods_name();
		}
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context, R.layout.spinner_textview, mItems);
		listView.setAdapter(mAdapter);
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(true);
		// The dialog's content is dialog_view3 from the inflated view; the list and the cancel
		// text are looked up in that same inflated view.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingDialog.show();
		TextView exit_cancle=(TextView) v.findViewById(R.id.exit_cancle);
		exit_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				loadingDialog.dismiss();
				// An is_comment value of "0" opens CommentActivity with the goods name, goods id
				// and order id; any other value shows a toast instead. The dialog is dismissed
				// first in both cases.
				if(goods.get(position).getIs_comment().equals("0")){
					Intent intent = new Intent(OrderAdapter.this.context, CommentActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("goods_name", goods.get(position).getGoods_name());
					bundle.putString("goods_id", goods.get(position).getGoods_id());
					bundle.putString("order_id", order_id);
					intent.putExtras(bundle);
					OrderAdapter.this.context.startActivity(intent);
				}else{
					BaseActivity.showToast(OrderAdapter.this.context, "您已评论过该商品");
				}
			}
		});
	}
	
	/**
	 * Caches view lookups so findViewById runs only when a row is first inflated.
	 */
	static class Holder {
		ImageView order_shop_image;
		TextView order_confirm_time, order_list_money, shop_cart_notes,
				order_list_number, order_status,order_pay_name,item_order_bottom;
		RelativeLayout order_right;
	}

    /**
     * Implemented by the host to react to right-panel taps; position is the one bound when the
     * listener was attached.
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    /**
     * 设置监听器
     */
    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }
}
