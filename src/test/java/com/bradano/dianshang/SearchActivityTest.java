/*
 * Walks the search screen opened from the home search button. An empty search is refused, and
 * typing shows matching goods names. Searching opens the goods list and saves the keyword, while a
 * search with no results leaves the saved keyword alone. Reopening the screen shows the history
 * until it is cleared. The history is read straight from the "search" preferences that the app
 * writes.
 */
package com.bradano.dianshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SearchActivityTest extends ShopTestCase {

	@Test
	public void suggestsSearchesKeepsAndClearsHistory() {
		SharedPreferences history = RuntimeEnvironment.getApplication().getSharedPreferences("search", Context.MODE_PRIVATE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_search).performClick();
		SearchActivity search = follow(main, SearchActivity.class);
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_view).getVisibility());
		search.findViewById(R.id.right).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		// An empty keyword starts no screen.
		assertNull(shadowOf(search).getNextStartedActivity());

		ListView suggestions = search.findViewById(R.id.search_listview);
		((EditText) search.findViewById(R.id.filter_edit)).setText("米");
		// Suggestions come from the server, so the looper runs until the adapter is set.
		waitFor(() -> suggestions.getAdapter() != null);
		assertEquals(2, suggestions.getAdapter().getCount());
		assertEquals("五常东北大米 5kg", suggestions.getAdapter().getItem(1));

		search.findViewById(R.id.right).performClick();
		// The list screen starts only after the search reply. peek leaves the intent in place for
		// follow to take.
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals("米", history.getString("word", ""));
		ProductListActivity found = follow(search, ProductListActivity.class);
		assertEquals(3, ProductListActivityTest.names(found).size());
		found.findViewById(R.id.product_order_price).performClick();
		// Sorting the three results by price puts the rice first. The rows are read with
		// ProductListActivityTest's helpers.
		assertEquals(List.of("五常东北大米 5kg", "无线蓝牙耳机", "米家智能手机 M4"), ProductListActivityTest.loaded(found));

		// nothing found: a toast, and the history stays as it was
		((EditText) search.findViewById(R.id.filter_edit)).setText("钢琴");
		search.findViewById(R.id.right).performClick();
		waitFor(() -> "无搜索记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("米", history.getString("word", ""));

		main.findViewById(R.id.home_search).performClick();
		SearchActivity again = follow(main, SearchActivity.class);
		ListView kept = again.findViewById(R.id.search_listview);
		// On a second visit the history list is shown, with the saved keyword as its first entry.
		assertEquals(View.VISIBLE, again.findViewById(R.id.list_view).getVisibility());
		assertEquals("米", kept.getAdapter().getItem(0));
		again.findViewById(R.id.search_history_bottom).performClick();
		// Clearing stores an empty string rather than removing the key, since the null default is
		// not what comes back.
		assertEquals("", history.getString("word", null));
		assertEquals(View.GONE, again.findViewById(R.id.list_view).getVisibility());
	}
}
