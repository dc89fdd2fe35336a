/*
 * Lets the user pick a delivery method from a Serializable list of Shipping passed in under the
 * "ship" extra, and returns the choice to the caller. The list is shown through ShipAdapter. A tap
 * puts the chosen Shipping back under the same "ship" key with result code 4 and closes the
 * screen, while back closes it without setting a result.
 */
package com.bradano.dianshang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.ShipAdapter;
import com.bradano.entity.Shipping;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShipSelectActivity extends BaseActivity
{

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.ship_select_listview, itemClick = "listItemClick")
	ListView ship_select_listview;
	ShipAdapter mAdapter;
	List<Shipping> shippings;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ship_select);
		topText.setText("配送方式");
		right.setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			shippings = (List)bundle.getSerializable("ship");
			// An empty list leaves the ListView without an adapter and only shows a toast, so no
			// item can be picked.
			if(shippings.size() > 0)
			{
				mAdapter = new ShipAdapter(this, shippings);
				ship_select_listview.setAdapter(mAdapter);
			}
			else
			{
				showToast(this, "暂无配送方式");
			}
		}

	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long arg3)
	{
		// This list has no header view, so position indexes shippings directly.
		Shipping shipping = shippings.get(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ship", shipping);
		intent.putExtras(bundle);
		// The caller must check for result code 4 to read the "ship" extra.
		setResult(4, intent);
		finish();
	}

	public void clickEvent(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}
}
