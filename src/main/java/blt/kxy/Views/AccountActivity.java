/*
 * Shows a paged list of account records that can be filtered to all, incoming or outgoing entries.
 * Each load shows a progress dialog and starts a thread that calls the GetUserAccount web service
 * with the current page and filter. The thread hands the parsed rows or a failure to handler_data,
 * which runs on the main thread, dismisses the dialog, appends the rows and binds the list again.
 * The click listeners write pageIndex and state before they start a thread, and runnable_data
 * reads them when it runs.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blt.kxy.App.KXYApp;
import blt.kxy.Model.Account;
import blt.kxy.R;
import blt.kxy.Services.WebServiceHelper;
import blt.kxy.Tools.ActivityTools;
import blt.kxy.Tools.JsonTools;

import java.util.ArrayList;
import java.util.List;

public class AccountActivity extends Activity {

	LinearLayout ly_barback,ly_bartel,ly_barhome;
	TextView tv_bartitle;

	ListView lst_account;
	Button btn_more,btn_all,btn_in,btn_out;
	
	KXYApp app;
	String msg_note="";
	List<Account> list_data;
	/**
	 * pageIndex counts from 1 and is sent as PageIndex; state is the filter sent as State: 0 for
	 * all, 1 for in and -1 for out, as set by btn_get_click.
	 */
	int pageIndex=1,state=0;
	ProgressDialog loading;
	Thread thread_data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acount);

		app=(KXYApp)getApplication();
		
		findView();
		addListener();
		
		list_data=new ArrayList<Account>();
		
		tv_bartitle.setText("我的帐户");
		ly_bartel.setVisibility(View.VISIBLE);
		ly_barhome.setVisibility(View.VISIBLE);
		
		// The dialog is shown before each thread starts, so the handler always has one to dismiss;
		// the last argument false means the back key cannot cancel it.
		loading = ProgressDialog.show(this,"数据提交中",null,true,false);
		thread_data=new Thread(runnable_data);
		thread_data.start();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Registers on every resume so that the exit dialog in ActivityTools opens on whichever
		// screen is in front.
		ActivityTools.AddActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a dialog still up when the screen goes would outlive it
		loading.dismiss();
	}
	
	private void findView(){
		RelativeLayout ly_bg=(RelativeLayout)this.findViewById(R.id.topbar);
		ly_barback=(LinearLayout)ly_bg.findViewById(R.id.ly_barback);
		ly_bartel=(LinearLayout)ly_bg.findViewById(R.id.ly_bartel);
		ly_barhome=(LinearLayout)ly_bg.findViewById(R.id.ly_barhome);
		tv_bartitle=(TextView)ly_bg.findViewById(R.id.tv_bartitle);
		
		lst_account=(ListView)this.findViewById(R.id.lst_account);
		btn_more=(Button)this.findViewById(R.id.btn_more);
		
		btn_all=(Button)this.findViewById(R.id.btn_all);
		btn_in=(Button)this.findViewById(R.id.btn_in);
		btn_out=(Button)this.findViewById(R.id.btn_out);
	}
	private void addListener(){
		btn_more.setOnClickListener(btn_more_click);
		btn_all.setOnClickListener(btn_get_click);
		btn_in.setOnClickListener(btn_get_click);
		btn_out.setOnClickListener(btn_get_click);
		ly_barhome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AccountActivity.this,MainActivity.class);
				AccountActivity.this.startActivity(intent);
			}
		});
		ly_bartel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The number comes from the str_tel string resource; ACTION_DIAL only opens the
				// dialer with it, it does not place the call.
				Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+AccountActivity.this.getResources().getString(R.string.str_tel)));
				AccountActivity.this.startActivity(intent);
			}
		});
		ly_barback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AccountActivity.this.finish();
			}
		});
	}

	
	private View.OnClickListener btn_get_click= new View.OnClickListener() {
		public void onClick(View v) {
			// All three filter buttons share this listener and are told apart by their id; the
			// chosen button is drawn blue with white text and the others grey.
			if (v.getId() == btn_in.getId()) {
				state = 1;
				btn_all.setBackgroundColor(Color.parseColor("#F2F2F2"));
				btn_all.setTextColor(Color.parseColor("#666666"));
				btn_in.setBackgroundColor(Color.parseColor("#1491C5"));
				btn_in.setTextColor(Color.parseColor("#FFFFFF"));
				btn_out.setBackgroundColor(Color.parseColor("#F2F2F2"));
				btn_out.setTextColor(Color.parseColor("#666666"));
			}
			else if(v.getId()==btn_out.getId()){
				state=-1;
				btn_all.setBackgroundColor(Color.parseColor("#F2F2F2"));
				btn_all.setTextColor(Color.parseColor("#666666"));
				btn_in.setBackgroundColor(Color.parseColor("#F2F2F2"));
				btn_in.setTextColor(Color.parseColor("#666666"));
				btn_out.setBackgroundColor(Color.parseColor("#1491C5"));
				btn_out.setTextColor(Color.parseColor("#FFFFFF"));
			}
			else{
				state=0;
				btn_all.setBackgroundColor(Color.parseColor("#1491C5"));
				btn_all.setTextColor(Color.parseColor("#FFFFFF"));
				btn_in.setBackgroundColor(Color.parseColor("#F2F2F2"));
				btn_in.setTextColor(Color.parseColor("#666666"));
				btn_out.setBackgroundColor(Color.parseColor("#F2F2F2"));
				btn_out.setTextColor(Color.parseColor("#666666"));				
			}
			
			// A new filter starts again from page 1 with an empty list, so rows from the old
			// filter are not mixed in.
			list_data.clear();
			pageIndex=1;
			loading = ProgressDialog.show(AccountActivity.this,"数据提交中",null,true,false);
			thread_data=new Thread(runnable_data);
			thread_data.start();
		}
	};
	private View.OnClickListener btn_more_click= new View.OnClickListener() {
		public void onClick(View v) {
			// Asks for the next page, whose rows are added to the end; if the load fails, the
			// handler steps the index back.
			pageIndex++;
			loading = ProgressDialog.show(AccountActivity.this,"数据提交中",null,true,false);
			thread_data=new Thread(runnable_data);
			thread_data.start();
		}
	};
	Runnable runnable_data=new Runnable() {
		@Override
		public void run() {
			WebServiceHelper ws=new WebServiceHelper("GetUserAccount","https://service.example/VipUser.asmx");
			// The user id is sent as the parameter named key.
			ws.addParam("key",app.getUserid());
			ws.addParam("username",app.getUsername());
			ws.addParam("PageIndex", pageIndex);
			ws.addParam("State",state);
			ws.GetResponse();
			Object result=ws.getResult();
			// A transport error is checked before the result is looked at, and each failure path
			// leaves its own message in msg_note for the handler.
			if(ws.getHaserr())
				msg_note="服务访问错误，请检查网络连接";
			else{
				if(result!=null){
					Log.v("accresult",result.toString());
					JsonTools jt=new JsonTools(result.toString());
					String msg=jt.GetValue("msbox");
					// The status under msbox is compared without regard to case.
					if(msg!=null&&msg.toLowerCase().equals("success")){
						// The records are the elements of the array under J; each is an object
						// read by field name, and a missing field leaves null in that Account.
						JsonTools jtc=jt.GetCollection("J");
						List<JsonTools> lst=jtc.GetCollection();
						List<Account> rows=new ArrayList<Account>();
						for(JsonTools tmp:lst){
							Account tmpacc=new Account();
							tmpacc.setId(tmp.GetValue("Id"));
							tmpacc.setIntro(tmp.GetValue("Name"));
							tmpacc.setDate(tmp.GetValue("Time"));
							tmpacc.setMoney(tmp.GetValue("Price"));
							tmpacc.setState(tmp.GetValue("State"));
							rows.add(tmpacc);
						}
						// What 0 carries the rows of this page; the return skips the failure
						// message below.
						handler_data.obtainMessage(0, rows).sendToTarget();
						return;
					}
					else msg_note="没有数据记录";
				}
				else msg_note="服务返回数据格式错误";
			}
			// What 1 with no rows tells the handler that the load failed.
			handler_data.obtainMessage(1, null).sendToTarget();
		}
	};
	private Handler handler_data=new Handler(){
		public void handleMessage(Message msg){
			loading.dismiss();
			// the rows of the page join the list here, on the thread that draws it
			if(msg.obj!=null) list_data.addAll((List<Account>)msg.obj);
			// A new adapter over the whole accumulated list is set after every load, whether or
			// not it succeeded.
			lst_account.setAdapter(new AccountAdapter(AccountActivity.this,list_data));
			switch (msg.what) {
				case 1:
					// the page that did not load is asked for again
					pageIndex=Math.max(1, pageIndex-1);
					ActivityTools.Showtips(getApplicationContext(), msg_note,5000);
					break;
				default:
					break;
			}
			// The handler only clears the reference; the worker has already finished by the time
			// its message arrives.
			thread_data = null;
		}
	};

}
