/*
 * Builds a three-level category browser inside a drawer. The top level lists categories fetched as
 * a JSON object keyed by integer id. Picking a top-level row opens the drawer and fills the second
 * list with its children and the third list with the first child's children. Picking a
 * second-level row refills the third list. Picking a third-level row opens the product list with
 * that category id and the whole tree. The drawer callbacks and the click handlers share is_open,
 * the click indexes and title_name to keep the highlight and the title in step.
 */
package com.bradano.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.CategoryDrawerOneAdapter;
import com.bradano.adapter.CategoryDrawerThreeAdapter;
import com.bradano.adapter.CategoryDrawerTwoAdapter;
import com.bradano.dianshang.BaseActivity;
import com.bradano.dianshang.ProductListActivity;
import com.bradano.dianshang.R;
import com.bradano.dianshang.SearchActivity;
import com.bradano.entity.Category;
import com.bradano.entity.CategoryDrawer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 分类页面
 */
public class ClassiftyDrawerFragment extends Fragment {
	@ViewInject(click = "clickEvent", id = R.id.category_drawer_search)
	ImageView category_drawer_search;// 分类侧边栏搜索按钮
	@ViewInject(id = R.id.category_drawer_one_listview, itemClick = "onelistItemClick")
	ListView category_drawer_one_listview;// 侧边栏一级分类列表选项
	@ViewInject(id = R.id.category_drawer_two_listview, itemClick = "twolistItemClick")
	ListView category_drawer_two_listview;// 侧边栏二级分类列表选项
	@ViewInject(id = R.id.category_drawer_three_listview, itemClick = "threelistItemClick")
	ListView category_drawer_three_listview;// 侧边栏三级分类列表选项
	@ViewInject(id = R.id.drawer_frame)
	View drawer_frame;// 分类侧边栏view
	@ViewInject(id = R.id.category_drawer_title)
	TextView category_drawer_title;// 分类侧边栏标题栏view
	// 滑动布局
	@ViewInject(id = R.id.drawer_layout)
	DrawerLayout drawer_layout;
	Activity mActivity;
	ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Category tree keyed by id; each value's getCat_id() returns the child map, nested down to
	 * the third level.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Integer, CategoryDrawer> map = new HashMap<Integer, CategoryDrawer>();
	CategoryDrawerOneAdapter categoryDrawerOneAdapter;
	CategoryDrawerTwoAdapter categoryDrawerTwoAdapter;
	CategoryDrawerThreeAdapter categoryDrawerThreeAdapter;
	/**
	 * List rows are turned into keys by copying each level's keySet into these lists, so row i
	 * means the i-th key in map iteration order. The adapters must show rows in that same order.
	 */
	List<Integer> one_keyList = new ArrayList<Integer>();
	List<Integer> two_keyList = new ArrayList<Integer>();
	List<Integer> three_keyList = new ArrayList<Integer>();
	/**
	 * -1 means no row chosen yet; choosing a new top-level row resets the second-level index to 0.
	 */
	int one_click_index = -1, two_click_index = -1;
	/**
	 * Whether the drawer counts as open, so the open and close work runs once per transition.
	 */
	Boolean is_open = false;
	/**
	 * The title shown while the drawer is open; it is restored on reopen and reset to the default
	 * when closed.
	 */
	String title_name = "商品分类";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A saved "activity" entry, if present, replaces the activity stored in onAttach.
		if (savedInstanceState != null && savedInstanceState.containsKey("activity")) {
			mActivity = (Activity) savedInstanceState.getSerializable("activity");
		}
		View menuView = inflater.inflate(R.layout.category_drawer, null);
		// Views must be injected before init, because init uses the injected views right away.
		FinalActivity.initInjectedView(this, menuView);
		init();
		return menuView;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init() {
		// 抽屉打开时不显示遮罩
		drawer_layout.setScrimColor(Color.TRANSPARENT);
		// Locked closed means the user cannot swipe the drawer open; onelistItemClick opens it in
		// code.
		drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.LEFT);
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawer_layout,
				R.drawable.qrcode_scan_box, R.string.drawer_open,
				R.string.drawer_close) {
			public void onDrawerClosed(View view) {

				// Closing clears the top-level highlight and shows the default title but keeps
				// title_name for the next open.
				if (is_open) {
					is_open = false;
					categoryDrawerOneAdapter.setSelectItem(-1);
					categoryDrawerOneAdapter.notifyDataSetInvalidated();
					category_drawer_title.setText("商品分类");
				}
			}

			public void onDrawerOpened(View drawerView) {
				if (!is_open) {
					is_open = true;
					categoryDrawerOneAdapter.setSelectItem(one_click_index);
					categoryDrawerOneAdapter.notifyDataSetInvalidated();
					category_drawer_title.setText(title_name);
				}
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
				// The slide offset runs from 0 to 1; above 0.9, for example 0.95, counts as open
				// and restores the highlight, while anything lower counts as closed.
				if (arg1 > 0.9) {// 如果完全开启
					if (!is_open) {
						is_open = true;
						categoryDrawerOneAdapter.setSelectItem(one_click_index);
						categoryDrawerOneAdapter.notifyDataSetInvalidated();
						category_drawer_title.setText(title_name);
					}
				} else {
					if (is_open) {// 如果关闭
						is_open = false;
						categoryDrawerOneAdapter.setSelectItem(-1);
						categoryDrawerOneAdapter.notifyDataSetInvalidated();
						category_drawer_title.setText("商品分类");
					}
				}

			}
		};
		// 设置手势监听
		drawer_layout.setDrawerListener(mDrawerToggle);
		// 取分类
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("act", "get_cat");
		finalHttp.get("http://shop.example/category_list.php", ajaxParams,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						// Relies on mActivity already being set by onAttach, which runs before
						// onCreateView calls init.
						dialog = BaseActivity.createLoadingDialog(mActivity,
								"加载中..");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// ----------------------数据获取，解析成功
						dialog.dismiss();
						if (!t.toString().equals("")) {
							System.out.println(t.toString());
							try {
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd hh:mm:ss").create();
								JsonObject jsonObject = new JsonParser().parse(
										t.toString()).getAsJsonObject();
								// Replaces the tree with the parsed object; its field names become
								// Integer keys. Any parse failure is caught and printed and leaves
								// the previous map.
								map = gson
										.fromJson(
												jsonObject.toString(),
												new TypeToken<Map<Integer, CategoryDrawer>>() {
												}.getType());
								// An empty result leaves the first list without an adapter.
								if (map.size() > 0) {
									categoryDrawerOneAdapter = new CategoryDrawerOneAdapter(
											getActivity(), map);
									category_drawer_one_listview
											.setAdapter(categoryDrawerOneAdapter);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
					}
				});
		// The title is set at once, before the category request returns.
		category_drawer_title.setText(title_name);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.category_drawer_search:// 分类侧边栏搜索按钮
			startActivity(new Intent(mActivity, SearchActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes configuration changes on to the drawer toggle so it can update its state.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Always opens the drawer but rebuilds the lists only when a different top-level row is
	 * tapped. For example, tapping row 2 after row 0 takes the third key, fills the second list
	 * with that category's children, highlights their first row and fills the third list from that
	 * first child.
	 */
	public void onelistItemClick(AdapterView<?> lisView, View view,
			int position, long arg3) {
		if (!is_open) {
			drawer_layout.openDrawer(drawer_frame);
			is_open = true;
		} else {
			drawer_layout.openDrawer(drawer_frame);
		}
		if (one_click_index != position) {
			one_click_index = position;
			two_click_index = 0;
			if (one_keyList.size() > 0) {
				one_keyList.clear();
			}
			if (two_keyList.size() > 0) {
				two_keyList.clear();
			}
			for (Integer j : map.keySet()) {
				one_keyList.add(j);
			}
			// The second-level keys come from the chosen top-level category, so the second-level
			// row positions map onto them.
			for (Integer j : map.get(one_keyList.get(one_click_index)).getCat_id().keySet()) {
				two_keyList.add(j);
			}
			categoryDrawerTwoAdapter = new CategoryDrawerTwoAdapter(getActivity(),
					map.get(one_keyList.get(one_click_index)).getCat_id());
			category_drawer_two_listview.setAdapter(categoryDrawerTwoAdapter);
			categoryDrawerTwoAdapter.setSelectItem(0);
			categoryDrawerTwoAdapter.notifyDataSetInvalidated();
			// The third list shows the first child's children; a child without any empties it.
			if (map.get(one_keyList.get(one_click_index)).getCat_id()
					.get(two_keyList.get(two_click_index)).getCat_id().size() > 0) {
				categoryDrawerThreeAdapter = new CategoryDrawerThreeAdapter(
						getActivity(),
						map.get(one_keyList.get(one_click_index)).getCat_id()
								.get(two_keyList.get(two_click_index)).getCat_id());
				category_drawer_three_listview.setAdapter(categoryDrawerThreeAdapter);
			} else {
				category_drawer_three_listview.setAdapter(null);
			}
			// The title becomes the chosen top-level category's name and is kept for later
			// reopenings.
			title_name = map.get(one_keyList.get(one_click_index)).getName();
			category_drawer_title.setText(title_name);
		}
	}

	/**
	 * Acts only on a new second-level row. It rebuilds the second-level keys from the current
	 * top-level category, refills the third list or clears it when the chosen child has no
	 * children, moves the highlight and shows that child's name as the title.
	 */
	public void twolistItemClick(AdapterView<?> lisView, View view,
			int position, long arg3) {
		if (two_click_index != position) {
			two_click_index = position;
			if (two_keyList.size() > 0) {
				two_keyList.clear();
			}
			for (Integer j : map.get(one_keyList.get(one_click_index)).getCat_id().keySet()) {
				two_keyList.add(j);
			}

			if (map.get(one_keyList.get(one_click_index)).getCat_id()
					.get(two_keyList.get(two_click_index)).getCat_id().size() > 0) {
				categoryDrawerThreeAdapter = new CategoryDrawerThreeAdapter(
						getActivity(),
						map.get(one_keyList.get(one_click_index)).getCat_id()
								.get(two_keyList.get(two_click_index)).getCat_id());
				category_drawer_three_listview.setAdapter(categoryDrawerThreeAdapter);
			} else {
				category_drawer_three_listview.setAdapter(null);
			}
			categoryDrawerTwoAdapter.setSelectItem(two_click_index);
			categoryDrawerTwoAdapter.notifyDataSetInvalidated();
			title_name = map.get(one_keyList.get(one_click_index)).getCat_id()
					.get(two_keyList.get(two_click_index)).getName();
			category_drawer_title.setText(title_name);
		}

	}

	/**
	 * Runs on every tap, with no same-row check. It maps the row to a third-level key through the
	 * current first- and second-level choices and sends that key as the "code" string, along with
	 * the whole tree under "map".
	 */
	public void threelistItemClick(AdapterView<?> lisView, View view,
			int position, long arg3) {
		if (three_keyList.size() > 0) {
			three_keyList.clear();
		}
		for (Integer j : map.get(one_keyList.get(one_click_index)).getCat_id()
				.get(two_keyList.get(two_click_index)).getCat_id().keySet()) {
			three_keyList.add(j);
		}
		Intent intent = new Intent(mActivity, ProductListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("code", "" + String.valueOf(three_keyList.get(position)));
		bundle.putSerializable("map", (Serializable)map);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
