package com.bradano.dianshang;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.*;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.*;

import shopserver.ShopServer;

public class BounsActivityTest extends ShopTestCase {

	private static String add(BounsActivity a, String serial) {
		a.findViewById(R.id.right).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.bouns_input)).setText(serial);
		d.findViewById(R.id.exit_confirm).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listAddAndDeleteCouponsFromTheAccountTab() {
		JsonArray bonus = ShopServer.data().getAsJsonArray("bonus");
		bonus.remove(2);
		bonus.remove(1);
		BounsActivity bouns = follow(accountTab(R.id.user_top_bouns), BounsActivity.class);
		idle();
		ListView list = bouns.findViewById(R.id.bouns_listview);
		assertEquals(1, list.getChildCount());
		assertEquals("新人红包 ￥10.00 未使用", ((TextView) list.getChildAt(0).findViewById(R.id.item_bouns_name)).getText() + " "
				+ ((TextView) list.getChildAt(0).findViewById(R.id.item_bouns_money)).getText() + " "
				+ ((TextView) list.getChildAt(0).findViewById(R.id.item_bouns_status)).getText());

		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(bouns.isFinishing());

		assertEquals("请输入序列号", add(bouns, " "));
		assertEquals("红包添加成功", add(bouns, "2000000001"));
		assertEquals("1", bonus.get(1).getAsJsonObject().get("user_id").getAsString());
		assertEquals(2, list.getChildCount());
		assertEquals("感恩回馈红包", ((TextView) list.getChildAt(1).findViewById(R.id.item_bouns_name)).getText().toString());

		for (int left = 1; left >= 0; left--) {
			list.getChildAt(left).findViewById(R.id.bouns_right).performClick();
			idle();
			assertEquals("红包删除成功", ShadowToast.getTextOfLatestToast());
			assertEquals(left, list.getChildCount());
		}
		assertEquals(1, bonus.size());
	}
}
