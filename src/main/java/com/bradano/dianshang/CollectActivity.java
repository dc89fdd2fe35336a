/*
 * Shows the user's saved products in a swipe list: each row can be swiped to delete it on the
 * server, and a tap opens the product's detail screen. getData sends either the list request or
 * the delete request, and passes the user id and token from preferences with both. The parsed map
 * of saved items and keyList, which holds their keys in display order, are shared by the adapter,
 * the row-click handler and the delete path. Every row position is turned into a map entry through
 * keyList.
 */
package com.bradano.dianshang;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.CollectAdapter;
import com.bradano.entity.Collect;
import com.bradano.widget.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的收藏
 * 
 */
public class CollectActivity extends BaseActivity {

    @ViewInject(id = R.id.topText)
    TextView topText;
    @ViewInject(id = R.id.collect_listview)
    SwipeListView collect_listview;
    @ViewInject(id = R.id.back, click = "clickEvent")
    TextView back;
    @ViewInject(id = R.id.right, click = "clickEvent")
    TextView right;

    CollectAdapter mAdapter;
    /**
     * Saved items keyed by integer, as parsed from the "goods" object of the response.
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer, Collect> map = new HashMap<Integer, Collect>();
    /**
     * Map keys in display order. Row position i means map.get(keyList.get(i)), both for taps and
     * for deletes.
     */
    List<Integer> keyList = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect);
        topText.setText("我的收藏");
        right.setVisibility(View.GONE);
        getData("load", -1);
        collect_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                Bundle bundle = new Bundle();
                // The tapped item's goods_id is passed to the detail screen under "key".
                bundle.putString("key", map.get(
                        keyList.get(position)).getGoods_id());
                openActivity(ProductDetailActivity.class, bundle);
            }
        });
    }

    public void clickEvent(View v) {
        switch (v.getId()) {
        case R.id.back:
            this.finish();
            break;
        }
    }

    /**
     * flag "load" asks for collection_list. flag "delete" asks for delete_collection, with the
     * rec_id of the entry at position as collection_id. Loads pass -1 because position is only
     * read when deleting.
     */
    private void getData(String flag, final int position) {
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(5000);
        AjaxParams params = new AjaxParams();
        if (flag.equals("load")) {
            params.put("act", "collection_list");
        } else if (flag.equals("delete")) {
            params.put("act", "delete_collection");
            params.put("collection_id", map.get(
                    keyList.get(position)).getRec_id());
        }
        params.put("user_id", preferences.getString("userid", ""));
        params.put("token", preferences.getString("token", ""));
        finalHttp.get("https://shop.example/user.php", params,
                new AjaxCallBack<Object>() {
                    Dialog dialog = null;
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog = createLoadingDialog(CollectActivity.this,
                                getString(R.string.loading));
                        dialog.show();
                    }
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        dialog.dismiss();
                        if(!t.toString().equals("")){
                            try {
                                if (flag.equals("load")) {
                                    Gson gson = new GsonBuilder()
                                            .setDateFormat("yyyy-MM-dd hh:mm:ss")
                                            .create();
                                    JsonObject jsonObject = new JsonParser()
                                            .parse(t.toString()).getAsJsonObject().get("goods")
                                            .getAsJsonObject();
                                    map = gson.fromJson(
                                            jsonObject.toString(),
                                            new TypeToken<Map<Integer, Collect>>() {
                                            }.getType());
                                    // Keys are added in keySet order, which is also the order the
                                    // adapter shows, because it gets both map and keyList.
                                    if (map.size() > 0) {
                                        for (Integer key : map.keySet()) {
                                            keyList.add(key);
                                        }
                                        // Same swipe-area width formula as the cart: for a width
                                        // of 480 it gives 100*1.5+0.5, which is 150 after the int
                                        // cast.
                                        collect_listview
                                                .setRightViewWidth((int) (getWidth()
                                                        * 100 / 480 * 1.5 + 0.5));
                                        mAdapter = new CollectAdapter(
                                                CollectActivity.this, map,
                                                collect_listview
                                                        .getRightViewWidth(),keyList);
                                        collect_listview.setAdapter(mAdapter);
                                        // 删除收藏图标
                                        mAdapter.setOnRightItemClickListener(new CollectAdapter.onRightItemClickListener() {
                                            @Override
                                            public void onRightItemClick(View v,
                                                    int position) {
                                                // The swiped row's position is the index used by the
                                                // delete request and by the removal that follows it.
                                                getData("delete", position);
                                            }
                                        });
                                    } else {
                                        // With no saved items the adapter is cleared, so the list
                                        // shows nothing.
                                        collect_listview.setAdapter(null);
                                    }
                                } else if (flag.equals("delete")) {
                                    String statues = new JsonParser()
                                            .parse(t.toString()).getAsJsonObject()
                                            .get("status").getAsString();
                                    String error = new JsonParser()
                                            .parse(t.toString()).getAsJsonObject()
                                            .get("error").getAsString();
                                    // The map entry is removed first, while keyList.get(position)
                                    // still gives its key. keyList.remove(position) takes an int,
                                    // so it removes by index and not by value. Unlike the cart, no
                                    // reload follows.
                                    if (statues.equals("1")) {
                                        map.remove(keyList.get(position));
                                        keyList.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                    } 
                                    // The server's error text is shown whether or not the delete
                                    // succeeded.
                                    showToast(CollectActivity.this, error);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        dialog.dismiss();
                        // On network failure the dialog is closed and a toast is shown, and the
                        // map and list stay unchanged.
                        showToast(CollectActivity.this, getString(R.string.net_error));
                    }

                });
    }

}
