/*
 * Shows the subcategories of one category, fetched from the server by the id passed in the intent,
 * as a plain text list. A tap opens the product list screen for the chosen subcategory. The search
 * button opens search and back closes the screen. getData fills the shared map and keyList, and
 * listItemClick reads both, so a tap only works once a load has filled them.
 */
package com.bradano.dianshang;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.entity.Category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 商品分类下拉列表
 * 
 */
public class CategoryDetailActivity extends BaseActivity {


    @ViewInject(id = R.id.topText)
    TextView topText;
    @ViewInject(id = R.id.category_next_listview, itemClick = "listItemClick")
    ListView mListView;
    @ViewInject(id = R.id.back, click = "clickEvent")
    TextView back;
    @ViewInject(id = R.id.right, click = "clickEvent")
    TextView right;

    /**
     * Subcategories keyed by integer, as parsed from the response. The whole map is passed on to
     * the product list screen.
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer, Category> map = new HashMap<Integer, Category>();
    /**
     * Subcategory ids in the same order as the list rows, so a row position selects its id.
     */
    List<String> keyList = new ArrayList<String>();
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_next);
        right.setBackgroundResource(R.drawable.product_top_search);
        // The id is only read when a title is present, and with no id no request is sent, which
        // leaves the list empty.
        String title = this.getIntent().getStringExtra("title");
        if(title!=null){
            topText.setText(title);
            id = this.getIntent().getStringExtra("id");
        }
        if(id!=null){
            getData();
        }
    }

    public void clickEvent(View v) {
        switch (v.getId()) {
        case R.id.right:
            openActivity(SearchActivity.class);
            break;
        case R.id.back:
            this.finish();
            break;
        }
    }

    public void listItemClick(AdapterView<?> lisView, View view, int position,
            long arg3) {
        Bundle bundle = new Bundle();
        // The tapped subcategory's id goes under "code" and the whole map under "map". HashMap is
        // Serializable, which allows the cast.
        bundle.putString("code", keyList.get(position));
        bundle.putSerializable("map", (Serializable)map);
        openActivity(ProductListActivity.class,bundle);
    }

    private void getData() {
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(5000);
        AjaxParams params = new AjaxParams();
        // act=get_cat with cat_id asks for the children of the category named by id.
        params.put("act", "get_cat");
        params.put("cat_id", id);
        finalHttp.get("http://shop.example/category_list.php",
                params, new AjaxCallBack<Object>() {
                    Dialog dialog = null;
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog = createLoadingDialog(CategoryDetailActivity.this,
                                getString(R.string.loading));
                        dialog.show();
                    }
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        dialog.dismiss();
                        if(!t.toString().equals("")){
                            try {
                                Gson gson = new GsonBuilder()
                                        .setDateFormat("yyyy-MM-dd hh:mm:ss")
                                        .create();
                                JsonObject jsonObject = new JsonParser().parse(t.toString())
                                        .getAsJsonObject();
                                // The response is one JSON object whose keys Gson turns into
                                // Integer map keys and whose values become Category objects.
                                map = gson.fromJson(jsonObject.toString(),
                                        new TypeToken<HashMap<Integer, Category>>() {
                                        }.getType());
                                if(map.size()>0){
                                    List<String> list = new ArrayList<String>();
                                    // Names and ids are taken in one pass over the map's values,
                                    // so row i of the adapter and keyList.get(i) refer to the same
                                    // category, whatever order the HashMap gives.
                                    for (Category c : map.values()) {
                                        list.add(c.getName());
                                        keyList.add(c.getId());
                                    }
    
                                    ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
                                            CategoryDetailActivity.this, R.layout.spinner_textview, list);
                                    mListView.setAdapter(mAdapter);
                                }else{
                                    // An empty result clears any adapter already set, so no list
                                    // is shown.
                                    mListView.setAdapter(null);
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
                        // list is left as it was.
                        showToast(CategoryDetailActivity.this, getResources().getString(R.string.net_error));
                    }
                });
    }

}
