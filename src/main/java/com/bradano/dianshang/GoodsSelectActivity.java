/*
 * Lets the user toggle the values of one filter attribute and hands the edited Select back as the
 * activity result. The first entry excludes all the others. The adapter and the click handler
 * share the same AttrValues list, so changes made in listItemClick appear once
 * notifyDataSetChanged runs.
 */
package com.bradano.dianshang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.GoodsSelectAdapter;
import com.bradano.entity.AttrValues;
import com.bradano.entity.Select;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 筛选属性："select"的属性值列表，点一项切换选中（"1"/"0"）。第一项是"全部"：选它清掉其它，
 * 其它全不选时回到它。每次点选都setResult(1, "select")，返回或"确定"都把选择交回MenuFragment。
 */
public class GoodsSelectActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.goods_select_listview, itemClick = "listItemClick")
	ListView goods_select_listview;

	Select select;
	GoodsSelectAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_select);
		right.setVisibility(View.VISIBLE);
		right.setText("确定");
		select = (Select) getIntent().getSerializableExtra("select");
		// Without a Select or its value list there is nothing to show, so the screen closes at
		// once.
		if (select == null || select.getAttr_list() == null) {
			finish();
			return;
		}
		topText.setText(select.getFilter_attr_name());
		mAdapter = new GoodsSelectAdapter(this, select.getAttr_list());
		goods_select_listview.setAdapter(mAdapter);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.right:
			finish();
			break;
		default:
			break;
		}
	}

	public void listItemClick(AdapterView<?> listView, View view, int position, long id) {
		List<AttrValues> values = select.getAttr_list();
		// A value that is null or "0" counts as unselected, so tapping it turns it on.
		boolean on = !"1".equals(values.get(position).getSelected());
		values.get(position).setSelected(on ? "1" : "0");
		// Example with the values [All, Red, Blue]. Tapping Red while All is on gives All=0 and
		// Red=1. Tapping Red again leaves no other value on, so All goes back to 1. Tapping All
		// while it is already on only turns All off.
		if (position == 0 && on) {
			for (int i = 1; i < values.size(); i++) {
				values.get(i).setSelected("0");
			}
		} else if (position > 0) {
			boolean any = false;
			for (int i = 1; i < values.size(); i++) {
				any |= "1".equals(values.get(i).getSelected());
			}
			values.get(0).setSelected(any ? "0" : "1");
		}
		mAdapter.notifyDataSetChanged();
		Intent data = new Intent();
		data.putExtra("select", select);
		// The result is set on every tap, so leaving by back or by the confirm button both return
		// the latest state.
		setResult(1, data);
	}
}
