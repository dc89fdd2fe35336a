/*
 * Runs the five-tab bottom toolbar. The first four tabs replace the content of
 * R.id.fragment_container with their fragment under a "tab_*" tag and restyle all five tabs so
 * only the chosen one looks selected. The fifth tab starts no transaction; it opens either the
 * login screen or the cart, depending on whether a "userid" is stored. onCreateView always starts
 * on the home tab, and the fragment is retained across activity re-creation.
 */
package com.bradano.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradano.dianshang.CartActivity;
import com.bradano.dianshang.LoginActivity;
import com.bradano.dianshang.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TabsFragment extends Fragment {
	/**
	 * All five tab frames send their clicks to OnTabSelected through the afinal click binding.
	 */
	@ViewInject(click = "OnTabSelected", id = R.id.toolbar_tabfive)
	FrameLayout tab_five;
	@ViewInject(click = "OnTabSelected", id = R.id.toolbar_tabfour)
	FrameLayout tab_four;
	@ViewInject(click = "OnTabSelected", id = R.id.toolbar_tabone)
	FrameLayout tab_one;
	@ViewInject(click = "OnTabSelected", id = R.id.toolbar_tabthree)
	FrameLayout tab_three;
	@ViewInject(click = "OnTabSelected", id = R.id.toolbar_tabtwo)
	FrameLayout tab_two;
	@ViewInject(id = R.id.tab_fivebg)
	ImageView tab_fivebg;
	@ViewInject(id = R.id.tab_fivebg_text)
	TextView tab_fivebg_text;
	@ViewInject(id = R.id.tab_fourbg)
	ImageView tab_fourbg;
	@ViewInject(id = R.id.tab_fourbg_text)
	TextView tab_fourbg_text;
	@ViewInject(id = R.id.tab_onebg)
	ImageView tab_onebg;
	@ViewInject(id = R.id.tab_onebg_text)
	TextView tab_onebg_text;
	@ViewInject(id = R.id.tab_threebg)
	ImageView tab_threebg;
	@ViewInject(id = R.id.tab_threebg_text)
	TextView tab_threebg_text;
	@ViewInject(id = R.id.tab_twobg)
	ImageView tab_twobg;
	@ViewInject(id = R.id.tab_twobg_text)
	TextView tab_twobg_text;

	/**
	 * Only homeFragment is reused between taps; the other three fields get a new instance on every
	 * tap.
	 */
	HomeFragment homeFragment;
	ClassiftyDrawerFragment classiftyDrawerFragment;
	LimitFragment limitFragment;
	UserFragment userFragment;
	private SharedPreferences preferences;

	@ViewInject(id = R.id.shopping_cart_num)
	TextView shopping_cart_num;
	@ViewInject(id = R.id.shopping_cart_num_bg)
	LinearLayout shopping_cart_num_bg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated against container without attaching, as the fragment manager adds the view
		// itself.
		View mainView =inflater.inflate(R.layout.toolbar, container, false);
		FinalActivity.initInjectedView(this, mainView);
		// Tab five reads "userid" from the private "user" preferences.
		preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// Reuses the home fragment kept by the retained instance instead of building a new one.
		if (null == homeFragment) {
			homeFragment = new HomeFragment();
		}
		transaction.replace(R.id.fragment_container,
				homeFragment, "tab_one");
		transaction.commit();
		// An icon ending in _2 marks the selected tab and _1 an unselected one; the selected label
		// is #FF3C26 and the others are #757575. Each branch sets all five tabs.
		tab_onebg.setImageResource(R.drawable.foot_menu_1_2);
		tab_twobg.setImageResource(R.drawable.foot_menu_2_1);
		tab_threebg.setImageResource(R.drawable.foot_menu_3_1);
		tab_fourbg.setImageResource(R.drawable.foot_menu_4_1);
		tab_fivebg.setImageResource(R.drawable.foot_menu_5_1);
		tab_onebg_text.setTextColor(Color.parseColor("#FF3C26"));
		tab_twobg_text.setTextColor(Color.parseColor("#757575"));
		tab_threebg_text.setTextColor(Color.parseColor("#757575"));
		tab_fourbg_text.setTextColor(Color.parseColor("#757575"));
		tab_fivebg_text.setTextColor(Color.parseColor("#757575"));
		return mainView;
	}

	/**
	 * The framework calls this for each tab frame; a transaction is begun before the id is known.
	 */
	public void OnTabSelected(View v) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		switch (v.getId()) {
		// Unknown ids return before commit, so the begun transaction is dropped.
		default:
			return;
		case R.id.toolbar_tabone: {
			if (homeFragment == null)
				this.homeFragment = new HomeFragment();
			transaction.replace(R.id.fragment_container,
					this.homeFragment, "tab_one");
			transaction.commit();
			tab_onebg.setImageResource(R.drawable.foot_menu_1_2);
			tab_twobg.setImageResource(R.drawable.foot_menu_2_1);
			tab_threebg.setImageResource(R.drawable.foot_menu_3_1);
			tab_fourbg.setImageResource(R.drawable.foot_menu_4_1);
			tab_fivebg.setImageResource(R.drawable.foot_menu_5_1);
			tab_onebg_text.setTextColor(Color.parseColor("#FF3C26"));
			tab_twobg_text.setTextColor(Color.parseColor("#757575"));
			tab_threebg_text.setTextColor(Color.parseColor("#757575"));
			tab_fourbg_text.setTextColor(Color.parseColor("#757575"));
			tab_fivebg_text.setTextColor(Color.parseColor("#757575"));
			return;
		}
		case R.id.toolbar_tabtwo: {
			// A new instance on every tap, so the previous tab-two fragment's state is not kept.
			classiftyDrawerFragment = new ClassiftyDrawerFragment();
			transaction.replace(R.id.fragment_container,
					this.classiftyDrawerFragment, "tab_two");
			transaction.commit();
			tab_onebg.setImageResource(R.drawable.foot_menu_1_1);
			tab_twobg.setImageResource(R.drawable.foot_menu_2_2);
			tab_threebg.setImageResource(R.drawable.foot_menu_3_1);
			tab_fourbg.setImageResource(R.drawable.foot_menu_4_1);
			tab_fivebg.setImageResource(R.drawable.foot_menu_5_1);
			tab_onebg_text.setTextColor(Color.parseColor("#757575"));
			tab_twobg_text.setTextColor(Color.parseColor("#FF3C26"));
			tab_threebg_text.setTextColor(Color.parseColor("#757575"));
			tab_fourbg_text.setTextColor(Color.parseColor("#757575"));
			tab_fivebg_text.setTextColor(Color.parseColor("#757575"));
			return;
		}
		case R.id.toolbar_tabthree: {
			limitFragment = new LimitFragment();
			transaction.replace(R.id.fragment_container,
					limitFragment, "tab_three");
			transaction.commit();
			tab_onebg.setImageResource(R.drawable.foot_menu_1_1);
			tab_twobg.setImageResource(R.drawable.foot_menu_2_1);
			tab_threebg.setImageResource(R.drawable.foot_menu_3_2);
			tab_fourbg.setImageResource(R.drawable.foot_menu_4_1);
			tab_fivebg.setImageResource(R.drawable.foot_menu_5_1);
			tab_onebg_text.setTextColor(Color.parseColor("#757575"));
			tab_twobg_text.setTextColor(Color.parseColor("#757575"));
			tab_threebg_text.setTextColor(Color.parseColor("#FF3C26"));
			tab_fourbg_text.setTextColor(Color.parseColor("#757575"));
			tab_fivebg_text.setTextColor(Color.parseColor("#757575"));
			return;
		}
		case R.id.toolbar_tabfour: {
			userFragment = new UserFragment();
			transaction.replace(R.id.fragment_container,
					userFragment, "tab_four");
			transaction.commit();
			tab_onebg.setImageResource(R.drawable.foot_menu_1_1);
			tab_twobg.setImageResource(R.drawable.foot_menu_2_1);
			tab_threebg.setImageResource(R.drawable.foot_menu_3_1);
			tab_fourbg.setImageResource(R.drawable.foot_menu_4_2);
			tab_fivebg.setImageResource(R.drawable.foot_menu_5_1);
			tab_onebg_text.setTextColor(Color.parseColor("#757575"));
			tab_twobg_text.setTextColor(Color.parseColor("#757575"));
			tab_threebg_text.setTextColor(Color.parseColor("#757575"));
			tab_fourbg_text.setTextColor(Color.parseColor("#FF3C26"));
			tab_fivebg_text.setTextColor(Color.parseColor("#757575"));
			return;
		}
		// No fragment change here, so the highlight stays on the tab shown before.
		case R.id.toolbar_tabfive:
			// A missing or empty "userid" counts as not logged in and opens LoginActivity.
			if (preferences.getString("userid", "").equals("")) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						CartActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	@TargetApi(11)
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this instance, with its fragment fields, when the activity is re-created.
		setRetainInstance(true);
	}
}
