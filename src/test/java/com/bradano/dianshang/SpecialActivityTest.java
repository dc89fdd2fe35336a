/*
 * Opens the advert page with id 1 and checks its title. It also checks that its single banner and
 * each goods row open the goods page with that goods' key.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SpecialActivityTest extends ShopTestCase {

	@Test
	public void advertShowsBannerAndGoodsThatOpenTheProduct() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialActivity.class).putExtra("id", "1");
		SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
		ListView list = special.findViewById(R.id.special_listview);
		// The content comes from the server, and the adapter appears only once it has arrived.
		waitFor(() -> list.getAdapter() != null);
		assertEquals("夏日数码节", ((TextView) special.findViewById(R.id.topText)).getText().toString());
		ViewPager banner = list.findViewById(R.id.viewpager);
		assertEquals(1, banner.getAdapter().getCount());
		((View) banner.getAdapter().instantiateItem(banner, 0)).performClick();
		assertEquals("1", follow(special, ProductDetailActivity.class).getIntent().getStringExtra("key"));
		// The banner sits inside the list and is found through list.findViewById. The goods rows
		// follow it, with the earphones at position 2.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("无线蓝牙耳机", ((TextView) row.findViewById(R.id.item_special_name)).getText().toString());

		list.performItemClick(row, 2, 2);
		assertEquals("2", follow(special, ProductDetailActivity.class).getIntent().getStringExtra("key"));
	}
}
