/*
 * Builds the slide-out filter menu of the product list. When its view is created, getData fetches
 * the brand list and the filter groups for the given id, fills the list adapter and sets the
 * drawer lock mode from the result. Tapping a group opens GoodsSelectActivity with that Select.
 * The result comes back through onActivityResult, which rebuilds filter_attr and the selected
 * flags. The two confirm buttons pass filter_attr to the registered listener, and the clear button
 * resets every group.
 */
package com.bradano.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.SelectAdapter;
import com.bradano.dianshang.GoodsSelectActivity;
import com.bradano.dianshang.ProductListActivity;
import com.bradano.dianshang.R;
import com.bradano.entity.AttrValues;
import com.bradano.entity.Brand;
import com.bradano.entity.Select;
import com.bradano.widget.ProductListPopuWindow;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/***
 * 产品列表界面侧滑菜单Fragment
 * 
 */
@SuppressLint("ValidFragment")
public class MenuFragment extends Fragment {
	/**
	 * Null until a response carries a non-empty brand list; each such response builds a new popup.
	 */
	public static ProductListPopuWindow menu;
	Activity mActivity;
	@ViewInject(id = R.id.product_right_listview, itemClick = "listItemClick")
	ListView product_right_listview;
	/**
	 * Replaced by the parsed list in getData; each value in a group's attr_list carries a selected
	 * string of "1" or "0".
	 */
	List<Select> filters = new ArrayList<Select>();
	SelectAdapter mAdapter;
	@ViewInject(id = R.id.product_menu_check)
	Button product_menu_check;
	@ViewInject(id = R.id.product_menu_check_2)
	Button product_menu_check_2;
	@ViewInject(click = "clickEvent", id = R.id.product_right_clear)
	Button product_right_clear;
	/**
	 * Dot-joined attribute ids, such as "12.30". It is null until the first clear or returned
	 * result, and while it is null neither confirm button calls the listener.
	 */
	StringBuffer filter_attr;
	/**
	 * Holds 0 or 1, kept in step with the image shown by goods_select_jifen.
	 */
	int flag = 0;
	@ViewInject(click = "clickEvent", id = R.id.goods_select_jifen)
	ImageView goods_select_jifen;
	String id = null;
	/**
	 * Replaced whenever getData parses a brand list.
	 */
	public static List<Brand> brands = new ArrayList<Brand>();

	public interface onProductMenuClickListener {
		void onMenuClick(String filter);
	}

	private onProductMenuClickListener mListener = null;

	public void setOnProductMenuClickListener(onProductMenuClickListener listener) {
		mListener = listener;
	}
	/**
	 * The id is sent as the "id" request parameter in getData.
	 */
	public MenuFragment(String id) {
		super();
		this.id = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View menuView = inflater.inflate(R.layout.product_right, null);
		FinalActivity.initInjectedView(this, menuView);
		// This button closes the drawer only when a listener is set; the second button closes it
		// in every case.
		product_menu_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					ProductListActivity.mDrawerLayout.closeDrawers();
					if (filter_attr != null) {
						mListener.onMenuClick(filter_attr.toString());
					}
				}
			}
		});
		product_menu_check_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductListActivity.mDrawerLayout.closeDrawers();
				if (mListener != null) {
					if (filter_attr != null) {
						mListener.onMenuClick(filter_attr.toString());
					}
				}
			}
		});
		// The request runs on each view creation, and the list is filled only when the response
		// arrives.
		getData(id);
		return menuView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.goods_select_jifen:
			if (flag == 0) {
				goods_select_jifen.setImageResource(R.drawable.confirm_order_select_btn_1);
				flag = 1;
			} else {
				goods_select_jifen.setImageResource(R.drawable.confirm_order_select_btn_2);
				flag = 0;
			}
			break;
		case R.id.product_right_clear:
			// Every value is set to "0", then the first value of each non-empty group is set to
			// "1". filter_attr is emptied, so a later confirm sends "".
			for (Select s : filters) {
				for (AttrValues values : s.getAttr_list()) {
					values.setSelected("0");
				}
				for (int i = 0; i < s.getAttr_list().size(); i++) {
					s.getAttr_list().get(0).setSelected("1");
				}
			}
			filter_attr = new StringBuffer();
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilt from scratch on every result, so a result code other than 1 leaves it as an
		// empty string.
		filter_attr = new StringBuffer();
		if (resultCode == 1) {
			// Result code 1 carries the edited group under "select"; the extras bundle must be
			// present.
			Select select = (Select) data.getExtras().getSerializable("select");
			// 回填
			if (null != select) {
				for (Select s : filters) {
					// Groups are matched by name, and index i is used in both lists, so both
					// attribute lists must be in the same order. The edited group takes its new
					// picks; every other group keeps its own, so the filter holds all groups.
					Select from = s.getFilter_attr_name().equals(select.getFilter_attr_name()) ? select : s;
					// For groups other than the edited one, from and s are the same list, so the
					// reset at the first pick turns later picks in that group to "0" and the group
					// adds at most one id. The edited group adds each of its picks.
					for (int i = 0; i < from.getAttr_list().size(); i++) {
						if (from.getAttr_list().get(i).getSelected().equals("1")) {
							// The first id is appended bare and later ids get a "." prefix: id 12
							// picked in the first group and 30 in the second give "12.30".
							if (filter_attr.toString().equals("")) {
								filter_attr.append(s.getAttr_list().get(i).getAttr_id());
							} else {
								filter_attr.append("."+s.getAttr_list().get(i).getAttr_id());
							}
							// Afterwards s has only the latest picked index marked "1", even when
							// the returned group picked several.
							for (AttrValues values : s.getAttr_list()) {
								values.setSelected("0");
							}
							s.getAttr_list().get(i).setSelected("1");
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Called through the ViewInject itemClick binding; request code 0 is not checked in
	 * onActivityResult.
	 */
	public void listItemClick(AdapterView<?> lisView, View view, int position,long id) {
		Intent intent = new Intent(mActivity, GoodsSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("select", filters.get(position));
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity is the Context later used for the intent, the adapter and the brand popup.
		mActivity = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void getData(String id) {
		FinalHttp finalHttp = new FinalHttp();
		// Timeout of 5 × 1000 = 5000 ms.
		finalHttp.configTimeout(5 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		finalHttp.get("http://shop.example/goods_list_filter.php", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// An empty body changes nothing, including the drawer lock mode.
				if (!t.toString().equals("")) {
					try {
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
						// Each key is parsed from the raw text separately; a missing "brand_list"
						// or "all_attr_list" throws and ends in the catch.
						JsonArray jsonArray2 = new JsonParser().parse(t.toString()).getAsJsonObject().get("brand_list").getAsJsonArray();
						brands = gson.fromJson(jsonArray2.toString(), new TypeToken<List<Brand>>() {}.getType());
						// When the list is empty, menu keeps whatever popup it held before.
						if (brands.size() > 0) {
							menu = new ProductListPopuWindow(mActivity, brands);
						} else {
							brands.clear();
						}
						JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("all_attr_list").getAsJsonArray();
						// An empty all_attr_list leaves filters, the adapter and the drawer lock
						// mode as they were.
						if (jsonArray.size() > 0) {// 筛选项
							filters = gson.fromJson(jsonArray.toString(), new TypeToken<List<Select>>() {}.getType());
							if (filters.size() > 0) {
								// The drawer can be opened only when there is at least one filter
								// group.
								ProductListActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
								mAdapter = new SelectAdapter(mActivity, filters);
								product_right_listview.setAdapter(mAdapter);
							} else {
								ProductListActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any parse failure locks the drawer closed, even if the brand popup was
						// already built.
						ProductListActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
