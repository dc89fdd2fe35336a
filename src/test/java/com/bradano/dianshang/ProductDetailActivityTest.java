/*
 * Tests the goods detail screen against the ShopServer data: the figures it shows, the description
 * and parameter pages, comments with their photos, favourites, sharing, and a page whose load
 * failed. Screens are opened with fromHome or failedToLoad, and each follow-on screen with follow.
 * Server effects are checked in ShopServer.data(), and the configuration there is changed before a
 * screen opens so the change is in place for its load.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.HorizontalVariableListView.HorizontalVariableListView;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import shopserver.ShopServer;

public class ProductDetailActivityTest extends ShopTestCase {

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void detailShowsTheGoods() {
		ProductDetailActivity d = fromHome(0);
		assertEquals("米家智能手机 M4", text(d, R.id.product_detail_name));
		assertEquals("￥1999.00", text(d, R.id.product_detail_price));
		assertEquals("￥2299.00", text(d, R.id.product_detail_market_price));
		// Goods 1 is not on promotion, so its promotion mark is not visible.
		assertFalse(shown(d, R.id.shop_detail_is_promote));
		assertEquals("品牌：米家", text(d, R.id.parameter_1));
		assertEquals(2, ((ViewPager) d.findViewById(R.id.viewpager)).getAdapter().getCount());
		// The viewGroup holds as many children as the pager has pages.
		assertEquals(2, ((android.view.ViewGroup) d.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals("颜色: 白色, 黑色", text(d, R.id.attrs_1));
		assertEquals("内存: 16G, 64G", text(d, R.id.attrs_2));
		// the promotion strip: the other goods on sale (2 and 5)
		android.widget.ListAdapter promos = ((HorizontalVariableListView) d.findViewById(R.id.good_detail_photo_list)).getAdapter();
		assertEquals(2, promos.getCount());
		assertEquals("全国（港澳台除外）", text(d, R.id.product_shipping_area));
		// Stars show up to the fourth, but not the fifth.
		assertTrue(shown(d, R.id.product_detail_star_4));
		assertFalse(shown(d, R.id.product_detail_star_5));
		assertEquals("手机很流畅，电池也耐用。", text(d, R.id.product_detail_comment_content));
	}

	@Test
	public void detailsPageShowsTheGoodsDescription() throws Exception {
		ProductDetailActivity d = fromHome(0);
		d.findViewById(R.id.product_detail_detail).performClick();
		ProductParameterActivity p = follow(d, ProductParameterActivity.class);
		assertTrue(shown(p, R.id.product_parameter_webview_view));
		String url = shadowOf((WebView) p.findViewById(R.id.my_webiview)).getLastLoadedUrl();
		assertEquals("http://shop.example/goods.php?act=goodsinfo&id=1", url);
		// Fetches the loaded URL and checks that the body holds the description text.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("四核处理器"));
		}
	}

	@Test
	public void parametersCommentsAndTheirPhotos() {
		logIn();
		// A page size of 1 is set before the screen opens, so the first page of comments is
		// already full.
		ShopServer.data().getAsJsonObject("config").addProperty("comment_page_size", 1);
		ProductDetailActivity d = fromHome(1);
		d.findViewById(R.id.product_detail_parameter_view).performClick();
		ProductParameterActivity p = follow(d, ProductParameterActivity.class);
		GridView grid = p.findViewById(R.id.product_parameter_gridview);
		assertTrue(shown(p, R.id.product_parameter_gridview_view));
		// Grid items are the parameter strings; item 1 is the second parameter.
		assertEquals("续航：8小时", grid.getAdapter().getItem(1));

		p.findViewById(R.id.product_parameter_saidian).performClick();
		ListView list = p.findViewById(R.id.product_parameter_listview);
		assertTrue(list.isShown());
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertEquals("音质不错，戴着很舒服！", ((com.bradano.entity.Comment) list.getAdapter().getItem(1)).getMsg_content());
		// a full page of comments lets the list ask for the next one
		assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
		// Tapping a comment with photos opens the viewer on the first of two, and moving the pager
		// updates the counter to 2/2.
		list.performItemClick(null, 1, 1);
		FullPhotoActivity photo = follow(p, FullPhotoActivity.class);
		assertEquals("1/2", text(photo, R.id.topText));
		((ViewPager) photo.findViewById(R.id.full_photo_pager)).setCurrentItem(1);
		assertEquals("2/2", text(photo, R.id.topText));

		// buying from this page opens the spec sheet too
		p.findViewById(R.id.add_to_cart).performClick();
		ProductSelectActivity s = follow(p, ProductSelectActivity.class);
		// The spec sheet shows the purchase limit and the price of the goods opened from home
		// position 1.
		assertEquals("限购2件   ￥79.00", text(s, R.id.product_select_price));
	}

	@Test
	public void favouriteAddsTheGoodsForTheUser() {
		ProductDetailActivity d = fromHome(0);
		// Without a login, the favourite button leads to the login screen.
		d.findViewById(R.id.product_detail_collect).performClick();
		follow(d, LoginActivity.class);

		logIn();
		// Once logged in, the same screen stores the favourite and recolours its label.
		d.findViewById(R.id.product_detail_collect).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Color.parseColor("#FF4630"), ((TextView) d.findViewById(R.id.product_detail_collect_text)).getCurrentTextColor());
		boolean stored = false;
		for (JsonElement e : ShopServer.data().getAsJsonArray("collects"))
			stored |= e.getAsJsonObject().get("user_id").getAsString().equals("1") && e.getAsJsonObject().get("goods_id").getAsString().equals("1");
		assertTrue(stored);

		// A second tap is refused, because the pair of user 1 and goods 1 is already stored.
		d.findViewById(R.id.product_detail_collect).performClick();
		waitFor(() -> "该商品已经存在于您的收藏夹中".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareSendsThroughTheShareComponent() {
		ProductDetailActivity d = fromHome(0);
		d.findViewById(R.id.right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Choosing a target closes the popup before the share is tried; with no app for it, a
		// failure toast follows.
		popup.getContentView().findViewById(R.id.popup_share_renren).performClick();
		assertFalse(popup.isShowing());
		assertEquals("分享失败：未找到人人客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPageThatFailedToLoadIgnoresTaps() {
		ProductDetailActivity d = failedToLoad(ProductDetailActivity.class, "1");
		// None of the five buttons may start an activity when the goods failed to load.
		for (int id : new int[] { R.id.product_detail_attrs_view, R.id.product_detail_detail, R.id.product_detail_collect,
				R.id.buy_now, R.id.add_to_cart })
			d.findViewById(id).performClick();
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
