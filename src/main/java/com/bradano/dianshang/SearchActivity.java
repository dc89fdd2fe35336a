/*
 * Offers keyword search with two kinds of list sharing one ListView. Keystrokes fetch suggestion
 * strings from the server, and the search button fetches matching goods and opens a product list.
 * Past successful keywords are kept as one comma-joined string under "word" in the "search"
 * preferences. check shows that history, and the clear button empties it. mList backs whichever
 * list is showing and is replaced by each suggestion response, so item clicks read from the list
 * the adapter was given.
 */
package com.bradano.dianshang;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.entity.Goods;
import com.bradano.entity.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchActivity extends BaseActivity {
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.filter_edit)
	EditText filter_edit;
	@ViewInject(click = "clickEvent", id = R.id.search_history_bottom)
	ImageView search_history_bottom;
	@ViewInject(id = R.id.list_view)
	View list_view;
	@ViewInject(id = R.id.search_history_view)
	View search_history_view;
	@ViewInject(id = R.id.search_listview, itemClick = "listItemClick")
	ListView search_listview;
	/**
	 * The editor and the preferences below both use the "search" file: the editor writes the
	 * history string and the preferences read it back.
	 */
	public SharedPreferences.Editor editor;
	public SharedPreferences preferences;
	Map<String, Product> goodsMap = new HashMap<>();
	/**
	 * Rows of the current list: either history entries from check or suggestions from search.
	 */
	List<String> mList = new ArrayList<String>();
	/**
	 * Goods keyed by string, as returned by the product search and handed on to the product list
	 * screen.
	 */
	@SuppressLint("UseSparseArrays")
	Map<String, Goods> map = new HashMap<String, Goods>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		editor = this.getSharedPreferences("search",
				MODE_APPEND).edit();
		preferences = this.getSharedPreferences("search",
				MODE_APPEND);

		// A passed-in word starts with a suggestion lookup; otherwise the saved history is shown.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String wordString = bundle.getString("word");
			// The text is set before the watcher below is added, so it does not trigger a second
			// request.
			filter_edit.setText(wordString);
			search(wordString);
		} else {
			check();
		}
		filter_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every non-blank edit sends a suggestion request. Clearing the field sends none
				// and leaves the list as it was.
				if (!filter_edit.getText().toString().trim().equals("")) {
					search(filter_edit.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * Hides the clear-history button and looks up suggestions for the clicked entry. The setText
	 * that follows also fires the watcher, so a second request is sent for the trimmed text.
	 */
	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long id) {
		search_history_bottom.setVisibility(View.GONE);
		search(mList.get(position));
		filter_edit.setText(mList.get(position).trim());
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			if (!filter_edit.getText().toString().trim().equals("")) {
				getProduct(filter_edit.getText().toString().trim());
			} else {
				showToast(this, "请输入搜索关键字");
			}
			break;
		case R.id.back:
			finish();
			break;
		// Empties both the shown rows and the stored string; check then finds no history and swaps
		// in the empty view.
		case R.id.search_history_bottom:
			mList.clear();
			editor.putString("word", "");
			editor.commit();
			check();
			break;
		}
	}

	/**
	 * Appends without clearing first, so it relies on mList being empty, as it is at start-up and
	 * after the clear button. For example, "shoe,bag" gives two rows, while an empty string hides
	 * the list and shows the empty-history view.
	 */
	private void check() {
		if (!preferences.getString("word", "").equals("")) {
			String[] mString = preferences.getString("word", "").split("\\,");
			for (String item : mString) {
				mList.add(item);
			}
			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
					SearchActivity.this, R.layout.spinner_textview, mList);
			search_listview.setAdapter(mAdapter);
			search_history_view.setVisibility(View.GONE);
			list_view.setVisibility(View.VISIBLE);
			search_history_bottom.setVisibility(View.VISIBLE);

		} else {
			list_view.setVisibility(View.GONE);
			search_history_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Suggestion requests run without a loading dialog. Each successful response clears and
	 * replaces the rows, and a failure only shows a toast.
	 */
	private void search(String word) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("keyword", word);
		finalHttp.get("http://shop.example/search_ajax.php", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (mList.size() > 0) {
					mList.clear();
				}
				if (!t.toString().equals("")) {
					try {
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd hh:mm:ss").create();

						JsonArray jsonArray = new JsonParser().parse(
								t.toString()).getAsJsonArray();
						// mList now refers to a new list, so a fresh adapter must be set; the old
						// adapter still holds the cleared list.
						mList = gson.fromJson(jsonArray.toString(),
								new TypeToken<List<String>>() {
								}.getType());
						// An empty array leaves the visibilities as they were but still binds an
						// empty adapter.
						if (mList.size() > 0) {
							list_view.setVisibility(View.VISIBLE);
							search_history_view.setVisibility(View.GONE);
						}
						// The clear-history button is hidden whenever suggestions, not history,
						// are shown.
						search_history_bottom.setVisibility(View.GONE);
						ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
								SearchActivity.this,
								R.layout.spinner_textview, mList);
						search_listview.setAdapter(mAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast(SearchActivity.this, getString(R.string.net_error));
			}
		});
	}

	/**
	 * Runs the full search under the "keywords" parameter with a loading dialog, which both
	 * callbacks dismiss.
	 */
	private void getProduct(String word) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configTimeout(5 * 1000);
		AjaxParams params = new AjaxParams();
		params.put("keywords", word);
		System.out.println(params.getParamString());
		finalHttp.get("http://shop.example/search.php", params, new AjaxCallBack<Object>() {
			Dialog dialog = null;

			@Override
			public void onStart() {
				super.onStart();
				dialog = createLoadingDialog(SearchActivity.this, "搜索中...");
				dialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dialog.dismiss();
				System.out.println(t.toString());
				if (!t.toString().equals("")) {
					try {
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd hh:mm:ss").create();
						JsonObject jsonObject = new JsonParser().parse(
								t.toString()).getAsJsonObject();
						// The response object is read as goods keyed by string. An empty map opens
						// nothing and shows no message.
						map = gson.fromJson(jsonObject.toString(),
								new TypeToken<HashMap<String, Goods>>() {
								}.getType());
						if (map.size() > 0) {
							// The word is added to history only if it is not already among the
							// comma-separated entries. With "shoe" stored, "bag" gives "shoe,bag",
							// while "shoe" changes nothing. An empty store splits into one empty
							// entry, so the word goes to the second branch and is stored alone.
							if (!Arrays.asList(preferences.getString("word", "").split(",")).contains(word)) {
								if (!preferences.getString("word", "").equals("")) {
									String old = preferences.getString("word",
											"");
									editor.putString("word", old + ","
											+ word);
									editor.commit();
								} else {
									editor.putString("word", word);
									editor.commit();
								}
							}
							
							Bundle bundle = new Bundle();
							bundle.putString("code", "search");
							bundle.putString("keywords", word);
							// map is declared as Map, so it is cast to pass it as a Serializable
							// extra. The list screen also receives the code "search" and the
							// keywords.
							bundle.putSerializable("map", (Serializable) map);
							openActivity(ProductListActivity.class, bundle);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A response that cannot be read as a goods object ends here, with the
						// same no-results toast as an empty body.
						showToast(SearchActivity.this, "无搜索记录");
					}
				} else {
					showToast(SearchActivity.this, "无搜索记录");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
				showToast(SearchActivity.this, getString(R.string.net_error));
			}
		});
	}
}
