/*
 * Shows the goods of one category, or the results of a search, as a list or a grid, and fetches
 * them from category.php or search.php. Fetched goods live in map, an insertion-ordered map keyed
 * by the server's keys, and keyList holds the same keys in the same order so a row position can be
 * turned back into a Goods. Each new query (a sort button, a drawer filter or a brand choice)
 * clears both collections, resets page to 1 and calls getList or searchSort. Load-more keeps both
 * collections and increments page. Both adapters are built over map, and getList's success handler
 * asks the current adapter to refresh after merging.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.ProductGridAdapter;
import com.bradano.adapter.ProductListAdapter;
import com.bradano.entity.Goods;
import com.bradano.fragment.MenuFragment;
import com.bradano.maxwin.XListView;
import com.bradano.widget.ProductListPopuWindow;
import com.bradano.widget.StickyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Acts as the listener for the list's pull events, the drawer menu's filter clicks, the sticky
 * header's touch handoff and the brand popup's selection.
 */
public class ProductListActivity extends FragmentActivity implements
		XListView.IXListViewListener, MenuFragment.onProductMenuClickListener,
		StickyLayout.OnGiveUpTouchEventListener,
		ProductListPopuWindow.onProductListSelectListener {
	@ViewInject(id = R.id.product_listview)
	XListView mListView;
	/**
	 * Insertion order keeps keyList indices matching display order; in search mode this is
	 * replaced by the map carried in the intent.
	 */
	Map<String, Goods> map = new LinkedHashMap<String, Goods>();
	SharedPreferences preferences;
	/**
	 * Maps a row index (minus the header row) to its key in map.
	 */
	List<String> keyList = new ArrayList<String>();
	ProductListAdapter listAdapter;
	ProductGridAdapter gridAdapter;
	MenuFragment menu;
	public static DrawerLayout mDrawerLayout;
	String code = null;
	/**
	 * Holds "asc" or "desc" and is sent as the order parameter; both sort buttons toggle this one
	 * field.
	 */
	String sort = "desc";
	int page = 1;
	/**
	 * A page holding more than this many goods turns load-more on; a page with this many or fewer
	 * turns it off.
	 */
	int pare_number = 29;
	/**
	 * 0 for list, 1 for grid; decides which adapter getList and searchSort build or refresh.
	 */
	int mode = 0;
	/**
	 * Field to sort by, either "click_count" or "shop_price"; it stays empty until a sort button
	 * is pressed and is sent as the sort parameter.
	 */
	String getMode = "";
	String filter_attr = null;
	/**
	 * Non-null only when the screen was opened from search; it routes sorting to searchSort and
	 * stops load-more.
	 */
	String keywords = null;
	String brand_id = null;
	@ViewInject(id = R.id.main_left_drawer_layout)
	FrameLayout main_left_drawer_layout;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(id = R.id.product_list_search_textview)
	TextView product_list_search_textview;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(click = "clickEvent", id = R.id.product_list_search)
	View product_list_search;
	@ViewInject(click = "clickEvent", id = R.id.product_list_button)
	ImageView product_list_button;
	@ViewInject(click = "clickEvent", id = R.id.product_grid_button)
	ImageView product_grid_button;

	@ViewInject(click = "clickEvent", id = R.id.product_list_all)
	View product_list_all;

	@ViewInject(click = "clickEvent", id = R.id.product_order_click)
	View product_order_click;
	@ViewInject(click = "clickEvent", id = R.id.product_order_price)
	View product_order_price;

	@ViewInject(id = R.id.product_list_person_image)
	ImageView product_list_person_image;
	@ViewInject(id = R.id.product_list_price_image)
	ImageView product_list_price_image;

	@ViewInject(id = R.id.sticky_layout)
	StickyLayout stickyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// discard saved fragment state so the menu fragment is created anew
		if (savedInstanceState != null) {
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);

		// Must run after setContentView so the @ViewInject fields are bound before mListView is
		// used below.
		FinalActivity.initInjectedView(this);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);

		// Load-more starts off and is turned on only when a large enough page arrives.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this, 0);

		mListView.setRefreshTime();
		preferences = getSharedPreferences("user", MODE_PRIVATE);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			code = bundle.getString("code");
			// Only an empty code skips the initial fetch.
			if (!"".equals(code)) {
				// In search mode the results come in the intent rather than from the network, the
				// drawer button is made unclickable and the brand button is hidden.
				if ("search".equals(code)) {
					right.setClickable(false);

					product_list_all.setVisibility(View.GONE);
					keywords = bundle.getString("keywords");
					map = (HashMap<String, Goods>) bundle
							.getSerializable("map");
					if (map.size() > 0) {
						if (map.size() > pare_number) {
							mListView.setPullLoadEnable(true);
						} else {
							mListView.setPullLoadEnable(false);
						}
						for (String key : map.keySet()) {
							keyList.add(key);
						}
						listAdapter = new ProductListAdapter(this, map);
						mListView.setAdapter(listAdapter);
					}
				} else {
					// The first category load sends an empty sort and order and shows the loading
					// dialog.
					getList(code, true, "", "");
				}
			}
		}

		if (menu == null) {
			menu = new MenuFragment(code);
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.main_left_drawer_layout, menu).commit();
		// A transparent scrim means the content is not dimmed while the drawer is open.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		menu.setOnProductMenuClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// Before the detail screen opens, the tapped goods is stored in the local
				// database.
				FinalDb finalDb = FinalDb.create(ProductListActivity.this);

				// position - 1 skips the list header
				List<Goods> mList = finalDb.findAllByWhere(Goods.class,
						"goods_id=\""
								+ map.get(keyList.get(position - 1))
										.getGoods_id().replace("\"", "\"\"") + "\"");
				// Saves only when no row with this goods_id exists, so repeated taps don't add
				// duplicates.
				if (mList.size() == 0) {
					finalDb.save(map.get(keyList.get(position - 1)));

				}
				Intent intent = new Intent(ProductListActivity.this,
						ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("key",
						map.get(keyList.get(position - 1)).getGoods_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		stickyLayout.setOnGiveUpTouchEventListener(this);
		int height = stickyLayout.getHeaderHeight();
		// Animates the header from height 0 up to its measured height over 1000 ms.
		stickyLayout.smoothSetHeaderHeight(0, height, 1000);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			mDrawerLayout.openDrawer(main_left_drawer_layout);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.product_list_search:
			// An empty search box opens a blank search screen; otherwise the trimmed text is
			// passed as "word".
			if (product_list_search_textview.getText().toString().trim()
					.equals("")) {
				startActivity(new Intent(ProductListActivity.this,
						SearchActivity.class));
			} else {
				Intent intent2 = new Intent(ProductListActivity.this,
						SearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("word", product_list_search_textview.getText()
						.toString().trim());
				intent2.putExtras(bundle);
				startActivity(intent2);
			}
			break;
		case R.id.product_list_button:
			mode = 0;
			product_list_button.setImageResource(R.drawable.product_menu_list_ico2);
			product_grid_button
					.setImageResource(R.drawable.product_menu_images_ico1);
			// Switching views builds a new adapter over the same map without refetching.
			listAdapter = new ProductListAdapter(this, map);
			mListView.setAdapter(listAdapter);
			break;
		case R.id.product_grid_button:
			mode = 1;
			product_list_button.setImageResource(R.drawable.product_menu_list_ico1);
			product_grid_button
					.setImageResource(R.drawable.product_menu_images_ico2);
			gridAdapter = new ProductGridAdapter(this, map);
			mListView.setAdapter(gridAdapter);
			break;
		case R.id.product_list_all:
			// The brand popup opens only once MenuFragment has loaded at least one brand.
			if (MenuFragment.brands.size() > 0) {
				MenuFragment.menu.showAsDropDown(product_list_all, 0, 0);
				MenuFragment.menu.setOnProductListSelectListener(this);
			}
			break;
		case R.id.product_order_click:
			if (map.size() > 0) {
				map.clear();
				keyList.clear();
			}
			getMode = "click_count";
			page = 1;
			// The first press turns the default "desc" into "asc". Since the price button shares
			// this field, pressing price after popularity flips from whatever state popularity
			// left.
			if (sort.equals("desc")) {
				sort = "asc";
				product_list_person_image
						.setImageResource(R.drawable.product_list_select_ico_2);
			} else {
				sort = "desc";
				product_list_person_image
						.setImageResource(R.drawable.product_list_select_ico);
			}
			// A null keywords means category mode, where pages come from getList.
			if (keywords == null) {
				getList(code, true, getMode, sort);
			} else {
				searchSort(keywords, getMode, sort);
			}
			break;
		case R.id.product_order_price:
			if (map.size() > 0) {
				map.clear();
				keyList.clear();
			}
			getMode = "shop_price";
			page = 1;
			if (sort.equals("desc")) {
				sort = "asc";
				product_list_price_image
						.setImageResource(R.drawable.product_list_select_ico_2);
			} else {
				sort = "desc";
				product_list_price_image
						.setImageResource(R.drawable.product_list_select_ico);
			}
			if (keywords == null) {
				getList(code, true, getMode, sort);
			} else {
				searchSort(keywords, getMode, sort);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(int id) {

	}

	@Override
	public void onLoadMore(int id) {
		// search.php answers with every match at once, so search results have no next page.
		if (keywords != null) {
			mListView.setPullLoadEnable(false);
			onLoad(1);
			return;
		}
		page++;
		// map is kept so the new page is appended; onSuccess clears keyList and re-adds every key
		// of map, so an empty page or a failure leaves keyList whole.
		getList(code, false, getMode, sort);
	}

	/**
	 * Ignores id and ends both the refresh and the load-more animations.
	 */
	private void onLoad(int id) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime();
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long arg3) {

	}

	/**
	 * Callers pass getMode as sort and the asc/desc field as order, so the request's "sort"
	 * carries the field name and "order" carries the direction; after a first price tap it sends
	 * sort=shop_price, order=asc, page=1. flag is true for a new query, which shows a dialog, and
	 * false for load-more.
	 */
	private void getList(String code, final boolean flag, String sort,
			String order) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("id", code);
		params.put("page", page + "");
		params.put("sort", sort);
		params.put("order", order);
		// filter_attr is sent even when null, while brand is added only once a brand has been
		// chosen.
		params.put("filter_attr", filter_attr);
		if (brand_id != null) {
			params.put("brand", brand_id);
		}

		finalHttp.get("http://shop.example/category.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();
				// The dialog exists only when flag is set, so every dismiss is guarded by the same
				// flag.
				if (flag) {
					dialog = BaseActivity.createLoadingDialog(
							ProductListActivity.this,
							getResources().getString(R.string.loading));
					dialog.show();
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (flag) {
					dialog.dismiss();
				}
				onLoad(1);
				// A body of "[]" means there are no goods, so load-more is turned off and a toast
				// is shown.
				if (!t.toString().equals("[]")) {
					try {
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd hh:mm:ss").create();
						JsonObject jsonObject = new JsonParser().parse(
								t.toString()).getAsJsonObject();
						Map<String, Goods> map2 = gson.fromJson(
								jsonObject.toString(),
								new TypeToken<Map<String, Goods>>() {
								}.getType());
						// Appends the new page; a key that is already present is overwritten in
						// place and keeps its position.
						map.putAll(map2);
						// The threshold looks at this page's size, not the total: a page of 30
						// turns load-more on, a page of 10 turns it off, and an empty object
						// leaves it unchanged.
						if (map2.size() > 0) {
							if (map2.size() > pare_number) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						}
						// keyList is rebuilt from the whole map in iteration order. The item click
						// handler indexes it by row, so it must mirror map exactly.
						if (map.size() > 0) {
							keyList.clear();
							for (String key : map.keySet()) {
								keyList.add(key);
							}
							// The adapter for the current mode is created on the first results and
							// is later told to refresh through updateList or updateGrid.
							if (mode == 0) {
								if (listAdapter == null) {
									listAdapter = new ProductListAdapter(
											ProductListActivity.this, map);
									mListView.setAdapter(listAdapter);
								} else {
									listAdapter.updateList();
								}
							} else {
								if (gridAdapter == null) {
									gridAdapter = new ProductGridAdapter(
											ProductListActivity.this, map);
									mListView.setAdapter(gridAdapter);
								} else {
									gridAdapter.updateGrid();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mListView.setPullLoadEnable(false);
					BaseActivity.showToast(ProductListActivity.this, "\u6682\u65e0\u5546\u54c1");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (flag) {
					dialog.dismiss();
				} else {
					// the page that failed is asked for again by the next load-more
					page--;
				}
				onLoad(1);
				BaseActivity.showToast(ProductListActivity.this,
						getResources().getString(R.string.net_error));
			}

		});

	}

	@Override
	public void onMenuClick(String filter_attr) {
		mDrawerLayout.closeDrawers();
		if (map.size() > 0) {
			map.clear();
			keyList.clear();
		}
		page = 1;
		this.filter_attr = filter_attr;
		getList(code, true, getMode, sort);
	}

	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		boolean isTop = false;
		if (mListView.getFirstVisiblePosition() == 0) {
			View view = mListView.getChildAt(0);
			if (view != null && view.getTop() >= 0) {
				isTop = true;
			}
		}
		return isTop;
	}

	@Override
	public void onProductListSelect(String brand_id) {
		if (map.size() > 0) {
			map.clear();
			keyList.clear();
		}
		page = 1;
		this.brand_id = brand_id;
		getList(code, true, getMode, sort);
	}

	/**
	 * Sends no page, and on success replaces map with a new object instead of merging into it.
	 */
	private void searchSort(String word, String sort, String order) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("keywords", word);
		params.put("sort", sort);
		params.put("order", order);
		finalHttp.get("http://shop.example/search.php", params,
				new AjaxCallBack<Object>() {
					Dialog dialog = null;

					@Override
					public void onStart() {
						super.onStart();
						dialog = BaseActivity.createLoadingDialog(
								ProductListActivity.this, "\u52a0\u8f7d\u4e2d...");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dialog.dismiss();
						// A body of the text "null" is skipped, and no toast is shown.
						if (!t.toString().equals("null")) {
							try {
								Gson gson = new GsonBuilder().setDateFormat(
										"yyyy-MM-dd hh:mm:ss").create();
								JsonObject jsonObject = new JsonParser().parse(
										t.toString()).getAsJsonObject();
								// Because the field now points to a new map, new adapters are
								// built instead of calling updateList or updateGrid, and the
								// drawer is locked shut. keyList is refilled from the new keys;
								// clickEvent clears it before calling.
								map = gson
										.fromJson(
												jsonObject.toString(),
												new TypeToken<Map<String, Goods>>() {
												}.getType());
								if (map.size() > 0) {
									mDrawerLayout
											.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
									for (String key : map.keySet()) {
										keyList.add(key);
									}
									if (mode == 0) {
										listAdapter = new ProductListAdapter(
												ProductListActivity.this, map);
										mListView.setAdapter(listAdapter);
									} else {
										gridAdapter = new ProductGridAdapter(
												ProductListActivity.this, map);
										mListView.setAdapter(gridAdapter);
									}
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
						BaseActivity.showToast(ProductListActivity.this,
								getString(R.string.net_error));
					}
				});
	};
}
