/*
 * Shows the second and third levels of a three-level category tree held in one integer-keyed map,
 * and opens a product list when a third-level entry is tapped. The host hands over the map and a
 * title callback with init_data, the gesture listener with setContext, and a first-level position
 * with setOnOneListClick. Adapters may be built before the view exists; init attaches them once
 * onCreateView injects the lists. Positions turn into map keys through the key lists, which copy
 * keySet order, so list rows follow the map's iteration order.
 */
package com.bradano.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.bradano.adapter.CategoryDrawerThreeAdapter;
import com.bradano.adapter.CategoryDrawerTwoAdapter;
import com.bradano.dianshang.ProductListActivity;
import com.bradano.dianshang.R;
import com.bradano.entity.CategoryDrawer;
import com.bradano.widget.GestureListView;
import com.bradano.widget.GestureScroolListen;
import com.bradano.widget.OtherNextFragmentOnListItemClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ClassiftyOtherNextFragment extends Fragment {
	@ViewInject(id = R.id.category_drawer_next_two_listview)
	GestureListView category_drawer_next_two_listview;
	@ViewInject(id = R.id.category_drawer_next_three_listview)
	GestureListView category_drawer_next_three_listview;
	
	@SuppressLint("UseSparseArrays")
	Map<Integer, CategoryDrawer> map = new HashMap<Integer, CategoryDrawer>();// 所有数据，一级，二级，三级

	/**
	 * Filled from map.keySet(), so first-level position i stands for one_keyList.get(i).
	 */
	List<Integer> one_keyList =new ArrayList<Integer>();
	List<Integer> two_keyList =new ArrayList<Integer>();
	List<Integer> three_keyList =new ArrayList<Integer>();
	CategoryDrawerTwoAdapter categoryDrawerTwoAdapter;
	CategoryDrawerThreeAdapter categoryDrawerThreeAdapter;
	Activity mActivity;
	/**
	 * -1 until setOnOneListClick runs; both item listeners read it through one_keyList.get, which
	 * fails at -1.
	 */
	int one_click_index = -1;
	/**
	 * setOnOneListClick sets this to 0 to match the preselected first row, so a tap on that row
	 * counts as already chosen.
	 */
	int two_click_index = -1;
	
	OtherNextFragmentOnListItemClick otherNextFragmentOnListItemClick;
	
	/**
	 * Default title, replaced by a second-level entry's name on each new second-level selection.
	 */
	String title_name="商品分类";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restored only when a saved state carries the "activity" key; otherwise mActivity keeps
		// its current value.
		if (savedInstanceState != null && savedInstanceState.containsKey("activity")) {
			mActivity = (Activity) savedInstanceState.getSerializable("activity");
		}
		View menuView = inflater.inflate(R.layout.category_drawer_next, null);
		// Fills the @ViewInject fields from menuView by id, which init needs before it touches
		// either list.
		FinalActivity.initInjectedView(this, menuView);
		init();
		return menuView;
	}
	private void init(){
		// Lists built by setOnOneListClick before the view existed are attached now.
		category_drawer_next_two_listview.setAdapter(categoryDrawerTwoAdapter);
		category_drawer_next_three_listview.setAdapter(categoryDrawerThreeAdapter);
		category_drawer_next_two_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> lisView, View view, int position,
					long arg3) {
				
				// Repeated taps on the selected row skip the rebuild and callback, but still clear
				// havascroll below.
				if(two_click_index!=position){
					two_click_index = position;
					if (two_keyList.size() > 0) {
						two_keyList.clear();
					}
					// Rebuilt from the current first-level entry's children so that position
					// indexes the same key order the two adapter shows.
					for (Integer integer : (map.get(
							one_keyList.get(one_click_index))).getCat_id().keySet()) {
						two_keyList.add(integer);
					}
					
					
					// 3级分类
					if (map.get(
							one_keyList.get(one_click_index)).getCat_id().get(
									two_keyList.get(two_click_index)).getCat_id()
							.size() > 0) {
						// The third-level list shows the chosen entry's children; an entry without any
						// empties it.
						categoryDrawerThreeAdapter = new CategoryDrawerThreeAdapter(
								getActivity(),
								map.get(
										one_keyList.get(one_click_index)).getCat_id()
										.get(two_keyList
												.get(two_click_index))
										.getCat_id());
						category_drawer_next_three_listview
						.setAdapter(categoryDrawerThreeAdapter);
					} else {
						category_drawer_next_three_listview.setAdapter(null);
					}
					// Moves the highlight to the tapped row; invalidation makes the list redraw
					// it.
					categoryDrawerTwoAdapter.setSelectItem(two_click_index);
					categoryDrawerTwoAdapter.notifyDataSetInvalidated();
					
					title_name = map.get(
							one_keyList.get(one_click_index)).getCat_id().get(
									two_keyList.get(two_click_index)).getName();
					// Needs the callback from init_data; the host receives the new title.
					otherNextFragmentOnListItemClick.onItemClick(title_name);
				}
				
				if(havascroll){
					havascroll=false;
				}
				
			}
		});
		category_drawer_next_three_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> lisView, View view, int position,
					long arg3) {
				
				// Rebuilt on every tap from the selected second-level entry's children, so
				// position maps to the tapped child's key.
				if (three_keyList.size() > 0) {
					three_keyList.clear();
				}
				for (Integer integer : (map.get(
						one_keyList.get(one_click_index)).getCat_id().get(
								two_keyList.get(two_click_index)).getCat_id())
						.keySet()) {
					three_keyList.add(integer);
				}
				Intent mIntent = new Intent(getActivity(), ProductListActivity.class);
				Bundle mBundle = new Bundle();
				// The chosen third-level key, for example 57, travels as the string "57".
				mBundle.putString("code",
						"" + String.valueOf(three_keyList.get(position)));
				// The cast requires the map given to init_data to be Serializable.
				mBundle.putSerializable("map", (Serializable) map);
				mIntent.putExtras(mBundle);
				getActivity().startActivity(mIntent);
				
			}
		});
		// Both lists report gestures to the same listener, so setContext must run before
		// onCreateView for it to be set.
		category_drawer_next_two_listview.setGestureScrolisten(gestureScrolisten);
		category_drawer_next_three_listview.setGestureScrolisten(gestureScrolisten);
	}
	/**
	 * Replaces the default empty map; setOnOneListClick reads this map, so this comes first.
	 */
	public void init_data(Map<Integer, CategoryDrawer> map,OtherNextFragmentOnListItemClick otherNextFragmentOnListItemClick) {
		this.map = map;
		this.otherNextFragmentOnListItemClick=otherNextFragmentOnListItemClick;
	}

	/**
	 * For position 2, the first-level key is the third key of map.keySet(), and its children fill
	 * the second-level list with row 0 selected.
	 */
	public void setOnOneListClick(int position) {
		one_click_index = position;
		two_click_index = 0;
		
		if (one_keyList.size() > 0) {
			one_keyList.clear();
		}
		if (two_keyList.size() > 0) {
			two_keyList.clear();
		}
		for (Integer integer : map.keySet()) {
			one_keyList.add(integer);
		}
		for (Integer integer : (map
				.get(one_keyList.get(one_click_index))).getCat_id()
				.keySet()) {
			two_keyList.add(integer);
		}
		categoryDrawerTwoAdapter = new CategoryDrawerTwoAdapter(
				getActivity(), (map
						.get(one_keyList.get(one_click_index))).getCat_id());
		// The view may not be injected yet if this runs before onCreateView, so the adapter is
		// built here and attached when the list exists, or by init.
		if(category_drawer_next_two_listview!=null){
			category_drawer_next_two_listview.setAdapter(categoryDrawerTwoAdapter);
		}
		categoryDrawerTwoAdapter
		.setSelectItem(0);
		categoryDrawerTwoAdapter.notifyDataSetInvalidated();
		
		// The third-level list starts from the first second-level entry's children, since
		// two_click_index is 0.
		if ((map.get(
				one_keyList.get(one_click_index)).getCat_id().get(
						two_keyList.get(two_click_index)).getCat_id())
				.size() > 0) {
			categoryDrawerThreeAdapter = new CategoryDrawerThreeAdapter(
					getActivity(),
					map.get(
							one_keyList.get(one_click_index)).getCat_id().get(
									two_keyList.get(two_click_index)).getCat_id());
			if(category_drawer_next_three_listview!=null){
				category_drawer_next_three_listview
				.setAdapter(categoryDrawerThreeAdapter);
			}
			
		} else {
			// Cleared so a later init attaches no stale third-level list.
			categoryDrawerThreeAdapter = null;
			if(category_drawer_next_three_listview!=null){
				category_drawer_next_three_listview.setAdapter(null);
			}
		}
	}
	
	
	GestureScroolListen gestureScrolisten;
	public void setContext(GestureScroolListen gestureScrolisten){
		this.gestureScrolisten=gestureScrolisten;
	}
	boolean havascroll;
	/**
	 * Cleared by the next second-level tap.
	 */
	public void setHavascroll(boolean havascroll){
		this.havascroll=havascroll;
	}
}
