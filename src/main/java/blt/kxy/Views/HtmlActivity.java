/*
 * Shows one of three remote pages in a WebView, chosen by the "html" extra: "linkus.htm" and
 * "pay.htm" select their own page and title, and any other value, or no extras at all, gets the
 * about page. The WebViewClient keeps links under the shop's own prefix inside the view and passes
 * all others to ACTION_VIEW. A progress dialog opened in onCreate closes when a page finishes
 * loading. Page script can call TelTo on the object registered as "kxy", which posts a dial intent
 * through mHandler, and both the back key and the back bar step through web history before
 * leaving.
 */
package blt.kxy.Views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import blt.kxy.Tools.ActivityTools;

public class HtmlActivity extends Activity {
	LinearLayout ly_barhome;	
	LinearLayout ly_bartel;		
	TextView tv_bartitle;
	LinearLayout ly_barback;

	WebView wv;
	KXYApp app;
	ProgressDialog loading;
	 @SuppressWarnings("deprecation")
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_html);
	        app = (KXYApp) getApplication();
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// The dialog cannot be cancelled (last argument false), so it stays up until
			// onPageFinished or onDestroy dismisses it.
			loading = ProgressDialog.show(this, "", null, true, false); 
	       findView();
	       addListener();
	       WebSettings webSettings = wv.getSettings();
           webSettings.setJavaScriptEnabled(true);          
	       wv.setWebViewClient( new WebViewClient() {
	    			
	               @Override
	               public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            	   // the shop's own pages open here, where the page can call kxy; any other link opens outside
	            	   if (url.startsWith("https://m.printshop.example/")) {
	            		   view.loadUrl(url);
	            	   } else {
	            		   try {
	            			   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	            		   } catch (ActivityNotFoundException e) {
	            			   // no application can open this link
	            		   }
	            	   }
	                   // Returning true in both branches tells the WebView the app has handled the
	                   // URL, which is why the in-prefix case loads it explicitly.
	                   return true;
	               }
	               
	               @Override
	               public void onPageFinished(WebView view, String url) {
	            	   // Runs after every finished page, not only the first, so later loads
	            	   // dismiss a dialog that is already closed.
	            	   loading.dismiss();      
	            	   super.onPageFinished(view, url);
	            	   }});
	       String page="aboutus.htm";
	       String urlpage="https://m.printshop.example/app/aboutus.aspx";
	       String titlename="关于示例应用";
	       if(bundle!=null)
	       {
	    	    page=bundle.getString("html");	   
	       }
	        if(page.equals("linkus.htm")){
	        	urlpage="https://m.printshop.example/app/linkus.aspx";
	        	titlename="联系我们";
	        }else{
	        	 // The payment page appends the app's user id as the id query value and shows the
	        	 // home and call buttons, which stay hidden for the other pages.
	        	 if(page.equals("pay.htm")){
	        		 titlename=" 付款方式";
	        		 ly_bartel.setVisibility(View.VISIBLE);
	        		 ly_barhome.setVisibility(View.VISIBLE);
	        		 urlpage="https://m.printshop.example/user/pay.aspx?id="+app.getUserid();
	        	 }
	        	 
	        }
	      
	      tv_bartitle.setText(titlename);      
	      wv.loadUrl(urlpage); 
	      // Script calls TelTo off the UI thread, so it posts the dial intent to mHandler instead
	      // of starting it directly.
	      wv.addJavascriptInterface(new Object() {
              public void TelTo(final String phone) {
            	  mHandler.post(new Runnable() {
                      public void run() {   
                    	  Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                      			.parse("tel:" + phone));
                      	HtmlActivity.this.startActivity(intent);
                      }
                    });                	  
              }
          }, "kxy");

	    }
	 /**
	  * Created while the activity is constructed on the main thread, so it is bound to the main
	  * looper and runs TelTo's posts there.
	  */
	 private Handler mHandler = new Handler();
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
			boolean isBacked = false;

			// With history, back steps the WebView back and consumes the key; without it, super
			// handles the key, which for back ends the activity.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
				wv.goBack();
				isBacked = true;
			} else {
				isBacked = super.onKeyDown(keyCode, event);
			}
			return isBacked;
		}
	  private void findView() {
			RelativeLayout ly_bg = (RelativeLayout) this.findViewById(R.id.topbar);
			this.ly_barback = (LinearLayout) ly_bg.findViewById(R.id.ly_barback);		
			this.ly_bartel= (LinearLayout) ly_bg.findViewById(R.id.ly_bartel);
			this.ly_barhome = (LinearLayout) ly_bg.findViewById(R.id.ly_barhome);
			this.tv_bartitle = (TextView) ly_bg.findViewById(R.id.tv_bartitle);	
		    wv=(WebView)this.findViewById(R.id.wv);
		
					
	}
	 private void addListener() {		
			// Opens MainActivity without finishing this screen.
			this.ly_barhome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HtmlActivity.this, MainActivity.class);						
					startActivity(intent);
				};
			});
			this.ly_bartel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dials the number from the str_tel string resource; ACTION_DIAL only fills in
					// the dialer, so the user still places the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + getResources().getString(R.string.str_tel)));
					startActivity(intent);
				};
			});	
			this.ly_barback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {						
					if (wv.canGoBack()) {
						wv.goBack();
					} else {
						finish();
					}
				};
			});	
			
		}
}
