/*
 * Shows one printing order in a WebView. onCreate reads the order id from the intent extras, shows
 * a progress dialog and loads a bundled HTML page. Each time a page finishes loading, a worker
 * thread calls the GetOrderShow SOAP method. The worker copies the reply's properties into the
 * activity's string fields and posts message 0, or it sets msg_note and posts 1. On the main
 * thread, the handler dismisses the dialog and then either turns the fields into HTML for the
 * page's JavaScript setters or shows msg_note as a tip.
 */
package blt.kxy.Views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blt.kxy.App.KXYApp;
import blt.kxy.R;
import blt.kxy.Services.WebServiceHelper;
import blt.kxy.Tools.ActivityTools;

import org.ksoap2.serialization.SoapObject;

public class OrdershowActivity extends Activity {
	KXYApp app;
	LinearLayout ly_barhome, ly_bartel, ly_barback;
	TextView tv_bartitle;
	ProgressDialog loading;
	WebView wv;
	
	/**
	 * Every field starts empty, so length checks and JavaScript arguments still work when the
	 * service leaves one out. The worker thread writes these fields, and the handler reads them
	 * after its message arrives.
	 */
	String mobile = "", grade = "", account = "", msg_note = "", Order_Id = "", Order_SN = "", Order_ProductName = "", Order_ProductAttribute = "", Order_ProductTechnics = "", Order_ProductNumber = "", Order_Delivery = "", Order_TotalPrice = "", Order_AddTime = "", Order_ToTime = "", Order_Explain = "",Jd = "";
	Thread thread_data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordershow);
		app = (KXYApp) getApplication();
		// The dialog is shown before the page loads. handler_data dismisses it on both outcomes,
		// and onDestroy dismisses it as well.
		loading = ProgressDialog.show(OrdershowActivity.this, "",null, true, false);
		findView();
		addListener();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Without an id extra, Order_Id stays empty and is still sent to the service.
			Order_Id = bundle.getString("id");
		}
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every navigation inside this WebView rather than handing it to another
				// app.
				view.loadUrl(url);
				return true;
			}

			// The fetch waits for the page so the JavaScript setters exist by the time the handler
			// calls them. A page later reached through a link also finishes loading and starts
			// another fetch.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				thread_data = new Thread(runnable_data);
				thread_data.start();
			}
		});
		wv.loadUrl("file:///android_asset/ordershow.htm");
		tv_bartitle.setText("印刷订单( ORDER )");
		ly_bartel.setVisibility(View.VISIBLE);
		ly_barhome.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and only closes the activity when there is
		// no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {  
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findView() {
		RelativeLayout ly_bg = (RelativeLayout) findViewById(R.id.topbar);
		ly_barback = (LinearLayout) ly_bg.findViewById(R.id.ly_barback);
		ly_bartel = (LinearLayout) ly_bg.findViewById(R.id.ly_bartel);
		ly_barhome = (LinearLayout) ly_bg.findViewById(R.id.ly_barhome);
		tv_bartitle = (TextView) ly_bg.findViewById(R.id.tv_bartitle);
		wv = (WebView) findViewById(R.id.wv);
	}

	private void addListener() {
		ly_barhome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrdershowActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		ly_bartel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ getResources().getString(R.string.str_tel)));
				startActivity(intent);
			}
		});
		ly_barback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// escapes a value for use inside a single-quoted JavaScript string
	private static String jsEscape(String value) {
		// Backslashes are doubled first, because doing it later would also double the ones added
		// for quotes and line breaks. For example, it's becomes it\'s, and a null value becomes
		// the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	// ksoap2 gives an empty element as the object anyType{}: the field is empty
	private static String text(Object value) {
		return value instanceof SoapObject ? "" : value.toString();
	}

	Runnable runnable_data = new Runnable() {
		@Override
		public void run() {
			WebServiceHelper ws = new WebServiceHelper("GetOrderShow", "https://service.example/VipUser.asmx");
			ws.addParam("key", app.getUserid());
			ws.addParam("username", app.getUsername());
			ws.addParam("orderid", Order_Id);
			ws.GetResponse();
			Object result = ws.getResult();
			if (ws.getHaserr()) {
				msg_note = "服务访问错误，请检查网络连接";
			} else if (result != null) {
				// A reply that is an empty element is reported as a missing order, the same as a
				// null result.
				if(result.toString().equals("anyType{}") == false){
					SoapObject so = (SoapObject) result;
					Order_SN = text(so.getProperty("Order_SN"));
					Order_ProductName = text(so.getProperty("Order_ProductName"));
					Order_ProductAttribute = text(so.getProperty("Order_ProductAttribute"));
					Order_ProductTechnics = text(so.getProperty("Order_ProductTechnics"));
					Order_ProductNumber = text(so.getProperty("Order_ProductNumber"));
					Order_Delivery = text(so.getProperty("Order_Delivery"));
					Order_TotalPrice = text(so.getProperty("Order_TotalPrice"));
					Order_AddTime = text(so.getProperty("Order_AddTime"));
					Order_ToTime = text(so.getProperty("Order_ToTime"));
					Order_Explain = text(so.getProperty("Order_Explain"));
					Jd = text(so.getProperty("Jd"));
					// Success returns here, so only the failure paths reach message 1 below.
					handler_data.obtainMessage(0, null).sendToTarget();
					return;
				} else {
					msg_note = "订单不存在";
				}
			} else {
				msg_note = "订单不存在";
			}
			handler_data.obtainMessage(1, null).sendToTarget();
		}
	};

	private Handler handler_data = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading.dismiss();
			switch (msg.what) {
			case 0:
				// The note is encoded before <br> is added, so markup in it shows as text while
				// its line breaks still render.
				if (Order_Explain.length() > 0) { Order_Explain = TextUtils.htmlEncode(Order_Explain).replaceAll("\n", "<br>"); }
				if (Order_ProductTechnics.length() > 0) {
					// The two-character joins are replaced before the lone braces, because they
					// contain those braces. For example, {Size}:{A4},{Color}:{Red} becomes
					// <dt>Size</dt><dd><span>A4&nbsp;</span></dd><dt>Color</dt><dd><span>Red&nbsp;</dd>.
					Order_ProductTechnics = TextUtils.htmlEncode(Order_ProductTechnics).replace("}:{", "</dt><dd><span>");
					Order_ProductTechnics = Order_ProductTechnics.replace("},{", "&nbsp;</span></dd><dt>");
					Order_ProductTechnics = Order_ProductTechnics.replace("{", "<dt>");
					Order_ProductTechnics = Order_ProductTechnics.replace("}", "&nbsp;</dd>");
				} if (Order_ProductAttribute.length() > 0) {
					Order_ProductAttribute = TextUtils.htmlEncode(Order_ProductAttribute).replace("}:{", "</dt><dd><span>");
					Order_ProductAttribute = Order_ProductAttribute.replace("},{", "&nbsp;</span></dd><dt>");
					Order_ProductAttribute = Order_ProductAttribute.replace("{", "<dt>");
					Order_ProductAttribute = Order_ProductAttribute.replace("}", "&nbsp;</dd>");
				}
				// Each value sits inside a single-quoted JavaScript string, so every one is
				// escaped, including the HTML built above.
				wv.loadUrl("javascript:setInfo('"+jsEscape(Order_Id)+"','"+jsEscape(Order_AddTime)+"','"+jsEscape(Order_ToTime)+"','"+jsEscape(Order_Delivery)+"','"+jsEscape(Order_TotalPrice)+"','"+jsEscape(Order_ProductName)+"','"+jsEscape(Order_ProductNumber)+"','"+jsEscape(Jd)+"')"); 
				wv.loadUrl("javascript:setExplain('"+jsEscape(Order_Explain)+"')"); 
				wv.loadUrl("javascript:setProductAttribute('"+jsEscape(Order_ProductAttribute)+"')"); 
				wv.loadUrl("javascript:setProductTechnics('"+jsEscape(Order_ProductTechnics)+"')"); 
				break;
			default:
				// Handles message 1, whose msg_note the worker set before posting.
				ActivityTools.Showtips(OrdershowActivity.this.getApplicationContext(), msg_note, 5000);
				break;
			} 
			thread_data = null;
		}
	};
}
