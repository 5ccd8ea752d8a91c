/*
 * Loads the signed-in user's profile from a web service, lets the user edit contact fields and
 * pick a three-level area from cascading spinners, and saves the result back. Each network call
 * runs on a new worker thread while a progress dialog is shown. Each call then posts a message to
 * a Handler, which does the UI work on the main thread. One shared runnable fills all the area
 * lists and picks its target list from the deep field, so deep and pid must be set before each
 * start and stay unchanged until its handler runs. Loading runs in a chain: profile fetch, then
 * the province list, then the city and regional lists when the profile already names them.
 */
package blt.kxy.Views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import blt.kxy.App.KXYApp;
import blt.kxy.Model.KeyVal;
import blt.kxy.R;
import blt.kxy.Services.WebServiceHelper;
import blt.kxy.Tools.ActivityTools;
import blt.kxy.Tools.JsonTools;

import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends Activity {
	KXYApp app;
	LinearLayout ly_barhome, ly_barback, ly_bartel;
	TextView tv_bartitle;
	EditText et_person, et_email, et_qq, et_company, et_address;
	Button btn_editinfo;
	ProgressDialog loading;
	Thread thread_data;
	Spinner sp_province, sp_city, sp_regional;
	
	/**
	 * Each list starts with a placeholder entry whose key is "0", so index 0 means nothing chosen
	 * and server items begin at index 1.
	 */
	List<KeyVal> lst_province, lst_city, lst_regional;
	
	/**
	 * area_runnable_data sends these as request parameters, and area_handler_data reads deep again
	 * to pick which spinner to rebuild: "0" is province, "1" city, "2" regional.
	 */
	String deep = "0", pid = "0";  //传参 ，区域级别,上一级ID
	/**
	 * Filled by the profile fetch and used to preselect the spinners; save_runnable_data
	 * overwrites them with the values chosen on screen.
	 */
	String province, city, regional;  //最终选择的省市镇
	/**
	 * Make the automatic city and regional fetches that follow a stored profile run at most once;
	 * after that, only spinner selections start fetches.
	 */
	Boolean city_init = false;
	Boolean regional_init = false;
	
	
	/**
	 * Worker threads write these and the handlers read them; jt carries the parsed response from a
	 * worker to get_handler_data.
	 */
	String msg_note = "";  //返回信息
	JsonTools jt = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_uinfo);
		app = ((KXYApp)getApplication());
		
		//初始化控件
		lst_province = new ArrayList<KeyVal>();
		lst_city = new ArrayList<KeyVal>();
		lst_regional = new ArrayList<KeyVal>();
		findView();
		addListener();
		tv_bartitle.setText("我的资料");
		ly_bartel.setVisibility(View.VISIBLE);
		ly_barhome.setVisibility(View.VISIBLE);
		
		// The dialog cannot be cancelled (last argument false); the handler that ends each fetch
		// dismisses it.
		loading = ProgressDialog.show(this, "", null, true, false);
		thread_data = new Thread(get_runnable_data);
		thread_data.start();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		ActivityTools.AddActivity(this);		//公共调用方法
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a dialog still up when the screen goes would outlive it
		loading.dismiss();
	}
	
	
	/**
	 * Top-bar views are looked up inside the topbar layout; the other views come from the whole
	 * content view.
	 */
	private void findView() {
		RelativeLayout ly_bg = (RelativeLayout)findViewById(R.id.topbar);
		ly_barback = (LinearLayout)ly_bg.findViewById(R.id.ly_barback);
		ly_bartel = (LinearLayout)ly_bg.findViewById(R.id.ly_bartel);
		ly_barhome = (LinearLayout)ly_bg.findViewById(R.id.ly_barhome);
		tv_bartitle = (TextView)ly_bg.findViewById(R.id.tv_bartitle);
		et_person = (EditText)findViewById(R.id.et_person);
		et_email = (EditText)findViewById(R.id.et_email);
		et_qq = (EditText)findViewById(R.id.et_qq);
		et_company = (EditText)findViewById(R.id.et_company);
		et_address = (EditText)findViewById(R.id.et_address);
		btn_editinfo = (Button)findViewById(R.id.btn_editinfo);
		sp_province = (Spinner)findViewById(R.id.sp_province);
		sp_city = (Spinner)findViewById(R.id.sp_city);
		sp_regional = (Spinner)findViewById(R.id.sp_regional);
	}

	private void addListener() {
		btn_editinfo.setOnClickListener(btn_editinfo_click);
		ly_barhome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoActivity.this,MainActivity.class);
				startActivity(intent);
			}
		});
		ly_bartel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the dialer with the number from the str_tel resource filled in;
				// ACTION_DIAL lets the user place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.str_tel)));
				startActivity(intent);
			}
		});
		ly_barback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/* 初始化省市镇  */
	void InitPCR(){  //初始化省市镇
		// deep "0" with pid "0" requests the top level, the provinces.
		deep = "0";
		pid = "0";
		// The placeholder is added before the fetch, so the server's provinces are appended after
		// it at index 1 onward.
		lst_province.add(new KeyVal("0","请选择"));  //保留省的第一个默认
		loading = ProgressDialog.show(this, "", null, true, false);
		thread_data = new Thread(area_runnable_data);		//获取区域信息
		thread_data.start();
	}
	void InitProvince(){
		// Searches the list for the profile's stored province by display value. With no match, or
		// a null stored value, the index stays 0 and the placeholder is selected. The loop does
		// not stop early, so the last match wins. Example: [("0",placeholder),("5","X"),("9","Y")]
		// with province "Y" gives province_index 2.
		int province_index = 0;
		int index = 0;
		for(KeyVal tmpmodel : lst_province){
			if(tmpmodel.getVal().equals(InfoActivity.this.province)){
				province_index = index;
			}
			index++;
		}
		sp_province.setAdapter(new SpinnerAdapter(this,lst_province));
		sp_province.setSelection(province_index, true);  
		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Choosing any province, the placeholder with key "0" included, rebuilds the city
				// list and requests the children of that key.
				pid = lst_province.get(position).getKey();
				deep = "1";
				// The city list is cleared and reseeded before the worker appends to it, so cities
				// from an earlier province are not mixed in.
				lst_city.clear();
				lst_city.add(new KeyVal("0","请选择"));
				loading = ProgressDialog.show(InfoActivity.this, "", null, true, false);
				thread_data = new Thread(area_runnable_data);
				thread_data.start();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// On the first pass after the profile load, a stored province found above index 0 starts
		// the city fetch directly, which lets InitCity preselect the stored city; city_init stops
		// this from repeating.
		if(!city_init && province_index>0){
			city_init = true;
			pid = lst_province.get(province_index).getKey();
			deep = "1";
			lst_city.clear();
			lst_city.add(new KeyVal("0","请选择"));
			loading = ProgressDialog.show(this, "", null, true, false);
			thread_data = new Thread(area_runnable_data);
			thread_data.start();
		}
	}
	void InitCity(){
		int index = 0;
		int city_index = 0;
		// Same matching as InitProvince, against the stored city; the placeholder stays selected
		// when nothing matches.
		for(KeyVal tmpmodel : lst_city){
			if(tmpmodel.getVal().equals(InfoActivity.this.city)){
				city_index = index;
			}
			index++;
		}
		sp_city.setAdapter(new SpinnerAdapter(this,lst_city));
		sp_city.setSelection(city_index, true);
		sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// deep "2" with the city's key requests that city's regional entries.
				pid = lst_city.get(position).getKey();
				deep = "2";
				lst_regional.clear();
				lst_regional.add(new KeyVal("0","请选择"));
				loading = ProgressDialog.show(InfoActivity.this, "", null, true, false);
				thread_data = new Thread(area_runnable_data);
				thread_data.start();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Works like the province step: a stored city found above index 0 fetches its regional
		// list once.
		if(!regional_init && city_index>0){
			regional_init = true;
			pid = lst_city.get(city_index).getKey();
			deep = "2";
			lst_regional.clear();
			lst_regional.add(new KeyVal("0","请选择"));
			loading = ProgressDialog.show(this, "", null, true, false);
			thread_data = new Thread(area_runnable_data);
			thread_data.start();
		}
	}
	void InitRegional(){
		int index = 0;
		int regional_index = 0;
		// This is the last level and no listener is set, so the regional choice is read only when
		// saving.
		for(KeyVal tmpmodel : lst_regional){
			if(tmpmodel.getVal().equals(InfoActivity.this.regional)){
				regional_index = index;
			}
			index++;
		}
		sp_regional.setAdapter(new SpinnerAdapter(this,lst_regional));  //绑定值
		sp_regional.setSelection(regional_index, true);  //默认选择选项
	}
	
	
	/* 点击提交按钮  */
	private View.OnClickListener btn_editinfo_click = new View.OnClickListener() {
		// Validation runs on the worker, so the dialog appears even when fields are incomplete.
		public void onClick(View v) {
			loading = ProgressDialog.show(InfoActivity.this, "数据提交中", null, true, false);
			thread_data = new Thread(save_runnable_data);
			thread_data.start();
		}
	};
	Runnable save_runnable_data = new Runnable() {
		public void run() {
			//非空检验
			jt = null;			
			String person,email,qq,company,address;
			person = et_person.getText().toString();
			email = et_email.getText().toString();
			qq = et_qq.getText().toString();
			company = et_company.getText().toString();
			address = et_address.getText().toString();
			// Spinner positions index straight into the lists, because each adapter is built on
			// the same list object.
			province = lst_province.get(sp_province.getSelectedItemPosition()).getVal();
			// getSelectedItemPosition returns -1 when nothing is selected, for example before the
			// city list has loaded; that case counts as the placeholder, so validation rejects it.
			city = sp_city.getSelectedItemPosition()<0 ? "请选择" : lst_city.get(sp_city.getSelectedItemPosition()).getVal();
			regional = sp_regional.getSelectedItemPosition()<0 ? "请选择" : lst_regional.get(sp_regional.getSelectedItemPosition()).getVal();
			
			// Any empty text field, or any level still on the placeholder, stops the save here
			// without calling the service.
			if(person.length()<1 || email.length()<1 || qq.length()<1 || company.length()<1 || address.length()<1 
					|| province.equals("请选择") || city.equals("请选择") || regional.equals("请选择")){
				msg_note = "请填写完整信息";
				save_handler_data.obtainMessage(0, null).sendToTarget();
			}else{
				WebServiceHelper ws = new WebServiceHelper("SetUserInfo","https://os.service.example/VipUser.asmx");
				ws.addParam("key",app.getUserid());  //用户ID
				ws.addParam("username", app.getUsername());  //用户账号
				ws.addParam("company", company);  //公司名
				ws.addParam("email", email);  //邮箱
				ws.addParam("person", person);  //联系人
				ws.addParam("qq", qq);  		//QQ
				ws.addParam("province", province);
				ws.addParam("city", city);
				ws.addParam("regional", regional);
				ws.addParam("address", address);
				ws.GetResponse();
				
				// All three calls handle results the same way. The error flag gives the network
				// message. A non-null result is parsed as JSON, where "msg" equal to "1" means
				// success and otherwise the server's "msbox" text is used. A null result without
				// an error gives the format message.
				final Object result = ws.getResult();
				if(ws.getHaserr()){
					msg_note = "服务访问错误，请检查网络连接";
				}else if(result!=null){
					jt = new JsonTools(result.toString());
					if(jt.GetValue("msg").equals("1")){
						msg_note = "修改成功";
					}else{
						msg_note = jt.GetValue("msbox");
					}
				}else{
					msg_note = "服务返回数据格式错误";
				}
				save_handler_data.obtainMessage(0, null).sendToTarget();
			}
		}
	};
	/**
	 * Created with the no-argument constructor during construction on the main thread, so messages
	 * run where the dialog and tip may be touched.
	 */
	private Handler save_handler_data = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading.dismiss();
				//提示信息
				ActivityTools.Showtips(getApplicationContext(), msg_note, 10000);
				break;
			}
			// Drops the reference to the finished worker.
			thread_data = null;
		}
	};
	
	/* 获取用户信息 */
	Runnable get_runnable_data = new Runnable() {
		// Fetches the profile for the current user id and name. Message 0 means success, with jt
		// holding the parsed response; message 1 means failure, with msg_note set.
		public void run() {
			jt = null;
			WebServiceHelper ws = new WebServiceHelper("GetUserInfo","https://os.service.example/VipUser.asmx");
			ws.addParam("key",app.getUserid());  //用户ID
			ws.addParam("username", app.getUsername());  //用户账号
			ws.GetResponse();
			
			final Object result = ws.getResult();
			if(ws.getHaserr()){
				msg_note = "服务访问错误，请检查网络连接";
			}else if(result!=null){
				jt = new JsonTools(result.toString());
				if(jt.GetValue("msg").equals("1")){
					get_handler_data.obtainMessage(0, null).sendToTarget();
					return;
				}else{
					msg_note = jt.GetValue("msbox");
				}
			}else{
				msg_note = "服务返回数据格式错误";
			}
			get_handler_data.obtainMessage(1, null).sendToTarget();
		}
	};
	private Handler get_handler_data = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed for both outcomes.
			loading.dismiss();
			switch (msg.what) {
			case 0:
				String person, email, qq,company, address;
				person = jt.GetValue("person");
				email = jt.GetValue("email");
				qq = jt.GetValue("qq");
				company = jt.GetValue("company");
				address = jt.GetValue("address");
				province = jt.GetValue("province");
				city = jt.GetValue("city");
				regional = jt.GetValue("regional");
				// An empty value leaves the field as it was.
				if(person.length()>0){
					et_person.setText(person);
				}
				if(email.length()>0){
					et_email.setText(email);
				}
				if(qq.length()>0){
					et_qq.setText(qq);
				}
				if(company.length()>0){
					et_company.setText(company);
				}
				if(address.length()>0){
					et_address.setText(address);
				}
				break;

			case 1:
				ActivityTools.Showtips(getApplicationContext(), msg_note, 10000);
				break;
			}
			thread_data = null;
			// The province chain starts whether or not the profile loaded. On failure, province,
			// city and regional keep their earlier values (null on first load), so only
			// placeholders are selected.
			InitPCR();
		}
	};
	/* 获取区域信息 */
	Runnable area_runnable_data = new Runnable() {
		// Appends one KeyVal per server item, with the key from "Id" and the display value from
		// "Name", to the list chosen by deep.
		public void run() {
			jt = null;
			WebServiceHelper ws = new WebServiceHelper("GetArea","https://os.service.example/VipUser.asmx");
			ws.addParam("deep",deep);
			ws.addParam("pid", pid);
			ws.GetResponse();
			
			final Object result = ws.getResult();
			if(ws.getHaserr()){
				msg_note = "服务访问错误，请检查网络连接";
			}else if(result!=null){
				jt = new JsonTools(result.toString());
				if(jt.GetValue("msg").equals("1")){
					JsonTools jtc = jt.GetCollection("json");
					List<JsonTools> lst = jtc.GetCollection();
					for(JsonTools tmp:lst){
						KeyVal model = new KeyVal();
						model.setKey(tmp.GetValue("Id"));
						model.setVal(tmp.GetValue("Name"));
						// deep must keep the same value from thread start until area_handler_data
						// runs, so that the worker and the handler pick the same level.
						if(deep.equals("1")){
							lst_city.add(model);
						}else if(deep.equals("2")){
							lst_regional.add(model);
						}else{
							lst_province.add(model);
						}
					}
				}else{
					msg_note = jt.GetValue("msbox");
				}
			}else{
				msg_note = "服务返回数据格式错误";
			}
			// Message 0 is sent on success and failure alike; a failed call leaves the target list
			// holding only its placeholder, and msg_note is not shown here.
			area_handler_data.obtainMessage(0, null).sendToTarget();
		}
	};
	private Handler area_handler_data = new Handler() {
		public void handleMessage(Message msg) {
			loading.dismiss();
			// Only the spinner for the fetched level is rebuilt, so a city fetch leaves the
			// province spinner and its selection as they were.
			if(deep.equals("1")){
				InitCity();
			}else if(deep.equals("2")){
				InitRegional();
			}else{ //初始化省数据
				InitProvince();
			}
			thread_data = null;
		}
	};
}
