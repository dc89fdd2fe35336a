/*
 * Exercises the home tab: banner pager, per-category list, best-goods grid and keyword search,
 * plus pull-to-refresh after the server data changes. It also covers the delivery-area dialog,
 * driven by a simulated location and a stubbed geocoder, and QR scanning through CaptureActivity's
 * camera preview callback. A last test covers view recycling in the category list. home() waits
 * until the first page load has shown the list. locate() stubs the geocoder held by the home
 * fragment's mSearch object before a location arrives. Scan results are handed back to
 * MainActivity with receiveResult so its result handling runs.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import shopserver.ShopServer;

public class HomeFragmentTest extends ShopTestCase {

	private static MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.home_listview);
		// Both the list being visible and its adapter being set are required, so rows are read
		// only after the first load has finished.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		return main;
	}

	private static Fragment homeFragment(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("tab_one");
	}

	@Test
	public void homePageFillsOpensGoodsAndRefreshes() {
		MainActivity main = home();
		ListView list = main.findViewById(R.id.home_listview);
		ViewPager pager = main.findViewById(R.id.viewpager);
		GridView grid = main.findViewById(R.id.home_grid);
		// index_image is hidden once the page has content.
		assertEquals(View.GONE, main.findViewById(R.id.index_image).getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		// list rows: the pull header, the banner, then one row per top category
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("数码", text(row, R.id.item_home_name));
		assertEquals("潮流数码 一站购齐", text(row, R.id.item_home_abv));
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("￥1999.00", text(grid.getAdapter().getView(0, null, grid), R.id.item_home_grid_price));

		// Grid position 2 is the best goods with id 5, so the detail intent carries key 5.
		grid.performItemClick(null, 2, 2);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("key"));

		// a keyword runs search.php and opens the list of what it found
		GridView keywords = row.findViewById(R.id.home_gridview);
		// The keyword grid sits inside the 数码 row, and its item 1 is the word 耳机.
		assertEquals("耳机", keywords.getAdapter().getItem(1));
		keywords.performItemClick(null, 1, 1);
		// The search answer arrives asynchronously, so the test waits for the next started
		// activity before following it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(List.of("无线蓝牙耳机"), ProductListActivityTest.names(follow(main, ProductListActivity.class)));

		// pull to refresh loads the page again
		JsonArray banners = ShopServer.data().getAsJsonArray("banners");
		// A copied banner and one more best goods make the reload visible: the pager goes from 2
		// to 3 pages and the grid from 4 to 5 items.
		banners.add(banners.get(0).deepCopy());
		ShopServer.data().getAsJsonArray("goods").get(2).getAsJsonObject().addProperty("is_best", "1");
		// Each pair is an action and a y coordinate at x 50. Down at y 10, a move to 400 and up at
		// 400 drag the list 390 pixels downward, which the test expects to start a refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		waitFor(() -> grid.getAdapter().getCount() == 5);
		assertEquals(3, pager.getAdapter().getCount());
	}

	/** Starts the app where reverse geocoding names this district, and waits for the dialog. */
	private static AlertDialog locate(String district) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Clearing the last known GPS fix leaves the fragment waiting for simulateLocation, so the
		// geocoder stub is in place before any lookup.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog shown before the location arrives is remembered, because an earlier locate
		// call in the same test may have left one. The wait then detects the new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The Geocoder is read by reflection from the fragment's mSearch object, so the stubbed
		// address is exactly what its reverse lookup returns.
		Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(homeFragment(main), "mSearch"), "geocoder");
		Address address = new Address(Locale.CHINA);
		address.setSubLocality(district);
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// These coordinates only need to form a valid fix; the district comes from the stubbed
		// address, not from them.
		here.setLatitude(23.13);
		here.setLongitude(113.33);
		shadowOf(manager).simulateLocation(here);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void deliveryAreaIsCheckedUntilConfirmed() {
		// 天河区 is an area with delivery; the 朝阳区 call below is one without.
		AlertDialog served = locate("天河区");
		assertEquals("您所在的地区支持配送", text(served.getWindow().getDecorView(), R.id.alert_message));

		AlertDialog unserved = locate("朝阳区");
		assertEquals("您所在的地区暂不支持配送", text(unserved.getWindow().getDecorView(), R.id.alert_message));
		// Confirming the unserved dialog closes it and stores location true in the user
		// preferences.
		unserved.findViewById(R.id.exit_confirm).performClick();
		assertFalse(unserved.isShowing());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("location", false));

		// With that flag set, a new MainActivity's home fragment has no mSearch, so no location
		// check runs again.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(ReflectionHelpers.getField(homeFragment(again), "mSearch"));
	}

	@Test
	public void qrScanOpensTheScannedGoodsOrShowsTheText() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_zcode).performClick();
		CaptureActivity capture = follow(main, CaptureActivity.class);
		int w = capture.size.width, h = capture.size.height;
		// The frame size follows the preview size as YUV 4:2:0: w*h luminance bytes plus half as
		// many chroma bytes. For example, a 640×480 preview needs 640*480*3/2 = 460800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		// A uniform grey frame holds no code, so the capture screen must stay open.
		Arrays.fill(frame, (byte) 200);
		shadowOf(capture.camera).invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());

		// Encodes a goods page address as a QR code at the full preview size.
		BitMatrix code = new QRCodeWriter().encode("http://shop.example/goods.php?id=1", BarcodeFormat.QR_CODE, w, h);
		// Only the first w*h bytes, the luminance plane, are overwritten: dark 16 for set modules
		// and light 235 for the rest, giving the decoder a high-contrast code.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				frame[y * w + x] = (byte) (code.get(x, y) ? 16 : 235);
		shadowOf(capture.camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("http://shop.example/goods.php?id=1", shadowOf(capture).getResultIntent().getStringExtra("result"));

		// Passing the scan result back to MainActivity makes an address with a goods id open
		// ProductDetailActivity with key 1.
		shadowOf(main).receiveResult(capture.getIntent(), Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("key"));
		// Text that is not a goods address is shown as a toast instead.
		shadowOf(main).receiveResult(capture.getIntent(), Activity.RESULT_OK, new Intent().putExtra("result", "hello"));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// A cancelled scan with no data starts nothing.
		shadowOf(main).receiveResult(capture.getIntent(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aRowWithoutATopBannerClearsTheOneOfARecycledRow() {
		ListView list = home().findViewById(R.id.home_listview);
		View row = list.getAdapter().getView(2, null, list); // 数码, with a top banner
		ImageView banner = row.findViewById(R.id.item_home_top_image);
		// The top banner loads asynchronously, so the test waits for it before recycling the row.
		waitFor(() -> banner.getDrawable() != null);
		// Passing row as the convertView reuses it for position 3, whose missing banner must clear
		// the image left from position 2.
		list.getAdapter().getView(3, row, list); // 服装, without
		assertNull(banner.getDrawable());
	}
}
