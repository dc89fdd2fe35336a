/*
 * Hosts the shop's home screen: a pull-to-refresh list of categories with a banner header and a
 * recommended-goods grid footer, a message badge, search and QR-scan shortcuts, and a one-time
 * delivery-area check. When the view is first built, getData and getMessage each fire an HTTP
 * request, and their callbacks fill views and shared state. Pulling to refresh repeats both
 * requests. Until the user confirms the area dialog, each view creation starts a location fix.
 * That fix flows through reverse geocoding into checkCity and then showMessage.
 */
package com.bradano.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.BannerAdapter;
import com.bradano.adapter.HomeAdapter;
import com.bradano.adapter.HomeGridAdapter;
import com.bradano.dianshang.BaseActivity;
import com.bradano.dianshang.CaptureActivity;
import com.bradano.dianshang.MessageActivity;
import com.bradano.dianshang.ProductDetailActivity;
import com.bradano.dianshang.R;
import com.bradano.dianshang.SearchActivity;
import com.bradano.entity.Banner;
import com.bradano.entity.CheckCity;
import com.bradano.entity.Goods;
import com.bradano.entity.Index;
import com.bradano.maxwin.XListView;
import com.bradano.utils.Constants;
import com.bradano.widget.AutoScrollViewPager;
import com.bradano.widget.MyListView;
import com.bradano.widget.PageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Is both the list's refresh listener and the geocoder's result listener, so the callbacks from
 * both land in this instance.
 */
public class HomeFragment extends Fragment implements XListView.IXListViewListener, OnGetGeoCoderResultListener {

	@ViewInject(id = R.id.home_listview)
	MyListView mListView;
	@ViewInject(id = R.id.index_image)
	ImageView spaceshipImage;
	@ViewInject(click = "clickEvent", id = R.id.home_message)
	View home_message;
	@ViewInject(click = "clickEvent", id = R.id.home_search)
	ImageView home_search;
	@ViewInject(id = R.id.home_message_text)
	TextView home_message_text;
	@ViewInject(click = "clickEvent", id = R.id.home_zcode)
	View home_zcode;

	/**
	 * Set in onAttach; every method that builds intents, toasts, preferences or views relies on it
	 * being set before onCreateView runs.
	 */
	Activity mActivity;

	BannerAdapter mAdapter2;
	HomeAdapter mAdapter;
	FrameLayout bannerView;
	FrameLayout footView;
	GridView home_grid;
	HomeGridAdapter hAdapter;
	AutoScrollViewPager viewPager;
	FrameLayout banner_box;
	PageIndicator indicator;
	/**
	 * These three lists are replaced wholesale by each successful getData response rather than
	 * updated in place.
	 */
	List<Banner> banners = new ArrayList<Banner>();
	List<Index> indexs = new ArrayList<Index>();
	List<Goods> goods = new ArrayList<Goods>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Cached across view recreation so the inflated hierarchy and its header and footer are
	 * reused.
	 */
	private View rootView;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	LocationClient mLocationClient;
	MyLocationListenner myListener = new MyLocationListenner();
	GeoCoder mSearch = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so a fresh view always has a null parent below and triggers the
		// first data load.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.home, null);
		FinalActivity.initInjectedView(this, rootView);
		preferences = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE);
		editor = mActivity.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		// A reused rootView may still be attached to the previous container; detaching it avoids
		// adding one view to two parents, and the data already shown is kept without refetching.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		} else {
			getData();
			getMessage();
		}
		loading();

		// The "location" flag only becomes true when the user taps OK in the area dialog, so
		// locating repeats on every view creation until then.
		if (!preferences.getBoolean("location", false)) {

			initLocation();
		
		}

		// Only pull-to-refresh is enabled; onLoadMore is therefore never needed, and id 0 is what
		// onRefresh receives.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this, 0);
		mListView.setRefreshTime();
		return rootView;
	}

	private void initLocation() {

		mLocationClient = new LocationClient(mActivity.getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		// Asks for coordinates in Baidu's BD-09 latitude/longitude system, which the LatLng passed
		// to the reverse geocoder expects.
		option.setCoorType("bd09ll");

		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// The geocoder is created after the client starts, but the listener uses it only once a
		// fix arrives asynchronously.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.home_message:
			if (!preferences.getString("userid", "").equals(""))
				startActivity(new Intent(mActivity, MessageActivity.class));
			else
				BaseActivity.showToast(mActivity, "请先登录");
			break;
		case R.id.home_search:
			startActivity(new Intent(mActivity, SearchActivity.class));
			break;
		case R.id.home_zcode:
			Intent intent = new Intent(mActivity, CaptureActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the scanner launch in clickEvent. A scan starting with the
		// goods-page prefix opens product details with the rest of the text as key, e.g. prefix +
		// "42" gives key "42"; any other text is just toasted.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String result = data.getStringExtra("result");
			String goods = "http://shop.example/goods.php?id=";
			if (result.startsWith(goods)) {
				Intent intent = new Intent(mActivity, ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("key", result.substring(goods.length()));
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				BaseActivity.showToast(mActivity, result);
			}
		}
	}

	private void initBanner(List<Banner> mList) {
		mAdapter2 = new BannerAdapter(mActivity, mList);
		viewPager.setAdapter(mAdapter2);
		// Auto-scroll runs every 3000 ms; onPause stops it and onStart restarts it.
		viewPager.setInterval(3000);
		viewPager.startAutoScroll();
		indicator.setViewPager(viewPager);
		indicator.notifyDataSetChanged();
		int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) banner_box.getLayoutParams();
		// The sum is integer arithmetic before the 1.5 multiplier, e.g. width 1080: 1080*130/480 =
		// 292, then 292*1.5 + 0.5 = 438.5, cast to 438 px.
		linearParams.height = (int) (width * 130 / 480 * 1.5 + 0.5);
		banner_box.setLayoutParams(linearParams);
	}

	private void getData() {
		FinalHttp finalHttp = new FinalHttp();
		// Five-second timeout; a timeout goes through onFailure, which still stops the refresh
		// spinner.
		finalHttp.configTimeout(5000);
		finalHttp.get("http://shop.example/index.php", new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
				loading();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				spaceshipImage.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// Stops the pull-to-refresh indicator whether or not parsing later succeeds.
				onLoad(1);
				if (!t.toString().equals("")) {
					try {
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
						// The body is one JSON object whose "banner", "category" and "best_goods"
						// arrays feed the header pager, the list and the footer grid. A missing
						// key throws and lands in the catch below.
						JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("banner").getAsJsonArray();
						JsonArray jsonArray2 = new JsonParser().parse(t.toString()).getAsJsonObject().get("category").getAsJsonArray();
						JsonArray jsonArray3 = new JsonParser().parse(t.toString()).getAsJsonObject().get("best_goods").getAsJsonArray();
						banners = gson.fromJson(jsonArray.toString(), new TypeToken<List<Banner>>() {
						}.getType());
						indexs = gson.fromJson(jsonArray2.toString(), new TypeToken<List<Index>>() {
						}.getType());
						goods = gson.fromJson(jsonArray3.toString(), new TypeToken<List<Goods>>() {
						}.getType());

						// An empty category list leaves the existing adapters and views untouched.
						if (indexs.size() > 0) {

							// Header and footer are created only on the first successful load,
							// since mAdapter is still null then; later refreshes reuse them and
							// only swap adapters.
							if (mAdapter == null) {
								bannerView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.home_head, null);
								indicator = (PageIndicator) bannerView.findViewById(R.id.indicator);
								viewPager = (AutoScrollViewPager) bannerView.findViewById(R.id.viewpager);
								banner_box = (FrameLayout) bannerView.findViewById(R.id.banner_box);

								mListView.bannerView = bannerView;
								mListView.addHeaderView(bannerView);
								
								footView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.home_foot, null);
								mListView.addFooterView(footView);

								home_grid = (GridView) footView.findViewById(R.id.home_grid);
							}

							mAdapter = new HomeAdapter(mActivity, indexs);

							mListView.setAdapter(mAdapter);
							
							hAdapter = new HomeGridAdapter(mActivity,goods);
							home_grid.setAdapter(hAdapter);
							// The click reads the fragment's goods field at click time, so
							// positions map to the most recent response's list.
							home_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
									Intent intent = new Intent(mActivity,ProductDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("key",goods.get(position).getGoods_id());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});

							// viewPager exists only after the header is built, which is why the
							// lifecycle methods null-check it.
							if (banners.size() > 0) {
								initBanner(banners);
							}

						}

						// Runs even when categories are empty; values of two characters or fewer
						// are ignored, keeping any previously saved number.
						String service_phone = new JsonParser().parse(t.toString()).getAsJsonObject().get("service_phone").getAsString();
						if (service_phone.length() > 2)
							editor.putString("service_phone", service_phone).commit();

					} catch (Exception e) {
						e.printStackTrace();

						spaceshipImage.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				spaceshipImage.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// Clearing the adapter empties the list on network failure, even if earlier data
				// was shown.
				mListView.setAdapter(null);
				onLoad(1);
				BaseActivity.showToast(mActivity, mActivity.getString(R.string.net_error));
			}
		});

	}

	private void getMessage() {

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "default");
		// Empty strings are sent when no user is logged in.
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token", preferences.getString("token", ""));
		finalHttp.get("https://shop.example/msg.php", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();

			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					if (!t.toString().equals("")) {
						// Here the body is a top-level JSON array with one entry per message;
						// parse errors are silently dropped and the badge stays as it was.
						JsonArray array = new JsonParser().parse(t.toString()).getAsJsonArray();
						// Shared static count, which onResume reads to hide the badge after
						// messages are read elsewhere.
						Constants.messag_count = array.size();
						if (array.size() > 0) {
							home_message_text.setVisibility(View.VISIBLE);

							home_message_text.setText(String.valueOf(array.size()));
						} else {
							home_message_text.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

			}
		});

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

	/**
	 * The client exists only if initLocation ran, so both stop and unregister are skipped
	 * otherwise.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.stop();
			if (myListener != null)
				mLocationClient.unRegisterLocationListener(myListener); // 注销掉监听
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Clears the image loader's memory cache each time the screen is left, so banner and goods
		// images are reloaded on return.
		imageLoader.clearMemoryCache();
		System.gc();
		if (viewPager != null)
			viewPager.stopAutoScroll();
	}
	@Override
	public void onResume() {
		super.onResume();
		if (Constants.messag_count == 0)
			home_message_text.setVisibility(View.GONE);

	}
	@Override
	public void onStart() {
		super.onStart();
		if (viewPager != null)
			viewPager.startAutoScroll();
	}
	/**
	 * Pull-to-refresh reloads both the home data and the message count.
	 */
	@Override
	public void onRefresh(int id) {
		getData();
		getMessage();
	}
	@Override
	public void onLoadMore(int id) {

	}
	/**
	 * The id argument is not read; every caller passes 1.
	 */
	private void onLoad(int id) {

		mListView.stopRefresh();
		mListView.setRefreshTime();

	}
	/**
	 * Restarts the looping frame animation on the placeholder image, which getData's callbacks
	 * hide once a response or failure arrives.
	 */
	private void loading() {
		spaceshipImage.setBackgroundResource(R.anim.index_anim);
		AnimationDrawable anim = (AnimationDrawable) spaceshipImage.getBackground();
		anim.setOneShot(false);
		anim.start();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult location) {
		// 反查失败时没有地址
		if (location.getAddressDetail() != null)
			checkCity(location.getAddressDetail().province, location.getAddressDetail().city, location.getAddressDetail().district);
	}

	/**
	 * 定位监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Unregistering after the first non-null fix means only one reverse-geocode request is
			// made per initLocation.
			if (location != null) {
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
				mLocationClient.unRegisterLocationListener(myListener); // 注销掉监听
			}

		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	/**
	 * Only the district is compared against each area name; any single match counts as supported.
	 */
	private void checkCity(final String province, final String city, final String district) {
		FinalHttp finalHttp = new FinalHttp();
		// Uses a ten-second timeout; failures are ignored, so no dialog appears and the location
		// flag stays false.
		finalHttp.configTimeout(10000);
		finalHttp.get("http://shop.example/index.php?act=area", new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					Gson gson = new Gson();
					JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("area").getAsJsonArray();
					List<CheckCity> mList = gson.fromJson(jsonArray.toString(), new TypeToken<List<CheckCity>>() {
					}.getType());
					List<Boolean> resuList = new ArrayList<Boolean>();
					for (CheckCity checkCity : mList) {
						if (checkCity.getArea().equals(district)) {
							resuList.add(true);
						}
					}
					// For example, with areas A, B and C and district B, resuList holds one entry,
					// so the supported message is shown.
					if (resuList.size() > 0) {
						showMessage("您所在的地区支持配送");
					} else {
						showMessage("您所在的地区暂不支持配送");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}

	/**
	 * Builds a plain dialog with a custom layout, and only its OK button persists the flag.
	 */
	private void showMessage(String message) {
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.board_check_city);
		TextView ok = (TextView) window.findViewById(R.id.exit_confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
				// Persisting the flag stops onCreateView from starting location and this check
				// again; cancelling the dialog any other way leaves the flag false.
				editor.putBoolean("location", true).commit();
				
			}
		});
		TextView alert_message = (TextView) window.findViewById(R.id.alert_message);
		alert_message.setText(message);
	}
}
