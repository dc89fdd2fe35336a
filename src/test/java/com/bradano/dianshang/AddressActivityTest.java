package com.bradano.dianshang;

import static org.junit.Assert.*;

import android.app.*;
import android.widget.*;

import com.google.gson.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import shopserver.ShopServer;

public class AddressActivityTest extends ShopTestCase {

	private static String address(ListView list, int i) {
		return text(list.getChildAt(i), R.id.address_detail);
	}

	private static String save(NewAddressActivity a, int field, String value) {
		if (field != 0)
			((TextView) a.findViewById(field)).setText(value);
		a.findViewById(R.id.save_address).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void pick(NewAddressActivity a, int field, int item) {
		a.findViewById(field).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, item, item);
	}

	private static String stored(String id) {
		for (JsonElement e : ShopServer.data().getAsJsonArray("addresses"))
			if (e.getAsJsonObject().get("address_id").getAsString().equals(id))
				return e.toString();
		return "";
	}

	@Test
	public void listAddEditAndDeleteFromTheAccountTab() {
		AddressActivity list = follow(accountTab(R.id.user_address), AddressActivity.class);
		idle();
		ListView rows = list.findViewById(R.id.address_listview);
		assertEquals(2, rows.getChildCount());
		assertEquals("广东广州天河区天河路100号", address(rows, 0));

		list.findViewById(R.id.right).performClick();
		NewAddressActivity add = follow(list, NewAddressActivity.class);
		waitFor(() -> add.mList != null);
		assertEquals("请填写收货人姓名", save(add, 0, null));
		assertEquals("请选择省份", save(add, R.id.address_name, "王五"));
		pick(add, R.id.province, 0);
		pick(add, R.id.city, 1);
		assertEquals("请选择地区", save(add, 0, null));
		pick(add, R.id.district, 1);
		assertEquals("请填写详细地址", save(add, 0, null));
		assertEquals("请填写联系电话", save(add, R.id.address_detail, "深南大道1号"));
		assertEquals("请填写正确的11位数字联系电话", save(add, R.id.address_phone, "0755123"));
		save(add, R.id.address_phone, "13700137000");
		back(add, list);
		assertEquals("收货地址添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(stored("3").contains("\"consignee\":\"王五\",\"province\":\"6\",\"city\":\"77\",\"district\":\"701\""));
		assertEquals("广东深圳福田区深南大道1号", address(rows, 2));

		rows.performItemClick(null, 1, 1);
		NewAddressActivity edit = follow(list, NewAddressActivity.class);
		assertEquals("北京", ((TextView) edit.findViewById(R.id.province)).getText().toString());
		save(edit, R.id.address_detail, "中关村大街2号");
		back(edit, list);
		assertTrue(stored("2").contains("中关村大街2号"));
		assertEquals("北京北京海淀区中关村大街2号", address(rows, 1));

		rows.performItemClick(null, 0, 0);
		NewAddressActivity drop = follow(list, NewAddressActivity.class);
		drop.findViewById(R.id.right).performClick();
		back(drop, list);
		assertEquals("", stored("1"));
		assertEquals(2, rows.getChildCount());
	}

	@Test
	public void regionPickersOpenEmptyWhenTheAreasFailedToLoad() {
		logIn();
		ShopServer.stop();
		NewAddressActivity a = Robolectric.buildActivity(NewAddressActivity.class).setup().get();
		settle(500); // the area request fails
		a.findViewById(R.id.province).performClick();
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getCount());
	}
}
