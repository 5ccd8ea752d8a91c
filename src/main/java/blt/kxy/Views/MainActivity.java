/*
 * Runs the app's home screen: a rotating advertisement gallery with indicator dots, plus tiles
 * that open info pages, login or the user centre, and product ordering. onCreate binds views and
 * listeners, then starts a loader thread that fetches a notice and the ad list from a web service
 * and builds placeholder image views and dots. Its handler, on the UI thread, shows the notice,
 * fills the gallery, starts a five-second timer and launches a second thread that downloads the
 * real images; a last handler swaps them into the gallery. Each timer tick posts a message that
 * advances the selection, and the selection listener moves the highlighted dot, so index,
 * image_count, advlist and the image arrays are shared across these steps.
 */
package blt.kxy.Views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import blt.kxy.App.KXYApp;
import blt.kxy.Model.Advinfo;
import blt.kxy.R;
import blt.kxy.Services.WebServiceHelper;
import blt.kxy.Tools.ActivityTools;
import blt.kxy.Tools.ImgTools;
import blt.kxy.Tools.JsonTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	
	/**
	 * Set by the loader thread when the notice request succeeds; while it stays empty, no tip is
	 * shown.
	 */
	String msg_note = "";

	/**
	 * A user id of "0" is treated as not logged in, and the tile handlers then open the
	 * registration and login screen.
	 */
	KXYApp app;
	
	LinearLayout dotlist;
	
	Gallery mGallery;
	
	//菜单及其子控件
	LinearLayout ly_about, ly_contact, ly_login;
	//产品及其子控件
	LinearLayout  ly_huace, ly_danye, ly_fengtao, ly_std;

	/**
	 * Set to null by its completion handler once the loader has finished.
	 */
	Thread thread_chknot_data;
	
	Thread thread_down_data;
	
	/**
	 * Filled only by the loader thread; its order is the index order used by imgadv, imgdots and
	 * imgdown.
	 */
	List<Advinfo> advlist = new ArrayList<Advinfo>();
	
	/**
	 * Placeholder gallery images, one per ad, all showing noimg.
	 */
	ImageView[] imgadv;
	
	/**
	 * One indicator dot per ad, added to dotlist on the UI thread.
	 */
	ImageView[] imgdots;

	/**
	 * Downloaded ad images, in the same order as advlist.
	 */
	ImageView[] imgdown;
	
	/**
	 * Written on the UI thread, by the timer's message and by the selection listener.
	 */
	int index = 0;
	
	/**
	 * Incremented once per parsed ad, so it equals advlist's size and the length of each image
	 * array.
	 */
	int image_count = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
			
		app = (KXYApp)this.getApplication();
		
		// findView must run first: addListener dereferences the fields it fills and would throw on
		// null.
		this.findView();
		this.addListener();

	    // The web requests run on this worker thread, off the UI thread.
	    thread_chknot_data = new Thread(runnable_chknot_data);
		thread_chknot_data.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//将当前活动加入到活动记录列表中，用于当需要关闭所有活动时统一管理
		ActivityTools.AddActivity(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// the ad timer goes with the screen
		task.cancel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU)   
		{
			super.openOptionsMenu();
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			//调用相应的活动管理工具类统一管理
			ActivityTools.Finish();
		}
		
		// Menu and Back are handled here; other keys, such as volume, do as they do elsewhere.
		return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	//找到子控件
	private void findView(){
		ly_about = (LinearLayout)findViewById(R.id.ly_about);
		ly_contact = (LinearLayout)findViewById(R.id.ly_contact);
		ly_login = (LinearLayout)findViewById(R.id.ly_login);
		ly_huace = (LinearLayout)findViewById(R.id.ly_huace);
		ly_danye = (LinearLayout)findViewById(R.id.ly_danye);
		ly_fengtao = (LinearLayout)findViewById(R.id.ly_fengtao);
		ly_std = (LinearLayout)findViewById(R.id.ly_std);
		
		mGallery = (Gallery) findViewById(R.id.gallery);
		
		dotlist = (LinearLayout) findViewById(R.id.dotlist);
	}
	
	//添加点击事件
	private void addListener(){
		// The about and contact tiles share one listener that tells them apart by view id.
		ly_about.setOnClickListener(ly_url_click);
		ly_contact.setOnClickListener(ly_url_click);
		ly_login.setOnClickListener(ly_login_click);
	
		// The four product tiles share one listener, which maps the tapped view to a product code.
		ly_huace.setOnClickListener(product_click);
		ly_danye.setOnClickListener(product_click);
		ly_fengtao.setOnClickListener(product_click);
		ly_std.setOnClickListener(product_click);
		
		mGallery.setOnItemSelectedListener(onItemSelectedListener);
		mGallery.setOnItemClickListener(onItemClickListener);
	}
	
	private OnClickListener product_click = new OnClickListener(){
		@Override
		public void onClick(View v){
			// ly_danye has no branch of its own, so it keeps this default; for example, tapping
			// ly_danye sends "singlepage".
			String product = "singlepage";
			
			if(v.getId() == ly_huace.getId()){
				product = "book";
			}else if(v.getId() == ly_fengtao.getId()){
				product = "envelope";
			}else if(v.getId() == ly_std.getId()){
				product = "bag";
			}
			// A user who is not logged in goes to login, and the chosen product is not passed on.
			if(app.getUserid().equals("0")){
				Intent intent = new Intent(MainActivity.this, RegLoginActivity.class);
				MainActivity.this.startActivity(intent);
			}else{
				//跳入到产品下单页进行下单
				Intent nextintent = new Intent(MainActivity.this, PrintActivity.class);
				Bundle bundle = new  Bundle();
				// The product code travels to PrintActivity as the "product" extra.
				bundle.putString("product", product);
				nextintent.putExtras(bundle);
				MainActivity.this.startActivity(nextintent);
			}
		}
	};
	
	private OnClickListener ly_login_click = new OnClickListener(){
		
		@Override
		public void onClick(View v){
			if(app.getUserid().equals("0")){
				Intent intent = new Intent(MainActivity.this, RegLoginActivity.class);
				MainActivity.this.startActivity(intent);
			}else{
				//跳入到个人中心页面
				Intent intent = new Intent(MainActivity.this, UcenterActivity.class);
				MainActivity.this.startActivity(intent);
			}
		}
		
	};

	private OnClickListener ly_url_click = new OnClickListener(){
		
		@Override
		public void onClick(View v){
			Bundle bundle = new Bundle();
			// Every view that is not ly_about gets the contact page.
			if(v.getId() == R.id.ly_about){
				//进入关于我们页面
				Intent intent = new Intent(MainActivity.this, HtmlActivity.class);
				bundle.putString("html", "aboutus.htm");
				intent.putExtras(bundle);
				MainActivity.this.startActivity(intent);
			}else{
				//进入联系我们页面
				Intent intent = new Intent(MainActivity.this, HtmlActivity.class);
				bundle.putString("html", "linkus.htm");
				intent.putExtras(bundle);
				MainActivity.this.startActivity(intent);
			}
		}
		
	};
	
    //定时任务
    private TimerTask task = new TimerTask() {
		@Override
 		public void run() {
			// what = 2 is the only case the handler below acts on.
			Message message = new Message();    
            message.what = 2;    
            // Runs on the Timer thread: the Gallery is read and changed only on the UI thread,
            // through handler.
            handler.sendMessage(message);  
		}
	};
	
	//消息处理
	private Handler handler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
	    		case 2:
	    			// reads the current selection, computes the next slot and wraps to 0, e.g. 3
	    			// images with slot 2 selected gives 0
	    			index = mGallery.getSelectedItemPosition();
	    			index++;
	    			if(index >= image_count)  index=0;
	    			mGallery.setSelection(index);
	    			break;
	    		default:
	    			break;
	    		}
    	}
    };//End Handler
    
    private OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener(){  
    	@Override  
    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)  
    	{  
    		// Reduces any adapter position to a dot slot, e.g. position 7 with 3 images gives dot
    		// 1. This listener only fires once an adapter is set, which happens only when
    		// image_count > 0, so the modulo never divides by zero.
    		int pos = position % image_count;
    		index  = pos;
    		// All dots are reset first, so exactly one ends up highlighted.
    		for(int i=0; i < image_count; i++){
    			imgdots[i].setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.dot));
    		}
    		imgdots[pos].setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.dot_sel));
    	}  
    	//未选择图片时  
    	@Override  
    	public void onNothingSelected(AdapterView<?> parent){}  
  
    };//End OnItemSelectedListener
    
    private OnItemClickListener onItemClickListener = new OnItemClickListener(){		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// The position is reduced modulo the ad count to index advlist; for example, position
			// 5 with 2 ads reads ad 1.
			String url = advlist.get(pos % image_count).getUrl();
			if(url!=null && url.toLowerCase().startsWith("http://")){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);		
			}
		}
    };//End OnItemClickListener
    
	/**  
     * Load the notice and the Advertisement list.  
     */
	Runnable runnable_chknot_data = new Runnable(){
        @Override
        public void run() {
        	// First request: the notice, sent with a single os parameter.
        	WebServiceHelper ws = new WebServiceHelper("GetNotice", "https://service.example/QuotedPrice2s.asmx");
        	ws.addParam("os", "android-v-122");
        	ws.GetResponse();
        	Object result = ws.getResult();
        	// On error or a null result, msg_note stays empty.
        	if(ws.getHaserr() || result == null){
        		
        	}else{
        		msg_note = result.toString();
        	}
        	
        	// Second request: the ad list, sent with no parameters.
        	ws = new WebServiceHelper("GetIndexImages", "https://service.example/QuotedPrice2s.asmx");
        	ws.GetResponse();
        	result = ws.getResult();
        	if(ws.getHaserr() || result == null){
        		
        	}else{
        		String adv_str = result.toString();
        		// An empty reply leaves image_count at 0, so no gallery, dots or timer are set up.
        		if(adv_str.length() > 0){
        			JsonTools jt = new JsonTools(adv_str);
        			// Each collection element becomes one Advinfo from its Title, Url and Image
        			// values.
        			for(JsonTools tmpjt : jt.GetCollection()){
        				Advinfo tmp = new Advinfo();
        				tmp.setTitle(tmpjt.GetValue("Title"));
        				tmp.setUrl(tmpjt.GetValue("Url"));
        				tmp.setImg(tmpjt.GetValue("Image"));
        				advlist.add(tmp);
        				image_count++;
        			}
        			
        			if(image_count > 0){
	        			//建立并设置图片View
	        			imgdots = new ImageView[image_count];
	        			imgadv = new ImageView[image_count];
	        			for(int i=0; i < image_count; i++){
		        			ImageView imageView = new ImageView(MainActivity.this);
		        			imageView.setImageDrawable(getResources().getDrawable(R.drawable.noimg));
		        			imgadv[i] = imageView; 
		        			
		        			ImageView imageViewdot = new ImageView(MainActivity.this);
		        			// Only the first dot starts highlighted, matching the gallery's
		        			// initial selection of 0.
		        			if(i < 1){
		        				imageViewdot.setImageDrawable(getResources().getDrawable(R.drawable.dot_sel));	
		        			}else{
		        				imageViewdot.setImageDrawable(getResources().getDrawable(R.drawable.dot));
		        			}
		        			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        			// A 10-pixel left margin spaces the dots apart.
		        			lp.setMargins(10, 0, 0, 0);
		        			imageViewdot.setLayoutParams(lp);
		        			imgdots[i] = imageViewdot; 
	        			}
        			}
        		}
        	}
        	
        	//消息处理
        	handler_chknot_data.obtainMessage(0, null).sendToTarget();
        }
    };
    
    private Handler handler_chknot_data = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		// The notice tip appears only when a non-empty notice arrived.
    		if(msg_note.length() > 0){
    			ActivityTools.Showtips(getApplicationContext(), msg_note, 30000);
    		}
    		
    		if(image_count > 0){
            	//先显示占位图片和指示点
            	for(int i=0; i < image_count; i++){
            		dotlist.addView(imgdots[i]);
            	}
            	
    			// Placeholder images show first, so the gallery has content before any download
    			// finishes.
    			AdvAdapter adapter = new AdvAdapter(MainActivity.this, imgadv);
    			mGallery.setAdapter(adapter);
    			
    	        // The first tick comes after 5000 ms and then every 5000 ms; each sends message 2
    	        // to handler.
    	        Timer timer = new Timer();
    	        timer.schedule(task, 5000, 5000);
    		}
	        
	        thread_chknot_data = null;
	        
	        // The download thread starts only after the loader has finished, so advlist and
	        // image_count no longer change while images are fetched.
	        thread_down_data = new Thread(runnable_down_data);
	        thread_down_data.start();
    	}
    };
    
    
	/**  
     * Download the Advertisement.  
     */
    Runnable runnable_down_data = new Runnable(){
        @Override
        public void run() {
        	// With no ads nothing is downloaded, but the completion message is still sent.
        	if(image_count > 0){
        		imgdown = new ImageView[image_count];
        		for(int i=0; i < image_count; i++){
        			ImageView imageView = new ImageView(MainActivity.this);
        			// Images are fetched one at a time, in advlist order, so slot i holds ad i's
        			// image.
        			Drawable dr = ImgTools.loadImageFromNetwork(MainActivity.this, advlist.get(i).getImg());
        			imageView.setImageDrawable(dr);
	    			imgdown[i] = imageView;
        		}
        	}
        	//消息处理
            handler_down_data.obtainMessage(0, null).sendToTarget();
        }
    };
    
    private Handler handler_down_data = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		thread_down_data = null;
    		
    		if(image_count > 0){
    			// The downloaded set has the same length as the placeholders, so the existing dots
    			// and index still line up.
    			AdvAdapter adapter = new AdvAdapter(MainActivity.this, imgdown);
    			mGallery.setAdapter(adapter);
    		}
    	}
    };
}
