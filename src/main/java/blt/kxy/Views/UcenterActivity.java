/*
 * Shows the user-centre page from the app's assets in a WebView and, after each page finishes
 * loading, fetches the user's mobile, grade and account from the GetUserIndex web service on a
 * background thread. The worker thread stores its results in shared fields, then messages
 * handler_data on the main thread, which dismisses the loading dialog and either calls the page's
 * setInfo function or shows msg_note as a tip. The page opens native screens by name through the
 * "kxy" JavaScript bridge. Logging out clears the stored user and opens the login screen.
 */
package blt.kxy.Views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import blt.kxy.App.KXYApp;
import blt.kxy.R;
import blt.kxy.Services.WebServiceHelper;
import blt.kxy.Tools.ActivityTools;
import blt.kxy.Tools.JsonTools;

public class UcenterActivity extends Activity {
	ProgressDialog loading;

	LinearLayout ly_barback;
	Button btn_exit;
	WebView wv;
	Thread thread_data;

	/**
	 * Written by the worker thread and read by handler_data only after its message arrives; they
	 * stay empty until a reply is parsed.
	 */
	String mobile = "";
	String grade = "";
	String account = "";
	String msg_note = "";
	
	KXYApp app;
	
	private Handler mHandler = new Handler();

	// Pages inside the WebView (which exposes the "kxy" bridge) come from the app's assets only
	private static final String ASSET_BASE_URL = "file:///android_asset/";

	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ucenter);
		app = (KXYApp)this.getApplication();
		// The dialog is indeterminate and cannot be cancelled, so it stays up until handler_data
		// dismisses it once a fetch ends.
		loading = ProgressDialog.show(this, "", null, true, false);
		findView();
		addListener();
		
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith(ASSET_BASE_URL) && !url.contains("..")) {
					view.loadUrl(url);
				} else if (url != null) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// no application can open this link
					}
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onPageFinished runs for every page load, so each navigation starts a fresh fetch
				// and replaces the reference to the previous thread.
				thread_data = new Thread(runnable_data);
				thread_data.start();
			}
		});
		wv.loadUrl("file:///android_asset/user.htm"); 
		// Bridge that lets the page open native screens by name
		wv.addJavascriptInterface(new Object() {
			public void StartActivity(final String url) {
				// Bridge methods are called off the main thread, so the screen launch is posted to
				// the main thread through mHandler.
				mHandler.post(new Runnable() {  
		           public void run() {
		        	   Intent intent = null;
		        	   // Names that match no branch do nothing. MainActivity and PayActivity both
		        	   // open HtmlActivity, and only PayActivity passes "pay.htm" under the "html"
		        	   // extra.
		        	   if (url.equals("MainActivity")) {
		        		   intent = new Intent(UcenterActivity.this, HtmlActivity.class);
					       startActivity(intent);
		        	   } else if (url.equals("PayActivity")) {
		        		   intent = new Intent(UcenterActivity.this, HtmlActivity.class);
		        		   Bundle bundle = new Bundle();
				           bundle.putString("html", "pay.htm");
				           intent.putExtras(bundle);
					       startActivity(intent);
		        	   } else if (url.equals("PwdActivity")) {
		        		   intent = new Intent(UcenterActivity.this, PwdActivity.class);
					       startActivity(intent);
		        	   } else if (url.equals("OrderActivity")) {
		        		   intent = new Intent(UcenterActivity.this, OrderActivity.class);
					       startActivity(intent);
		        	   } else if (url.equals("AccountActivity")) {
		        		   intent = new Intent(UcenterActivity.this, AccountActivity.class);
					       startActivity(intent);
		        	   } else if (url.equals("InfoActivity")) { 
		        		   intent = new Intent(UcenterActivity.this, InfoActivity.class);
				           startActivity(intent);
				       }
		           }
		        });
			}
		}, "kxy");
	}

	@Override
	public void onResume(){
		super.onResume();
		ActivityTools.AddActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a dialog still up when the screen goes would outlive it
		loading.dismiss();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back steps through the WebView history first. Default handling, which finishes the
		// screen, happens only when there is no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void findView() {
		wv = (WebView) findViewById(R.id.wv);
		ly_barback = (LinearLayout) findViewById(R.id.ly_barback);
		btn_exit = (Button) findViewById(R.id.btn_exit);
	}

	private void addListener() {
		ly_barback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_exit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears both the in-memory user and the saved config, with "0" as the logged-out
				// id. This screen itself is not finished.
				app.setUserid("0");
				app.setUsername("");
				app.SaveConfigData("username", "");
				app.SaveConfigData("user_id", "0");
				Intent intent = new Intent(UcenterActivity.this, RegLoginActivity.class);
				startActivity(intent);			
			}});
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String jsEscape(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes must be doubled first, or the backslashes added for quotes would be doubled
		// again. For example, it's becomes it\'s. A null value stays null and is concatenated as
		// the text null.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	private Handler handler_data = new Handler() {
		public void handleMessage(Message msg) {
			loading.dismiss();
			// A message with what 0 means success. Any other value shows msg_note as a tip for
			// 5000.
			switch (msg.what) {
			case 0:
				wv.loadUrl("javascript:setInfo('"+jsEscape(mobile)+"','"+jsEscape(grade)+"','"+jsEscape(account)+"')");
				break;
			default:
				ActivityTools.Showtips(getApplicationContext(), msg_note, 5000);
			}
			thread_data = null;
		}
	};

	Runnable runnable_data = new Runnable() {
		@Override
		public void run() {
			WebServiceHelper ws = new WebServiceHelper("GetUserIndex",
					"https://service.example/VipUser.asmx");
			ws.addParam("key", app.getUserid());
			ws.addParam("username", app.getUsername());
			ws.GetResponse();
			Object result = ws.getResult();
			// A transport error is checked first, then a null result. A reply counts as success
			// only when its msg is "1", and the fields are set before that check, so a failed
			// reply still leaves its parsed values in them.
			if (ws.getHaserr()) {
				msg_note = "服务访问错误，请检查网络连接";
			} else if(result != null){
				JsonTools jt = new JsonTools(result.toString());
				mobile = jt.GetValue("mobile");
				grade = jt.GetValue("grade");
				account = jt.GetValue("account");
				
				if (jt.GetValue("msg").equals("1")) {
					handler_data.obtainMessage(0, null).sendToTarget();
					return;
				} else {
					msg_note = jt.GetValue("msbox");
				}
			}else{
				msg_note = "服务返回数据格式错误";
			}
			// Every failure path ends here with what set to 1, which shows msg_note.
			handler_data.obtainMessage(1, null).sendToTarget();
		}
	};
}
