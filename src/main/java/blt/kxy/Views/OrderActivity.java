/*
 * Shows the signed-in user's orders page by page, filtered by one order state, and opens an
 * order's detail screen on tap. Each load runs runnable_data on a new background thread. That
 * thread calls the GetUserOrder web service with the current pageIndex and state, parses the JSON
 * reply into Order rows and posts them to handler_data. The handler runs on the main thread: it
 * dismisses the progress dialog, appends the rows to list_data and rebinds the list. A filter
 * button clears list_data and resets pageIndex before loading, while the more button only advances
 * pageIndex, so pages pile up in list_data until a filter is chosen again.
 */
package blt.kxy.Views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blt.kxy.App.KXYApp;
import blt.kxy.Model.Order;
import blt.kxy.R;
import blt.kxy.Services.WebServiceHelper;
import blt.kxy.Tools.ActivityTools;
import blt.kxy.Tools.JsonTools;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends Activity {
	KXYApp app;
	Button btn_more;
	Button btn_all;
	Button btn_s1;
	Button btn_s3;
	Button btn_s4;
	Button btn_s99;  
	ListView lst_order;  
	
	LinearLayout ly_barback;
	LinearLayout ly_barhome;
	LinearLayout ly_bartel;
	TextView tv_bartitle;
	
	/**
	 * holds every page loaded since the last filter change; the adapter is built on this same list
	 * object, and the handler is the only place rows are added to it
	 */
	List<Order> list_data;
	/**
	 * written by the worker thread just before it posts message 1, then read by the handler to
	 * show the tip
	 */
	String msg_note = "";
	/**
	 * 1-based page number sent as PageIndex; reset to 1 by a filter click, raised by the more
	 * button and lowered again when a load fails
	 */
	int pageIndex = 1;
	/**
	 * sent as OrderState; the all button sets 0 and the other filter buttons set 1, 3, 4 or 99
	 */
	int state = 0;
	
	ProgressDialog loading;
	/**
	 * only the latest worker is kept here, and the handler clears it once a result arrives
	 */
	Thread thread_data;
	
	/**
	 * position indexes list_data, which lines up with the rows on screen because the adapter is
	 * built on that list
	 */
	private OnItemClickListener order_click = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(OrderActivity.this, OrdershowActivity.class); 
			Bundle bundle = new Bundle();   
    	    bundle.putString("id", list_data.get(position).getId());                 
    	    intent.putExtras(bundle); 
			startActivity(intent);
		}
		
	};
	
/**
 * shared by the five filter buttons: the clicked one turns blue with white text and the rest turn
 * grey, and any view that is not btn_s1, btn_s3, btn_s4 or btn_s99 falls to the last branch, which
 * selects all with state 0
 */
private OnClickListener btn_get_click = new OnClickListener(){
	public void onClick(View v) {
		if(v.getId() == btn_s1.getId()){
			state = 1;
			btn_all.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_all.setTextColor(Color.parseColor("#666666"));
			btn_s1.setBackgroundColor(Color.parseColor("#1491C5"));
			btn_s1.setTextColor(Color.parseColor("#FFFFFF"));
			btn_s3.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s3.setTextColor(Color.parseColor("#666666"));
			btn_s4.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s4.setTextColor(Color.parseColor("#666666"));
			btn_s99.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s99.setTextColor(Color.parseColor("#666666"));
		}
		else if(v.getId() == btn_s3.getId()){
			state = 3;
			btn_all.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_all.setTextColor(Color.parseColor("#666666"));
			btn_s1.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s1.setTextColor(Color.parseColor("#666666"));
			btn_s3.setBackgroundColor(Color.parseColor("#1491C5"));
			btn_s3.setTextColor(Color.parseColor("#FFFFFF"));
			btn_s4.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s4.setTextColor(Color.parseColor("#666666"));
			btn_s99.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s99.setTextColor(Color.parseColor("#666666"));
		}
		else if(v.getId() == btn_s4.getId()){
			state = 4;
			btn_all.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_all.setTextColor(Color.parseColor("#666666"));
			btn_s1.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s1.setTextColor(Color.parseColor("#666666"));
			btn_s3.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s3.setTextColor(Color.parseColor("#666666"));
			btn_s4.setBackgroundColor(Color.parseColor("#1491C5"));
			btn_s4.setTextColor(Color.parseColor("#FFFFFF"));
			btn_s99.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s99.setTextColor(Color.parseColor("#666666"));
		}
		else if(v.getId() == btn_s99.getId()){
			state = 99;
			btn_all.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_all.setTextColor(Color.parseColor("#666666"));
			btn_s1.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s1.setTextColor(Color.parseColor("#666666"));
			btn_s3.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s3.setTextColor(Color.parseColor("#666666"));
			btn_s4.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s4.setTextColor(Color.parseColor("#666666"));
			btn_s99.setBackgroundColor(Color.parseColor("#1491C5"));
			btn_s99.setTextColor(Color.parseColor("#FFFFFF"));
		}
		else{
			state = 0;
			btn_all.setBackgroundColor(Color.parseColor("#1491C5"));
			btn_all.setTextColor(Color.parseColor("#FFFFFF"));
			btn_s1.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s1.setTextColor(Color.parseColor("#666666"));
			btn_s3.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s3.setTextColor(Color.parseColor("#666666"));
			btn_s4.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s4.setTextColor(Color.parseColor("#666666"));
			btn_s99.setBackgroundColor(Color.parseColor("#F2F2F2"));
			btn_s99.setTextColor(Color.parseColor("#666666"));
		}
		// clearing before the worker starts makes the handler append the new first page to an
		// empty list, not to rows of the old filter
		list_data.clear();
		pageIndex = 1;
		// modal dialog that cannot be cancelled; it stays up until handler_data dismisses it
		loading = ProgressDialog.show(OrderActivity.this,"数据提交中",null,true,false);
    thread_data = new Thread(runnable_data);
    thread_data.start();
	}
};
	

    private OnClickListener btn_more_click = new OnClickListener() {
    	 public void onClick(View v) {
    		 // there is no end-of-data check here; if the next page fails, the handler steps
    		 // pageIndex back, so another press asks for the same page again
    		 pageIndex = pageIndex + 1;
    		 loading = ProgressDialog.show(OrderActivity.this,"数据提交中",null,true,false);
       	 thread_data = new Thread(runnable_data);
       	 thread_data.start();
      }
    };
    
    /**
     * runs off the main thread: it only reads pageIndex and state and writes msg_note, and leaves
     * all list and view work to handler_data
     */
    Runnable runnable_data = new Runnable(){
  	  public void run(){
  		  WebServiceHelper ws = new WebServiceHelper("GetUserOrder", "https://os.orders.example/VipUser.asmx");
  	    	// the user's id goes as key alongside the username, both read from the application
  	    	// object
  	    	ws.addParam("key", app.getUserid());
  	    	ws.addParam("username", app.getUsername());
  	    	ws.addParam("PageIndex", pageIndex);
  	    	ws.addParam("OrderState", state);
  	    	ws.GetResponse();
  	    	Object result = ws.getResult();
  	    	// a transport error is checked before the result; a non-success reply and a null reply
  	    	// each set their own tip text, and all three cases end in message 1
  	    	if(ws.getHaserr()){
  	    		msg_note = "服务访问错误，请检查网络连接";
  	    	}
  	    	else if(result!=null){
  	    		JsonTools jt = new JsonTools(result.toString());
  	    		String msg = jt.GetValue("msbox");
  	    		// msbox is compared in lower case, so success in any letter case counts
  	    		if(msg.toLowerCase().equals("success")){
  	    			// J holds the array of order objects, and each element becomes one Order
  	    			JsonTools jtc = jt.GetCollection("J");
  	    			List<JsonTools> lst = jtc.GetCollection();
  	    			List<Order> rows = new ArrayList<Order>();
  	    			for(JsonTools tmp : lst){
  	    				Order model = new Order();
  	    				model.setId(tmp.GetValue("Id"));
  	    				model.setName(tmp.GetValue("Name"));
  	    				model.setDate(tmp.GetValue("Time"));
  	    				model.setPrice(tmp.GetValue("Price"));
  	    				model.setState(tmp.GetValue("State"));
  	    				// the order number shown in the list is the same Id field that is used as
  	    				// the order's id
  	    				model.setOrderno(tmp.GetValue("Id"));
  	    				rows.add(model);
  	    			}
  	    			// message 0 carries this page's rows; returning here skips the failure message
  	    			// below
  	    			handler_data.obtainMessage(0, rows).sendToTarget();
  	    			return;
  	    		}
  	    		else
  	    			msg_note = "没有数据记录";
  	    	}
  	    	else
  	    		msg_note = "服务返回数据格式错误";
  	    	// message 1 carries no rows, so the handler only rebinds the existing list and shows
  	    	// msg_note
  	    	handler_data.obtainMessage(1, null).sendToTarget();
  	  }
    };
    
    private Handler handler_data = new Handler(){
    	public void handleMessage(Message msg){
    		// dismissed first so the dialog goes away whatever the outcome
    		loading.dismiss();
    		// the rows of the page join the list here, on the thread that draws it
    		if(msg.obj != null) list_data.addAll((List<Order>) msg.obj);
    		// a new adapter over list_data is set after every load, both on success and on failure
    		OrderAdapter adapter = new OrderAdapter(OrderActivity.this, list_data);
    		lst_order.setAdapter(adapter);
    		switch(msg.what){
    		case 1:
    			// the page that did not load is asked for again
    			pageIndex = Math.max(1, pageIndex - 1);
    			ActivityTools.Showtips(getApplicationContext(), msg_note, 3000);
    			break;
    		default:
    			break;
    		}
    		thread_data = null;
    	}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		app = (KXYApp)this.getApplication();
		findView();
		addListener();
		
		list_data = new ArrayList<Order>();
		
		tv_bartitle.setText("我的订单");
		ly_bartel.setVisibility(View.VISIBLE);
		ly_barhome.setVisibility(View.VISIBLE);
		
		// the first load runs with pageIndex 1 and state 0, which matches the all filter
		loading = ProgressDialog.show(this,"数据提交中",null,true,false);
    thread_data = new Thread(runnable_data);
    thread_data.start();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// called again every time the screen comes back to the foreground, not only once
		ActivityTools.AddActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a dialog still up when the screen goes would outlive it
		loading.dismiss();
	}
	
	/**
	 * the bar views are looked up inside the topbar layout, and the list and buttons in the whole
	 * content view; this must run after setContentView
	 */
	private void findView(){
		RelativeLayout ly_bg = (RelativeLayout)findViewById(R.id.topbar);
		ly_barback = (LinearLayout)ly_bg.findViewById(R.id.ly_barback);
		ly_bartel = (LinearLayout)ly_bg.findViewById(R.id.ly_bartel);
		ly_barhome = (LinearLayout)ly_bg.findViewById(R.id.ly_barhome);
		tv_bartitle = (TextView)ly_bg.findViewById(R.id.tv_bartitle);
		
		lst_order = (ListView)findViewById(R.id.lst_order);
		btn_more = (Button) this.findViewById(R.id.btn_more);
		btn_all = (Button) findViewById(R.id.btn_all);
		btn_s1 = (Button) findViewById(R.id.btn_s1);
		btn_s3 = (Button) findViewById(R.id.btn_s3);
		btn_s4 = (Button) findViewById(R.id.btn_s4);
		btn_s99 = (Button) findViewById(R.id.btn_s99);
	}
	
	/**
	 * relies on findView having filled these fields, otherwise each setOnClickListener call would
	 * hit null
	 */
	private void addListener(){
		btn_more.setOnClickListener(btn_more_click);
		btn_all.setOnClickListener(btn_get_click);
		btn_s1.setOnClickListener(btn_get_click);
		btn_s3.setOnClickListener(btn_get_click);
		btn_s4.setOnClickListener(btn_get_click);
		btn_s99.setOnClickListener(btn_get_click);
		lst_order.setOnItemClickListener(order_click);
		
		ly_barhome.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent(OrderActivity.this, MainActivity.class); 
				startActivity(intent);
			}
        });
			
		ly_bartel.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// the number comes from the str_tel string resource; ACTION_DIAL opens the dialer
				// with it filled in and does not place the call
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getResources().getString(R.string.str_tel)));  
        startActivity(intent);	
			}
        });
		
		ly_barback.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				OrderActivity.this.finish();
			}
			
		});
	}
	
}
