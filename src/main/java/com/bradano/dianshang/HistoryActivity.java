/*
 * Lists the goods stored in the local FinalDb table for Goods. The table is reloaded in onResume,
 * so changes made on other screens appear when the user returns. mList backs both the adapter and
 * the item clicks. showEmpty swaps between the list and the empty message.
 */
package com.bradano.dianshang;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.HistoryAdapter;
import com.bradano.entity.Goods;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 浏览记录：本机FinalDb里存的商品，最近的在前；点一行看商品，"清空"删除全部记录。
 */
public class HistoryActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.history_listview, itemClick = "listItemClick")
	ListView history_listview;
	@ViewInject(id = R.id.history_empty)
	TextView history_empty;

	FinalDb finalDb;
	List<Goods> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		topText.setText("浏览记录");
		right.setText("清空");
		finalDb = FinalDb.create(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mList = finalDb.findAll(Goods.class);
		// Reverses the list that findAll returned, in place. mList remains the same list the
		// adapter shows, so row positions map directly onto it.
		Collections.reverse(mList);
		history_listview.setAdapter(new HistoryAdapter(this, mList));
		showEmpty(mList.isEmpty());
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right:
			// Clears the database table first, then the in-memory list and the adapter, so no old
			// rows stay on screen.
			finalDb.deleteAll(Goods.class);
			mList.clear();
			history_listview.setAdapter(null);
			showEmpty(true);
			break;
		default:
			break;
		}
	}

	public void listItemClick(AdapterView<?> listView, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("key", mList.get(position).getGoods_id());
		openActivity(ProductDetailActivity.class, bundle);
	}

	private void showEmpty(boolean empty) {
		history_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
		history_listview.setVisibility(empty ? View.GONE : View.VISIBLE);
		// The clear button is hidden when there is nothing to clear.
		right.setVisibility(empty ? View.GONE : View.VISIBLE);
	}
}
