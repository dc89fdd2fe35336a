package com.bradano.dianshang;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** The app's main screen: the tab bar (TabsFragment) over the tab content in fragment_container. */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
}
