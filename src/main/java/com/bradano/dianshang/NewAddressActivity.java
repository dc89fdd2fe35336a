/*
 * Form for creating or editing a delivery address. onCreate fills the form from an Address in the
 * extras, which turns on edit mode and a delete button, then calls getCity to load the whole
 * region table into mList. The province, city and district pickers are built from mList, filtered
 * by the parent id chosen at the level above, and choosing a level clears the ids below it. Saving
 * checks the fields in a fixed order, then sends a new or update request, chosen by the save
 * button's text. A status "1" reply to a save or delete sets result 1 and finishes.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.entity.Address;
import com.bradano.entity.CheckCity;
import com.bradano.entity.City;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class NewAddressActivity extends BaseActivity {
	
	@ViewInject(id=R.id.address_name)
	EditText address_name;
	@ViewInject(id=R.id.address_phone)
	EditText address_phone;
	@ViewInject(id=R.id.address_detail)
	EditText address_detail;
	
	@ViewInject(id=R.id.topText)
	TextView topText;
	
	@ViewInject(id=R.id.right,click="clickEvent")
	TextView right;
	
	@ViewInject(id=R.id.province,click="clickEvent")
	TextView province;
	
	@ViewInject(id=R.id.city,click="clickEvent")
	TextView city;
	
	@ViewInject(id=R.id.district,click="clickEvent")
	TextView district;
	
	@ViewInject(id=R.id.new_address_default,click="clickEvent")
	ImageView new_address_default;
	
	@ViewInject(id=R.id.save_address,click="clickEvent")
	Button save_address;
	
	@ViewInject(id=R.id.back,click="clickEvent")
	TextView back;
	
	@ViewInject(id=R.id.new_address_alert)
	View new_address_alert;
	
	/**
	 * Picker sources, cleared and rebuilt from mList on every tap of the matching field.
	 */
	List<City> provinces = new ArrayList<City>();
	List<City> citys = new ArrayList<City>();
	List<City> districts = new ArrayList<City>();
	
	/**
	 * Null means nothing is chosen yet; save refuses to send until all three are set.
	 */
	String province_id = null;
	String city_id = null;
	String district_id = null;
	
	/**
	 * Non-null only in edit mode; the delete button and the update request read its address_id.
	 */
	Address address = null;
	
	/**
	 * 0 or 1, sent to the server as a string.
	 */
	int is_default = 0;
	
	/**
	 * Flat region rows, each holding province, city and area names and ids; empty until getCity
	 * succeeds, so pickers opened earlier show no entries.
	 */
	List<CheckCity> mList = new ArrayList<CheckCity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_address);
		
		topText.setText("新增收货地址");
		
		// With no extras the form stays in new-address mode and the alert keeps its layout
		// visibility.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			
			address = (Address) bundle.getSerializable("address"); //原有的地址，用于修改
			
			// getInt returns 0 when the key is absent, which also shows the alert.
			int number = bundle.getInt("number"); //地址的个数，为0时显示提示
			if (number == 0) {
				new_address_alert.setVisibility(View.VISIBLE);
			}else {
				new_address_alert.setVisibility(View.GONE);
			}
			
			if (address != null) {
				address_name.setText(address.getConsignee());
				address_detail.setText(address.getAddress());
				address_phone.setText(address.getTel());
				
				province.setText(address.getProvince_name());
				city.setText(address.getCity_name());
				district.setText(address.getDistrict_name());
				
				if (address.getIs_default().equals("0")) {
					new_address_default.setImageResource(R.drawable.confirm_order_select_btn_1);
				}else {
					new_address_default.setImageResource(R.drawable.confirm_order_select_btn_2);
				}
				
				// Any button text other than exactly "保 存" makes save send an update instead of a
				// new address.
				save_address.setText("修改");
				topText.setText("修改收货地址");
				
				right.setVisibility(View.VISIBLE);
				right.setText("删除");
				
				// Presetting the ids lets an edited address pass validation without picking the
				// regions again.
				province_id = address.getProvince();
				city_id = address.getCity();
				district_id = address.getDistrict();
				
				if (address.getIs_default().equals("1")) {
					is_default = 1;
				}else {
					is_default = 0;
				}
			}
		}
		
		/*
		 * is_default默认为0，代表不是默认地址
		 * */
		

		getCity();
	}
	
	public void clickEvent(View view){
		switch (view.getId()) {
		case R.id.right:
			
			// The right button is made visible only in edit mode, where address is set.
			deleteAddress(address.getAddress_id());
			
			break;
			
		case R.id.province:{
			provinces.clear();
			// Each row contributes its province, so the same province repeats until
			// removeDuplicate merges entries by name.
			for (CheckCity checkCity : mList) {
				
				City city = new City();
				city.setRegion_name(checkCity.getProvince());
				city.setRegion_id(checkCity.getProvince_id());
				
				provinces.add(city);
			}
			provinces = removeDuplicate(provinces);
			showListView(provinces, "province");
		}
			break;
			
		case R.id.city:
			citys.clear();
			
			for (CheckCity checkCity : mList) {
				// With no province chosen, province_id is null, no row matches, and the picker
				// opens empty.
				if (checkCity.getProvince_id().equals(province_id)) {
					City city = new City();
					city.setRegion_name(checkCity.getCity());
					city.setRegion_id(checkCity.getCity_id());
					
					citys.add(city);
				}
			}
			citys = removeDuplicate(citys);
			showListView(citys, "city");
			break;
		case R.id.district:
			districts.clear();
			
			// Each row whose city id matches contributes its area.
			for (CheckCity checkCity : mList) {
				if (checkCity.getCity_id().equals(city_id)) {
					City city = new City();
					city.setRegion_name(checkCity.getArea());
					city.setRegion_id(checkCity.getArea_id());
					
					districts.add(city);
				}
			}
			showListView(districts, "district");
			break;
			
		case R.id.new_address_default:{
			// Toggles between 0 and 1 and swaps the icon to match.
			if (is_default == 0) {
				new_address_default.setImageResource(R.drawable.confirm_order_select_btn_2);
				is_default = 1;
			}else {
				new_address_default.setImageResource(R.drawable.confirm_order_select_btn_1);
				is_default = 0;
			}
		}
			break;
			
		case R.id.save_address:{
			// Checks run in order and only the first failure is reported; the phone format is
			// checked last, after all fields are filled.
			if (address_name.getText().toString().trim().equals("")) {
				showToast(this, "请填写收货人姓名");
			}else if (province_id == null) {
				showToast(this, "请选择省份");
			} else if(city_id == null){
				showToast(this, "请选择市区");
			}else if(district_id == null){
				showToast(this, "请选择地区");
			}else if (address_detail.getText().toString().trim().equals("")) {
				showToast(this, "请填写详细地址");
			}else if (address_phone.getText().toString().trim().equals("")) {
				showToast(this, "请填写联系电话");
			}else {
				
				if (!isPhone(address_phone.getText().toString().trim())) {
					showToast(this, "请填写正确的11位数字联系电话");
				}else {
					if (save_address.getText().toString().equals("保 存")) {
						newAddress("new");
					}else {
						newAddress("update");
					}
				}
			}
			
		}
			break;
			
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * flag "update" adds address_id so the server edits that record; any other value creates a new
	 * one.
	 */
	private void newAddress(String flag){
		FinalHttp finalHttp = new FinalHttp();
	    finalHttp.configTimeout(5000);
	    AjaxParams params = new AjaxParams();
	    
	    params.put("act", "act_edit_address");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token",preferences.getString("token", ""));
		
		// 国家信息，写死填1
		params.put("country", "1");
		
		params.put("province", province_id);
		params.put("city", city_id);
		params.put("district", district_id);
		
		params.put("address",address_detail.getText().toString().trim());
		params.put("consignee",address_name.getText().toString().trim());
		params.put("tel",address_phone.getText().toString().trim());
		params.put("email",preferences.getString("email", ""));
		
		params.put("is_default", is_default + "");
		
		if (flag.equals("update")) { // 如果是修改操作 需要设置唯一的地址id
			
			params.put("address_id", address.getAddress_id());
			
		}
		
		finalHttp.post("https://api.example/user.php", params, new AjaxCallBack<Object>() {
			
			Dialog dialog = null;
			
			@Override
			public void onStart() {
				super.onStart();
				
				dialog = createLoadingDialog(NewAddressActivity.this, getString(R.string.loading));
				dialog.show();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				dialog.dismiss();
				
				if (!t.toString().equals("")) {
					try {
						// On status "1" the activity sets result 1 and finishes, but the error
						// text is still shown as a toast.
						String status = new JsonParser().parse(t.toString()).getAsJsonObject().get("status").getAsString();
						if (status.equals("1")) {

							setResult(1);
							finish();
						}
						
						String error = new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString();
						
						showToast(NewAddressActivity.this, error);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				dialog.dismiss();
				
				showToast(NewAddressActivity.this, getString(R.string.net_error));
			}
		});
	}

	/**
	 * 弹出一个列表，让用户选择地址
	 * @param mList 地址
	 * @param flag province代表省，city代表市，district代表区
	 */
	private void showListView(final List<City> mList, final String flag){
		
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null);
		
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view2);
		ListView listView = (ListView) v.findViewById(R.id.listview);
		
		// Labels are built in the same order as mList, so a clicked position maps back to the same
		// City.
		String[] mItems = new String[mList.size()];
		
		for (int i = 0; i < mList.size(); i++) {
			mItems[i] = mList.get(i).getRegion_name();
		}
		
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview, mItems);
		listView.setAdapter(mAdapter);
		
		final Dialog dialog = new Dialog(this, R.style.loading_dialog);
		dialog.setCancelable(true);// 可以用“返回键”取消
		dialog.setContentView(
				layout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT)); 
		dialog.show();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				dialog.dismiss();
				
				// Picking a province clears the city and district names and ids, so a child chosen
				// earlier cannot stay paired with a new parent.
				if (flag.equals("province")) {
					province.setText(mList.get(position).getRegion_name());
					
					city.setClickable(true);
					province_id = mList.get(position).getRegion_id();
					
					city.setText("");
					city_id = null;
					
					district.setText("");
					district_id = null;
					
				}else if(flag.equals("city")){
					// Picking a city clears only the district, leaving the province choice intact.
					city.setText(mList.get(position).getRegion_name());
					
					district.setClickable(true);
					city_id = mList.get(position).getRegion_id();
					
					district.setText("");
					district_id = null;
					
				}else if(flag.equals("district")){
					district.setText(mList.get(position).getRegion_name());
					
					district_id = mList.get(position).getRegion_id();
				}
			}
		});
		
	}
	
	/**
	 * Deletes the address whose id is passed in; on status "1" it sets result 1 and finishes like
	 * a save.
	 */
	private void deleteAddress(String id){
		
		FinalHttp finalHttp = new FinalHttp();
	    finalHttp.configTimeout(5000);
	    AjaxParams params = new AjaxParams();
	    
	    params.put("act", "drop_consignee");
		params.put("user_id", preferences.getString("userid", ""));
		params.put("token",preferences.getString("token", ""));
		params.put("id", id);
		
		finalHttp.get("https://api.example/user.php", params, new AjaxCallBack<Object>() {
			
			Dialog dialog = null;
			
			@Override
			public void onStart() {
				super.onStart();
				
				dialog = createLoadingDialog(NewAddressActivity.this, "删除中...");
				dialog.show();
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				dialog.dismiss();
				
				if (!t.toString().equals("")) {
					try {
						String statues = new JsonParser().parse(t.toString()).getAsJsonObject().get("status").getAsString();
						String error =  new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString();
						
						if (statues.equals("1")) {
							
							setResult(1);
							finish();
						}

						showToast(NewAddressActivity.this, error);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				dialog.dismiss();
				
				showToast(NewAddressActivity.this, getString(R.string.net_error));
			}
		});
	}
	
	
	/**
	 * Accepts exactly 11 digits that start with 1: "12345678901" matches, while "1234567890" (ten
	 * digits) and "22345678901" fail.
	 */
	private boolean isPhone(String phone ){
		
		String regex = "^[1][0-9]{10}$";
		
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phone);
		
		return m.matches();
	}
	
	
	/**
	 * Loads the region table with a 10 second timeout; the reply must be an object with an "area"
	 * array, and a failure leaves mList as it was.
	 */
	private void getCity(){
		
		FinalHttp finalHttp = new FinalHttp();
	    finalHttp.configTimeout(10000);
	    finalHttp.get("http://api.example/index.php?act=area", new AjaxCallBack<Object>(){
	    		
			@Override
			public void onStart() {
				super.onStart();
				
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				
				try {
					
					Gson gson = new Gson();
					JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("area").getAsJsonArray();
					
					// Replaces mList as a whole, so pickers opened afterwards filter the new rows.
					mList = gson.fromJson(jsonArray.toString(), new TypeToken<List<CheckCity>>(){}.getType());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				
			}
	    });
	}
	
	/**
	 * Removes repeated region names in place, keeping the first of each, and returns the same
	 * list. j runs from the end so a removal never shifts an index still to be checked. For
	 * [A,B,A,C,B], i=0 removes index 2 to give [A,B,C,B], and i=1 removes index 3 to give [A,B,C].
	 * An empty list makes size()-1 equal -1, so the loop is skipped.
	 */
	public List<City> removeDuplicate(List<City> list)  
    {  
        for(int i=0;i<list.size()-1;i++) {          
            for(int j=list.size()-1;j>i;j--) {           
                if(list.get(j).getRegion_name().equals(list.get(i).getRegion_name())) {  
                	
                    list.remove(j);  
                }         
            }     
        }
        return list;
    }
}
