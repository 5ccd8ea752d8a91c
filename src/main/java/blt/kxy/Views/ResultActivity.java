/*
 * Shows a price quote for one print product. onCreate reads the order choices from the intent
 * extras, decodes the serialized after-processing list and appends product-specific steps to it,
 * then fills the labels and starts a worker thread. That thread picks a web-service method by
 * product, sends the parameters and the tech list, stores the reply in the shared price field and
 * posts a message. handler_data then shows price on the UI thread and dismisses the loading
 * dialog.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blt.kxy.App.KXYApp;
import blt.kxy.Model.Technics;
import blt.kxy.Model.tech;
import blt.kxy.R;
import blt.kxy.Services.WebServiceHelper;
import blt.kxy.Tools.ActivityTools;
import blt.kxy.Tools.SerializeTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class ResultActivity extends Activity {

	LinearLayout ly_barback, ly_barhome, ly_bartel;
	TextView tv_bartitle;
	TextView tv_price;
	TextView tv_size;
	TextView tv_face;
	TextView tv_paper;
	TextView tv_num;
	TextView tv_paper_title;
	TextView tv_after_title;
	TextView tv_after;
	TextView tv_delivery;
	TextView tv_dd;
	TextView tv_nypage;
	TextView tv_nypaper;
	TextView tv_zd;
	KXYApp app;

	LinearLayout ly_dd;
	LinearLayout ly_face;
	LinearLayout ly_fmpage;
	LinearLayout ly_nypage;
	LinearLayout ly_nypaper;
	LinearLayout ly_zd;

	/**
	 * Raw strings from the intent extras; size, fenshu, mianshu, delivery and strSize must be
	 * present because the worker trims them, and paperid must parse as an int unless the product
	 * is book.
	 */
	String para_size;
	String para_paperid;
	String para_fenshu;
	String para_zhongshu;
	String para_mianshu;
	String para_delivery;
	String para_tech;
	String para_strSize;
	String para_strHeight;

	// 画册参数----------
	String para_nypaperid;
	String para_nypnumber;// 内页纸张页数
	String para_fmpnumber;
	String para_fmface;
	String para_nyface;
	String para_chuansheng;
	TextView tv_gradename;

	/**
	 * Selects the title, visible rows, extra tech steps and service method; it is compared with
	 * equals, so it must not be null, and unmatched values get the single-page defaults.
	 */
	String product = "";
	ProgressDialog loading;

	String techStr;// 后加工说明
	String paperStr;// 封面纸张
	String colorfaceStr;// 打印面颜色
	String neipaperStr;// 内页文字说明
	String zdStr;//装订方式

	String fmfaceStr;
	String nyfaceStr;

	// -----------------------
	String price = "0";

	/**
	 * Built completely in onCreate before the worker thread starts, which then sends it to the
	 * service.
	 */
	List<Technics> afterlist = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		app = (KXYApp) getApplication();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		product = bundle.getString("product");
		para_size = bundle.getString("size");
		para_paperid = bundle.getString("paperid");
		para_zhongshu = bundle.getString("zhongshu");
		para_fenshu = bundle.getString("fenshu");
		para_mianshu = bundle.getString("mianshu");
		para_delivery = bundle.getString("delivery");
		para_tech = bundle.getString("tech");
		para_strSize = bundle.getString("strSize");
		para_strHeight = bundle.getString("strHeight");

		// 画册参数----------------
		para_nypaperid = bundle.getString("nypaperid");
		para_nypnumber = bundle.getString("nypnumber");
		para_fmpnumber = bundle.getString("fmpnumber");
		para_fmface = bundle.getString("fmface");
		para_nyface = bundle.getString("nyface");
		para_chuansheng = bundle.getString("chuansheng");
		techStr = bundle.getString("techStr");
		paperStr = bundle.getString("paperStr");
		colorfaceStr = bundle.getString("colorfaceStr");
		neipaperStr = bundle.getString("neipaperStr");

		zdStr=bundle.getString("zdStr");
		
		fmfaceStr = bundle.getString("fmfaceStr");
		nyfaceStr = bundle.getString("nyfaceStr");

		// -----------------------

		if (para_tech != null && para_tech.length() > 0) {
			Object obj = null;
			try {
				obj = SerializeTools.StringToSerializeObject(para_tech);
			} catch (ClassNotFoundException e) {

			} catch (IOException e) {

			}
			if (obj != null) {
				afterlist = (ArrayList<Technics>) obj;
			}
		}

		if (afterlist == null) {
			afterlist = new ArrayList<Technics>();
		}

		// Items whose name has 膜 after its first character get a value from GetArea: envelopes
		// always use the D6 entry, other products their own size code, so size "z4" gives 211770.
		for (Technics tmp : afterlist) {
			if (tmp.getTechName().indexOf("膜") > 0) {
				if (product.equals("envelope")) {
					tmp.setTechArea(GetArea("D6"));
				} else {

					tmp.setTechArea(GetArea(para_size));
				}
			}
		}

		// Envelope and bag append fixed processing steps after the user's own; bag also appends
		// para_chuansheng as a step name.
		if (product.equals("envelope")) {
			Technics tmp = new Technics();
			tmp.setTechName("封套模切");
			afterlist.add(tmp);

			tmp = new Technics();
			tmp.setTechName("底兜粘贴");
			afterlist.add(tmp);
		}
		if (product.equals("bag")) {
			Technics tmp = new Technics();
			tmp.setTechName("手袋模切");
			afterlist.add(tmp);
			tmp = new Technics();
			tmp.setTechName("手袋手工");
			afterlist.add(tmp);
			tmp = new Technics();
			tmp.setTechName(para_chuansheng);
			afterlist.add(tmp);
		}
		
		
		

		// Book and guali append a binding entry flagged with setIsZhuangDing and named zdStr; book
		// also forces mianshu to "2" before it is sent.
		if (product.equals("book") || product.equals("guali")) {
			Technics tmp = new Technics();
			tmp.setIsZhuangDing(true);
			tmp.setTechName(zdStr);
			afterlist.add(tmp);
			if(product.equals("book")){
				para_mianshu="2";
			}
		}

		// findView must come first, since addListener and Setting use the views it looks up.
		findView();
		addListener();
		Setting();

		// Indeterminate, non-cancelable dialog that blocks input until handler_data dismisses it.
		loading = ProgressDialog.show(this, null, null, true, false);
		thread_data = new Thread(runnable_data);
		thread_data.start();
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

	private void findView() {
		// The bar buttons and title are looked up inside the topbar layout; all other views come
		// from the whole content view.
		RelativeLayout ly_bg = (RelativeLayout) findViewById(R.id.topbar);
		ly_barback = (LinearLayout) ly_bg.findViewById(R.id.ly_barback);
		ly_bartel = (LinearLayout) ly_bg.findViewById(R.id.ly_bartel);
		ly_barhome = (LinearLayout) ly_bg.findViewById(R.id.ly_barhome);
		tv_bartitle = (TextView) ly_bg.findViewById(R.id.tv_bartitle);

		ly_dd = (LinearLayout) findViewById(R.id.ly_dd);
		ly_face = (LinearLayout) findViewById(R.id.ly_face);
		ly_fmpage = (LinearLayout) findViewById(R.id.ly_fmpage);
		ly_nypage = (LinearLayout) findViewById(R.id.ly_nypage);
		ly_nypaper = (LinearLayout) findViewById(R.id.ly_nypaper);
		ly_zd = (LinearLayout) findViewById(R.id.ly_zd);

		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_face = (TextView) findViewById(R.id.tv_face);
		tv_paper = (TextView) findViewById(R.id.tv_paper);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_paper_title = (TextView) findViewById(R.id.tv_paper_title);
		tv_after_title = (TextView) findViewById(R.id.tv_after_title);
		tv_after = (TextView) findViewById(R.id.tv_after);
		tv_delivery = (TextView) findViewById(R.id.tv_delivery);

		tv_dd = (TextView) findViewById(R.id.tv_dd);
		tv_paper = (TextView) findViewById(R.id.tv_paper);
		tv_nypage = (TextView) findViewById(R.id.tv_nypage);
		tv_nypaper = (TextView) findViewById(R.id.tv_nypaper);
		tv_zd = (TextView) findViewById(R.id.tv_zd);

		tv_gradename = (TextView) findViewById(R.id.tv_gradename);
	}

	private void addListener() {
		// Home starts MainActivity without finishing this screen, so it stays on the back stack.
		ly_barhome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ResultActivity.this,
						MainActivity.class);
				ResultActivity.this.startActivity(intent);
			}
		});

		ly_bartel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 需要隐式调用的打电话的
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + getResources().getString(R.string.str_tel)));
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

	/**
	 * Starts from the single-page layout and title, then overrides labels and row visibility per
	 * product.
	 */
	private void Setting() {
		String titlename = "晨光单页报价单";
		tv_size.setText(para_strSize);
		tv_face.setText(colorfaceStr);

		tv_paper.setText(paperStr);
		tv_num.setText(para_fenshu + "张" + para_zhongshu + "种");
		// Spaces in techStr become line breaks so each step shows on its own line; a null or empty
		// techStr hides the label.
		if (techStr != null && techStr.length() > 0) {
			techStr = techStr.trim().replace(" ", "\n");
			tv_after.setText(techStr);
		} else {
			tv_after.setVisibility(View.GONE);
		}
		tv_delivery.setText(para_delivery);

		// bag 手提袋 envelope 封套 guali 挂历 singlepage 单页 book 画册
		if (product.equals("envelope")) {
			titlename = "晨光封套报价单";
			ly_dd.setVisibility(View.VISIBLE);
			tv_num.setText(para_fenshu + "张");
			tv_dd.setText(para_strHeight);
		} else if (product.equals("book")) {
			titlename = "晨光画册报价单";
			ly_face.setVisibility(View.GONE);
			ly_fmpage.setVisibility(View.VISIBLE);
			ly_nypage.setVisibility(View.VISIBLE);
			ly_nypaper.setVisibility(View.VISIBLE);
			ly_zd.setVisibility(View.VISIBLE);

			tv_paper_title.setText("封面纸张");
			tv_paper.setText(paperStr);
			tv_after_title.setText("封面工艺");
			tv_nypage.setText(this.para_nypnumber + "P");
			tv_nypaper.setText(neipaperStr);
			tv_num.setText(para_fenshu + "本");
			tv_zd.setText(zdStr);
		} else if (product.equals("bag")) {
			titlename = "晨光手提袋报价单";
			tv_num.setText(para_fenshu + "个");
		}

		ly_bartel.setVisibility(View.VISIBLE);
		ly_barhome.setVisibility(View.VISIBLE);
		tv_bartitle.setText(titlename);

		// getGradename must not return null; an empty name leaves the label as laid out.
		if (app.getGradename().length() > 0) {
			tv_gradename.setText(app.getGradename());
		}

	}

	/**
	 * Uppercases the code, lets a leading Z or D pick one table and parses the rest as an int key:
	 * "d6" becomes "D6", then "6", giving 173800. Unknown keys or other prefixes return 0, and a
	 * non-numeric remainder throws NumberFormatException.
	 */
	public long GetArea(String part) {
		part = part.toUpperCase();
		long mj = 0;// 面积
		if (part.startsWith("Z")) {
			part = part.replace("Z", "");

			switch (Integer.parseInt(part)) {
			case 2:
				mj = 421200;
				break;
			case 3:
				mj = 280800;
				break;
			case 4:
				mj = 211770;
				break;
			case 6:
				mj = 140400;
				break;
			case 8:
				mj = 105300;
				break;
			case 12:
				mj = 65000;
				break;
			case 16:
				mj = 52650;
				break;
			case 20:
				mj = 88200;
				break;
			case 24:
				mj = 31790;
				break;
			case 32:
				mj = 26325;
				break;
			case 64:
				mj = 12825;
				break;
			default:
				break;
			}
		} else if (part.startsWith("D")) {
			part = part.replace("D", "");

			switch (Integer.parseInt(part)) {
			case 2:
				mj = 519200;
				break;
			case 3:
				mj = 343200;
				break;
			case 4:
				mj = 259600;
				break;
			case 6:
				mj = 173800;
				break;
			case 8:
				mj = 129800;
				break;
			case 12:
				mj = 79800;
				break;
			case 16:
				mj = 64900;
				break;
			case 20:
				mj = 68450;
				break;
			case 24:
				mj = 38640;
				break;
			case 32:
				mj = 31900;
				break;
			case 64:
				mj = 15950;
				break;
			default:
				break;
			}
		}
		return mj;
	}

	Thread thread_data;

	/**
	 * Runs on thread_data, off the UI thread, because GetResponse blocks on the network.
	 */
	Runnable runnable_data = new Runnable() {
		@Override
		public void run() {
			// Each product maps to its own service method; single-page is the default.
			String methodname = "GetDanYePrice";
			if (product.equals("envelope")) {
				methodname = "GetFengTaoPrice";
			} else if (product.equals("book")) {
				methodname = "GetYangBenPrice";
			} else if (product.equals("guali")) {
				methodname = "GetGuaLiPrice";
			} else if (product.equals("bag")) {
				methodname = "GetShouTiDaiPrice";
			}
			WebServiceHelper ws = new WebServiceHelper(methodname,
					"https://os.print-quote.example/QuotedPrice2s.asmx");
			ws.addParam("key", app.getUserid());
			ws.addParam("email", app.getUsername().trim());
			ws.addParam("size", para_size.trim());

			// Book sends cover and inner paper ids and page counts as strings; other products send
			// one paperid as an int.
			if (product.equals("book")) {
				ws.addParam("fmpaperid", para_paperid);
				ws.addParam("fmpnumber", para_fmpnumber);
				ws.addParam("nypaperid", para_nypaperid);
				ws.addParam("nypnumber", para_nypnumber);
			} else {
				ws.addParam("paperid", Integer.parseInt(para_paperid.trim()));
			}

			ws.addParam("fenshu", para_fenshu.trim());
			// The variety count goes out only for single-page quotes.
			if (product.equals("singlepage")) {
				ws.addParam("zhongshu", para_zhongshu.trim());
			}

			ws.addParam("mianshu", para_mianshu.trim());
			ws.addParam("delivery", para_delivery.trim());

			// The tech list is wrapped in a tech object and sent as one complex property, with
			// Technics registered on the helper under that name.
			tech tl = new tech(afterlist);
			PropertyInfo Pinfo = new PropertyInfo();
			Pinfo.setName("tech");
			Pinfo.setValue(tl);
			ws.addParamClass(Pinfo);
			ws.addMapp("Technics", Technics.class);
			ws.addParam("strSize", para_strSize.trim());
			ws.addParam("appVersion", "android-v-122");
			if (product.equals("envelope")) {
				ws.addParam("strHeight", para_strHeight.trim());
			}

			// On error price is reset to "0" and message 1 is posted; otherwise the result text
			// becomes the price and message 0 is posted.
			ws.GetResponse();
			Object result = ws.getResult();
			if (ws.getHaserr()) {
				price = "0";
				handler_data.obtainMessage(1, null).sendToTarget();
			} else {
				price = result.toString();
				handler_data.obtainMessage(0, null).sendToTarget();
			}
		}
	};

	/**
	 * Created without a Looper argument during field initialisation on the main thread, so
	 * handleMessage runs on the UI thread, where views may be changed.
	 */
	private Handler handler_data = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The price is shown in both cases, so a failure shows 0 along with the tip.
			tv_price.setText(price);
			loading.dismiss();
			switch (msg.what) {
			case 1:
				ActivityTools.Showtips(getApplicationContext(), "远程服务访问失败无法获取报价");
				break;
			default:
				break;
			}
			// Drops the thread reference once its reply has been handled.
			thread_data = null;
		}
	};

}
