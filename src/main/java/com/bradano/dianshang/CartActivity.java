/*
 * Shows the signed-in user's shopping cart: it loads the cart lines and totals from the server,
 * lets the user select lines, delete one by swiping, and go on to order confirmation with the
 * selected lines. getData runs both the load and the delete requests, and its callback either
 * rebuilds the screen through initCart or removes the deleted line and then reloads. The fields
 * list and total hold the last server response, and the adapter, the select-all box and the
 * confirm button all work on that shared list. Each load also stores the item count in preferences
 * under "cart_num".
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.CartAdapter;
import com.bradano.entity.Cart;
import com.bradano.entity.Total;
import com.bradano.widget.SwipeListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 购物车
 * 
 */
public class CartActivity extends BaseActivity {
    
    @ViewInject(id = R.id.topText)
    TextView topText;
    @ViewInject(id = R.id.shop_cart_all_select)
    CheckBox shop_cart_all_select;
    @ViewInject(id = R.id.shop_cart_listview)
    SwipeListView mListView;
    @ViewInject(id = R.id.shop_cart_main)
    View shop_cart_main;
    @ViewInject(id = R.id.shop_cart_bottom)
    View shop_cart_bottom;
    @ViewInject(id = R.id.shop_cart_none)
    View shop_cart_none;
    @ViewInject(id = R.id.shop_cart_all_money)
    TextView shop_cart_all_money;
    @ViewInject(id = R.id.shop_cart_check_number)
    TextView shop_cart_check_number;
    @ViewInject(id = R.id.shop_cart_check_save)
    TextView shop_cart_check_save;
    @ViewInject(id = R.id.cart_confirm, click = "clickEvent")
    Button cart_confirm;
    @ViewInject(id = R.id.back, click = "clickEvent")
    TextView back;
    @ViewInject(id = R.id.right, click = "clickEvent")
    TextView right;
    
    CartAdapter mAdapter;
    /**
     * Current cart lines. Each successful load replaces this with a newly parsed list, so code
     * that reads the field later always sees the latest load, and a delete position is an index
     * into it.
     */
    List<Cart> list = new ArrayList<Cart>();
    /**
     * Totals from the last load. initCart reads the amount and the saving from here, so it must
     * only run after a load has set this field.
     */
    Total total;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_cart);
        topText.setText("购物车");
        // The views marked with @ViewInject are usable once setContentView has run, which is why
        // the title and the load come after it.
        getData("load", -1);
        shop_cart_all_select
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Select-all sets the check flag of every line to the box state, then
                        // tells the adapter to redraw the rows from those flags.
                        if (isChecked) {
                            for (Cart cart : list) {
                                cart.check = true;
                            }
                        } else {
                            for (Cart cart : list) {
                                cart.check = false;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    public void clickEvent(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.cart_confirm:
                // Gathers the checked lines in list order. If no line is checked the user gets a
                // toast instead of leaving the screen.
                List<Cart> list2 = new ArrayList<Cart>();
                for (Cart cart : list) {
                    if (cart.check) {
                        list2.add(cart);
                    }
                }
                if (list2.size() > 0) {
                    bundle = new Bundle();
                    // ArrayList is Serializable, so the selected lines go to the next screen under
                    // the key "cart".
                    bundle.putSerializable("cart", (Serializable) list2);
                    openActivity(OrderConfirmActivity.class,bundle);
                } else {
                    showToast(this, "请选择商品");
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The cart is reloaded whenever the screen comes back to the front, so the list and totals
        // follow the server after a return from another screen.
        getData("load", -1);
    }

    /**
     * flag selects the request: "load" sends step=cart, and "delete" sends step=delete with the
     * rec_id of the line at position. position only counts for "delete", which is why loads pass
     * -1.
     */
    private void getData(String flag,final int position) {
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(5000);
        AjaxParams params = new AjaxParams();
        if (flag.equals("load")) {
            params.put("step", "cart");
        } else if (flag.equals("delete")) {
            params.put("step", "delete");
            params.put("rec_id", list.get(position).getRec_id());
        }
        // The user id from preferences goes with every request, with an empty string if it was
        // never stored.
        params.put("user_id", preferences.getString("userid", ""));
        finalHttp.get("https://shop.example/flow.php", params,
                new AjaxCallBack<Object>() {
        Dialog dialog = null;
        @Override
        public void onStart() {
            super.onStart();
            String dialogMsg = "加载中..";
            // The dialog text follows the flag, and a flag matched by no branch keeps the default
            // text.
            if (flag.equals("load")) {
                dialogMsg = "加载中...";
            } else if (flag.equals("delete")) {
                dialogMsg = "提交中...";
            } else if (flag.equals("update")) {
                dialogMsg = "更新中...";
            }
            dialog = createLoadingDialog(CartActivity.this, dialogMsg);
            dialog.show();
        }
        
        @Override
        public void onSuccess(Object t) {
            super.onSuccess(t);
            dialog.dismiss();
            // An empty body is ignored: the dialog closes but the list and totals stay as they
            // were.
            if(!t.toString().equals("")){
                try {
                    if (flag.equals("load")) {
                        Gson gson = new GsonBuilder().setDateFormat(
                                "yyyy-MM-dd hh:mm:ss").create();
                        JsonArray jsonArray = new JsonParser().parse(
                                t.toString()).getAsJsonObject()
                                .get("goods_list").getAsJsonArray();
                        JsonObject jsonObject = new JsonParser().parse(
                                t.toString()).getAsJsonObject().get("total")
                                .getAsJsonObject();
                        // Both goods_list and total are read from the same response object. Any
                        // missing key or parse error jumps to the catch, and the screen is left
                        // unchanged.
                        list = gson.fromJson(jsonArray.toString(),
                                new TypeToken<List<Cart>>() {
                                }.getType());
                        total = gson.fromJson(jsonObject.toString(),
                                new TypeToken<Total>() {
                                }.getType());
                    // If real_goods_count is not a number, parseInt throws, and initCart is
                    // skipped for this response.
                    editor.putInt("cart_num", Integer.parseInt(total.getReal_goods_count())); // 保存购物车商品数量
                    editor.commit();
                    initCart();
                    } else if (flag.equals("delete")) {
                        String status = new JsonParser()
                            .parse(t.toString()).getAsJsonObject()
                            .get("status").getAsString();
                        String message = new JsonParser()
                            .parse(t.toString()).getAsJsonObject()
                            .get("error").getAsString();
                        // Only status "1" removes the line from the local list. The reload below
                        // runs in every case, and the toast shows the server's error text even
                        // after a success.
                        if(status.equals("1")){
                            list.remove(position);
                            mAdapter.notifyDataSetChanged();
                        } 
                        getData("load", -1);
                        showToast(CartActivity.this, message);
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
            showToast(CartActivity.this, getString(R.string.net_error));
        }
    });
    }

    /**
     * Rebuilds the screen from list and total: it switches between the cart views and the empty
     * view, creates a new adapter, fills the summary labels and wires swipe-delete.
     */
    public void initCart() {
        if (list.size() > 0) {
            shop_cart_main.setVisibility(View.VISIBLE);
            shop_cart_bottom.setVisibility(View.VISIBLE);
            shop_cart_none.setVisibility(View.GONE);
        } else {
            shop_cart_main.setVisibility(View.GONE);
            shop_cart_bottom.setVisibility(View.GONE);
            shop_cart_none.setVisibility(View.VISIBLE);
        }

        // For a width of 1080, 1080*100/480 is 225, times 1.5 is 337.5, and adding 0.5 before the
        // int cast rounds this to 338.
        mListView.setRightViewWidth((int) (getWidth() * 100 / 480 * 1.5 + 0.5));
        // The adapter gets the summary text views along with the list, so it can write to the same
        // labels set below.
        mAdapter = new CartAdapter(CartActivity.this, list,
                mListView.getRightViewWidth(), shop_cart_all_money,
                shop_cart_check_number, shop_cart_check_save);
        mListView.setAdapter(mAdapter);
        
        shop_cart_all_money.setText("￥" + total.getGoods_amount());
        int number = 0;
        try {
            // The quantity label is the sum of goods_number over all lines. If one value is not
            // numeric the loop stops there and shows the partial sum. For counts "2" and "3" it
            // shows 数量5件.
            for (Cart cart : list) {
                number += Integer.parseInt(cart.getGoods_number());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        shop_cart_check_number.setText("数量" + number + "件");
        shop_cart_check_save.setText("共节省" + total.getSaving());
        //删除购物车图标
        mAdapter.setOnRightItemClickListener(new CartAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                // The swiped row's position goes straight to getData as an index into list.
                getData("delete", position);
            }
        });
    }

}
