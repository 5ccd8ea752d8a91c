/*
 * A print-quote form that is configured by the "product" extra. onCreate binds the widgets, then
 * Setting sets the title, size lists, defaults and visible rows for that product. VisitorService
 * loads the paper list on a background thread, and the handler then builds the paper spinners on
 * the main thread. Spinner listeners copy each choice into an index field. The result button
 * checks those choices and sends them in a Bundle to ResultActivity. The post-process row opens
 * AfterActivity, and its result sets para_tech and tv_after.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import blt.kxy.App.KXYApp;
import blt.kxy.Model.Config;
import blt.kxy.Model.Paper;
import blt.kxy.R;
import blt.kxy.Services.WebServiceHelper;
import blt.kxy.Tools.ActivityTools;
import blt.kxy.Tools.JsonTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 印刷页面
 */
public class PrintActivity extends Activity {
	KXYApp app;
	/**
	 * Product key from the launching intent, compared against "book", "envelope", "bag", "guali"
	 * and "singlepage" to pick the layout, the remote product id and the default paper weights.
	 */
	String product;
	/**
	 * Request parameters. Most are read from the widgets only when the result button is clicked.
	 * The paper fields also get defaults in InitPaperData, and para_tech is set only by the result
	 * from AfterActivity.
	 */
	String para_size;
	String para_papers="";
	String para_papersweight="";
	String para_papers_nei="";
	String para_papersweight_nei="";
	String para_paperid;
	String para_fenshu;
	String para_zhongshu;
	String para_mianshu;// 单面 双面
	String para_delivery; // 运送
	String para_tech;
	String para_strSize;
	String para_strHeight;
	String para_chuansheng;
	String para_fmpnumber;
    String para_fmface;
    String para_nyface;
    String para_nypnumber;
    String para_nypaperid;
	
	LinearLayout ly_barback;
	LinearLayout ly_bartel;
	LinearLayout ly_barhome;
	LinearLayout ly_face;
	LinearLayout ly_neipaper;
	LinearLayout ly_nypage;
	LinearLayout ly_delivery;
	LinearLayout ly_paper;
	LinearLayout ly_size;
	LinearLayout ly_after;
	LinearLayout ly_dd;
	LinearLayout ly_zd;
	LinearLayout ly_chuansheng;
	LinearLayout ly_fmpage;

	TextView tv_bartitle;
	TextView tv_paper_title;
	TextView tv_after_title;
	TextView tv_after;
	Button btn_result;
	EditText et_type;
	EditText et_num;
	EditText et_nypage;
	Spinner sp_size;
	Spinner sp_face;
	Spinner sp_delivery;
	Spinner sp_paperweight;
	Spinner sp_papername;
	Spinner sp_nypaperweight;
	Spinner sp_nypapername;
	Spinner sp_dd;
	Spinner sp_zd;
	Spinner sp_chuansheng;
	TextView tv_x;
	TextView tv_unit;
	TextView tv_eunit;
	
	/**
	 * papers_arr holds the distinct paper names in order of first appearance, and
	 * papersweight_arr[i] holds every weight listed for papers_arr[i], so both are indexed by the
	 * name spinner's position.
	 */
	String[] papers_arr;
	String[][] papersweight_arr;
	/**
	 * Comma-separated labels and size codes are split into parallel arrays, so each list must have
	 * the same count and order; one size_index picks both the label and the code.
	 */
	String[] sizesname_arr = null;
	String[] sizesval_arr = null;
	String sizesname="";
	String sizesval="";
	/**
	 * Index 0 is sent as face count "1" and any other index as "2"; for bag this array is replaced
	 * by a one-entry array.
	 */
	String[] face_arr = { "单面四色", "双面四色" };
	String[] delivery_arr = { "送货上门", "预约自提" };
	String[] dd_arr = { "50mm", "60mm", "65mm", "70mm", "75mm" };

	String envelope_after = "封套模切 底兜粘贴";
	String bag_after="手袋模切 手袋手工";
	String[] chuansheng_arr={"PP尼龙绳","棉绳"};
	String[] zd_arr = { "骑马订", "无线胶装", "有线胶装"};

	/**
	 * Each index mirrors its spinner's selection through the listeners set in Setting; size_index
	 * and face_index are overwritten there per product, and dd_index 3 preselects the fourth
	 * height.
	 */
	int size_index = 0;
	int face_index = 0;
	int delivery_index = 0;
	int dd_index = 3;
	int zd_index=0;
	int paper_index = 0;
	int paper_index_ny=0;
	ProgressDialog loading;

	/**
	 * Every paper record parsed from the JSON, used at click time to find a pid from a name and
	 * weight pair.
	 */
	List<Paper> paper_models = new ArrayList<Paper>();
	String pid="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print);
		app = (KXYApp) this.getApplication();

		Intent intent = this.getIntent();
		product = intent.getExtras().getString("product");

		// findView must run before Setting and addListener because both use the widget fields;
		// VisitorService sets loading, which onDestroy dismisses.
		findView();
		Setting();
		VisitorService();
		addListener();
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

	/**
	 * Top-bar views are looked up inside the topbar layout, and all other views come from the
	 * activity's content view.
	 */
	private void findView() {
		RelativeLayout ly_bg=(RelativeLayout)this.findViewById(R.id.topbar);
		ly_barback = (LinearLayout)ly_bg.findViewById(R.id.ly_barback);
		ly_bartel = (LinearLayout)ly_bg.findViewById(R.id.ly_bartel);
		ly_barhome = (LinearLayout)ly_bg.findViewById(R.id.ly_barhome);
		tv_bartitle = (TextView)ly_bg.findViewById(R.id.tv_bartitle);
		
		btn_result = (Button) this.findViewById(R.id.btn_result);
		
		tv_x = (TextView)this.findViewById(R.id.tv_x);
		tv_unit = (TextView)this.findViewById(R.id.tv_unit);
		tv_eunit = (TextView)this.findViewById(R.id.tv_eunit);
		tv_paper_title= (TextView)this.findViewById(R.id.tv_paper_title);
		tv_after_title=(TextView)this.findViewById(R.id.tv_after_title);
		tv_after=(TextView)this.findViewById(R.id.tv_after);
		
		ly_face = (LinearLayout) this.findViewById(R.id.ly_face);
		ly_after = (LinearLayout) this.findViewById(R.id.ly_after);
		ly_dd=(LinearLayout)this.findViewById(R.id.ly_dd);
		sp_chuansheng=(Spinner)this.findViewById(R.id.sp_chuansheng);
		ly_chuansheng=(LinearLayout)this.findViewById(R.id.ly_chuansheng);
		ly_fmpage=(LinearLayout)this.findViewById(R.id.ly_fmpage);
		ly_nypage=(LinearLayout)this.findViewById(R.id.ly_nypage);
		ly_neipaper=(LinearLayout)this.findViewById(R.id.ly_neipaper);
		ly_zd=(LinearLayout)this.findViewById(R.id.ly_zd);

		et_type = (EditText) this.findViewById(R.id.et_type);
		et_num = (EditText) this.findViewById(R.id.et_num);
		et_nypage= (EditText) this.findViewById(R.id.et_nypage);

		sp_size = (Spinner) this.findViewById(R.id.sp_size);
		sp_face = (Spinner) this.findViewById(R.id.sp_face);
		sp_delivery = (Spinner) this.findViewById(R.id.sp_delivery);
		sp_papername = (Spinner) this.findViewById(R.id.sp_papername);
		sp_paperweight = (Spinner) this.findViewById(R.id.sp_paperweight);	
		sp_nypapername = (Spinner) this.findViewById(R.id.sp_nypapername);
		sp_nypaperweight = (Spinner) this.findViewById(R.id.sp_nypaperweight);
		sp_zd= (Spinner) this.findViewById(R.id.sp_zd);
		sp_dd= (Spinner) this.findViewById(R.id.sp_dd);
	}

	/**
	 * Home starts MainActivity without finishing this screen, the phone item opens the dialer with
	 * the number from resources, and back finishes this screen.
	 */
	private void addListener() {
		ly_barhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PrintActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		
		ly_bartel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:"+getResources().getString(R.string.str_tel)));
				startActivity(intent);
			}
		});
		
		ly_barback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintActivity.this.finish();
			}
		});
		
		btn_result.setOnClickListener(btn_result_click);
		ly_after.setOnClickListener(ly_after_click);
	}

	/**
	 * 绑定事件
	 */
	private OnClickListener btn_result_click = new OnClickListener() {
		public void onClick(View v) {
			// 解析参数
			para_size = sizesval_arr[size_index];
			para_strSize=sizesname_arr[size_index];
			para_mianshu = face_index == 0 ? "1" : "2";
			para_zhongshu = et_type.getText().toString();
			para_fenshu = et_num.getText().toString();
			para_delivery = delivery_arr[delivery_index];
			para_strHeight=dd_arr[dd_index];
			// Paper name and weight are read straight from the spinners because their listeners
			// keep no index field.
			para_papers = sp_papername.getItemAtPosition(sp_papername.getSelectedItemPosition()).toString();
			para_papersweight = sp_paperweight.getItemAtPosition(sp_paperweight.getSelectedItemPosition()).toString();
			// Scans all records; if several match, the last pid wins, and if none match,
			// para_paperid keeps whatever it held before (null on the first click).
			for(Paper tmp:paper_models){
				if(tmp.getName().equals(para_papers)&&tmp.getWeight().equals(para_papersweight)){
					para_paperid=tmp.getPid();
				}
			}
		
			// Only book and guali have an inner paper, resolved to para_nypaperid in the same way
			// as the cover paper.
			if(product.equals("book")||product.equals("guali")){
				para_papers_nei = sp_nypapername.getItemAtPosition(sp_nypapername.getSelectedItemPosition()).toString();
				para_papersweight_nei = sp_nypaperweight.getItemAtPosition(sp_nypaperweight.getSelectedItemPosition()).toString();
				for(Paper tmp:paper_models){
					if(tmp.getName().equals(para_papers_nei)&&tmp.getWeight().equals(para_papersweight_nei)){
						para_nypaperid=tmp.getPid();
					}
				}
				if(product.equals("book"))
				{	
					para_nypnumber=et_nypage.getText().toString();
					// The inner page count must be a non-empty multiple of four: "48" gives 48 % 4
					// = 0 and goes on, while "50" gives 2, so the tip is shown and nothing more is
					// done.
					if(para_nypnumber==null||para_nypnumber.length()<1||(Integer.parseInt(para_nypnumber)%4)>0)
					{
						ActivityTools.Showtips(getBaseContext(), "内页P数只能是4的倍数");
						return;
					}
				}
			}

			// Quantity is only checked for being non-empty; validation order is quantity, then the
			// count of kinds (singlepage only), then that a paper id was found.
			if(para_fenshu!=null&&para_fenshu.length()>=1)//判断分数
			{
				// Only singlepage asks for the count of kinds, because Setting hides et_type for
				// book, envelope and bag.
				if(product.equals("singlepage")&&(para_zhongshu==null||para_zhongshu.length()<1))
				{
					ActivityTools.Showtips(getBaseContext(), "请正确填写种数");
				}
				else if (para_paperid != null && para_paperid.length() >= 1) {//判断纸张	
					Intent intent = new Intent(PrintActivity.this,
							ResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("product", product);
					bundle.putString("size", para_size);
					bundle.putString("paperid", para_paperid);
					bundle.putString("fenshu", para_fenshu);
					bundle.putString("zhongshu", para_zhongshu);
					bundle.putString("mianshu", para_mianshu);
					bundle.putString("delivery", para_delivery);
					bundle.putString("tech", para_tech);
					bundle.putString("strSize", para_strSize);
					// Height goes only with envelope, and book adds a fixed cover page count of
					// "4" plus its inner paper and page count.
					if (product.equals("envelope"))
					{
						bundle.putString("strHeight",para_strHeight);
					}
					if (product.equals("book"))
					{
						bundle.putString("fmpnumber","4");
						bundle.putString("nypaperid", para_nypaperid);
						bundle.putString("nypnumber",para_nypnumber);
						
					}
					
					// tv_after holds either the fixed post-process text set in Setting or the text
					// returned by AfterActivity; for bag the rope type is put in front, separated
					// by a space.
					String techStr=tv_after.getText().toString();
					if(product.equals("bag"))
					{
						para_chuansheng=sp_chuansheng.getItemAtPosition(sp_chuansheng.getSelectedItemPosition()).toString();
						bundle.putString("chuansheng",para_chuansheng);
						techStr=para_chuansheng+" "+techStr;
					}
					
					// Binding and inner-paper strings are sent for every product; for products
					// without inner pages, para_papers_nei and para_papersweight_nei still hold
					// the defaults from InitPaperData.
					bundle.putString("zdStr", zd_arr[zd_index]);//装订形式--骑马订\胶装
					// Name and weight are joined with no separator, so a name "X" with weight
					// "120" becomes "X120".
					bundle.putString("neipaperStr", para_papers_nei + para_papersweight_nei);//内页纸张细节--120铜版纸
					bundle.putString("techStr", techStr);//工艺要求--封套模切\底兜粘贴
					bundle.putString("paperStr", para_papers + para_papersweight);//封面纸张细节--200合成纸
					bundle.putString("colorfaceStr", face_arr[face_index]);//印刷选项--单面四色
					
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else {
					ActivityTools.Showtips(getBaseContext(), "请选择纸张");
				}
			}
			else
			{
				ActivityTools.Showtips(getBaseContext(), "请正确填写数量");
			}
		}
	};

	// 返回首页
	private OnClickListener btn_back_click = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(PrintActivity.this, MainActivity.class);
			startActivity(intent);
		}
	};

	// 跳转工艺选择页面
	private OnClickListener ly_after_click = new OnClickListener() {
		public void onClick(View v) {
			Intent nextintent = new Intent(PrintActivity.this,
					AfterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("product", product);//产品名称
			bundle.putString("aftersel", para_tech);//工艺
			nextintent.putExtras(bundle);
			startActivityForResult(nextintent, 0);

		}
	};

	private void Setting()
	{
		// These single-page defaults stay in place for any product not matched below, such as
		// singlepage and guali.
		String titlename="单页印刷报价";
		sizesname="大对开(840*570),大4开(420*570),大4开(840*285),大8开(420*285),大16开(210*285),大32开(140*210),正对开(740*520),正4开(520*370),正8开(370*260),正16开(260*185),正32开(185*125),尺寸(630*285)";
		// Twelve labels map to twelve codes by position; size_index 4 preselects the fifth label,
		// whose code is D16.
		sizesval="D2,D4,D4,D8,D16,D32,Z2,Z4,Z8,Z16,Z32,D4";
		size_index = 4;
		face_index = 1;
		
		if (product.equals("book")) {
			titlename="画册印刷报价";
			sizesname = "大8开(420*285),大12开(285*285),大16开(210*285),大20开(210*210),大32开(140*210),正8开(370*260),正12开(250*250),正16开(260*185),正20开(185*185),正32开(185*125),大8开(285*420)横开本,大16开(210*285)横开本,大32开(140*210)横开本,正8开(260*370)横开本,正16开(185*260)横开本,正32开(125*185)横开本,A4(210*297)";
			// Seventeen labels map to seventeen codes; the landscape entries reuse the codes of
			// their portrait forms, and index 2 preselects D16.
			sizesval = "D8,D12,D16,D20,D32,Z8,Z12,Z16,Z20,Z32,D8,D16,D32,Z8,Z16,Z32,D16";
			size_index = 2;
			tv_unit.setText(" 本");
			tv_paper_title.setText("封面纸张");
			tv_after_title.setText("封面工艺");
			ly_face.setVisibility(View.GONE);
			tv_x.setVisibility(View.GONE);
			et_type.setVisibility(View.GONE);
			tv_eunit.setVisibility(View.GONE);
			ly_fmpage.setVisibility(View.VISIBLE);
			ly_nypage.setVisibility(View.VISIBLE);
			ly_neipaper.setVisibility(View.VISIBLE);
			ly_zd.setVisibility(View.VISIBLE);
		}
		else if(product.equals("envelope"))
		{
			titlename="封套印刷报价";
			sizesname="210×285mm,210×297mm,215×300mm,215×305mm,大16K自定义";
			// All five envelope sizes send the same code D16, so only strSize tells them apart.
			sizesval = "D16,D16,D16,D16,D16";
			size_index = 2;
			tv_x.setVisibility(View.GONE);
			et_type.setVisibility(View.GONE);
			tv_eunit.setVisibility(View.GONE);
			ly_dd.setVisibility(View.VISIBLE);		
			tv_after.setText(envelope_after);
		}
		else if(product.equals("bag"))
		{
			titlename="手提袋印刷报价";
			sizesname="450*320*100 大对开,400*290*90 正对开,340*270*75 大度3开,280*260*70 正度3开,340*220*65 大四开,290*200*60 正四开";
			// Six bag sizes map to six codes; size_index 1 preselects Z2.
			sizesval= "D2,Z2,D3,Z3,D4,Z4";
			// Replaced before the face spinner is bound below, so the bag form shows one color
			// option and face_index 0.
			face_arr = new String[]{ "单面四色" };
			tv_unit.setText(" 个");
			tv_after.setText(bag_after);
			size_index = 1;
			face_index = 0;
			ly_chuansheng.setVisibility(View.VISIBLE);
			tv_x.setVisibility(View.GONE);
			et_type.setVisibility(View.GONE);
			tv_eunit.setVisibility(View.GONE);		
		}
		
		// 尺寸绑定
		sizesname_arr=sizesname.split(",");
		sizesval_arr=sizesval.split(",");

		SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(this, sizesname_arr);
		sp_size.setAdapter(adapter);
		// size_index already holds this position, so the field and the spinner agree whether or
		// not the listener is called for the preselection.
		sp_size.setSelection(size_index, true);
		sp_size.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				size_index = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		//穿绳
		SimpleSpinnerAdapter adapter1=new SimpleSpinnerAdapter(this,chuansheng_arr);
		// The rope spinner has no listener; its value is read directly when the result button is
		// clicked.
		sp_chuansheng.setAdapter(adapter1);
		
		// 色数绑定
		SimpleSpinnerAdapter adapter2 = new SimpleSpinnerAdapter(this, face_arr);
		sp_face.setAdapter(adapter2);
		sp_face.setSelection(face_index, true);
		sp_face.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				face_index = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 送货绑定
		SimpleSpinnerAdapter adapter3 = new SimpleSpinnerAdapter(this, delivery_arr);

		sp_delivery.setAdapter(adapter3);
		sp_delivery.setSelection(delivery_index, true);
		sp_delivery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				delivery_index = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//底度绑定
		SimpleSpinnerAdapter adapter4=new SimpleSpinnerAdapter(this,dd_arr);
		sp_dd.setAdapter(adapter4);
		sp_dd.setSelection(dd_index,true);
		sp_dd.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				dd_index = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		//装订绑定
		SimpleSpinnerAdapter adapter5=new SimpleSpinnerAdapter(this,zd_arr);
		sp_zd.setAdapter(adapter5);
		sp_zd.setSelection(zd_index,true);
		sp_zd.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				zd_index = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ly_bartel.setVisibility(View.VISIBLE);
		ly_barhome.setVisibility(View.VISIBLE);
		tv_bartitle.setText(titlename);
	}
	
	
	Thread thread_data;
	private void VisitorService() {
		// Indeterminate and not cancelable, so the form stays covered until handler_data dismisses
		// the dialog.
		loading = ProgressDialog.show(this, null, null, true, false);
		thread_data = new Thread(runnable_data);
		thread_data.start();		
	}	
	// 服务访问线程
	Runnable runnable_data = new Runnable() {
		@Override
		public void run() {
			// 判断是否存在缓存 存在直接使用 不存在请求接口
			String papers = app.getCacheData(product + Config.PAPERSUFFIX);
			// 产品编号
			String productid = "1";
			// singlepage and any unmatched key use product id "1".
			if (product.equals("book"))
				productid = "2";
			else if (product.equals("envelope"))
				productid = "3";
			else if (product.equals("guali"))
				productid = "5";
			else if (product.equals("bag"))
				productid = "7";
			
			// The web service is called only when the cache is empty; on success the raw result
			// text is cached, and the message carries no data because InitPaperData reads the
			// cache again.
			if (papers == null || papers.length() < 1) {
				// 调用WebService访问接口
				WebServiceHelper ws = new WebServiceHelper("GetPaper",
						"https://quote.example/QuotedPrice2s.asmx");
				ws.addParam("key", app.getUserid());
				ws.addParam("product", productid);
				ws.GetResponse();
				Object result = ws.getResult();
				if (!ws.getHaserr()) 
				{
					papers = result.toString();
					app.setCacheData(product + Config.PAPERSUFFIX, papers); // 缓存
					// 返回结果
					handler_data.obtainMessage(0, null).sendToTarget();
				}
				else {
					// 请求失败 提示消息
					handler_data.obtainMessage(1, null).sendToTarget();
				}
			}
			else {
				handler_data.obtainMessage(0, null).sendToTarget();
			}
		}
	};

	// 处理纸张数据加载结果
	private Handler handler_data=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取值成功
				loading.dismiss();
				InitPaperData();
				break;
			case 1:// 请求失败
				loading.dismiss();
				// On failure a tip is shown and MainActivity is started; this activity is not
				// finished.
				ActivityTools.Showtips(getApplicationContext(), "远程服务访问失败");
				Intent nextintent = new Intent(PrintActivity.this,MainActivity.class);
				startActivity(nextintent);
				break;
			default:
				break;
			}
			// The thread reference is cleared after either outcome.
			thread_data = null;
		}
	};

	/**
	 * Each JSON entry must provide Id, Name, Weight and Pid. For example, records (A,128), (B,157)
	 * and (A,157) give the names [A,B] and the weights A:[128,157] and B:[157].
	 */
	void InitPaperData() {
		// 获得纸张信息
		String json_papers = app.getCacheData(product + Config.PAPERSUFFIX);
		JsonTools jt = new JsonTools(json_papers);
		
		List<String> papers = new ArrayList<String>();
		for(JsonTools tmpjt:jt.GetCollection()){
			Paper tmp=new Paper();
			tmp.setId(tmpjt.GetValue("Id"));
			tmp.setName(tmpjt.GetValue("Name"));
			tmp.setWeight(tmpjt.GetValue("Weight"));
			tmp.setPid(tmpjt.GetValue("Pid"));
			paper_models.add(tmp);
			// Names are deduplicated with a linear contains check, which keeps their first-seen
			// order.
			if(!papers.contains(tmp.getName()))
			{
				papers.add(tmp.getName());
			}
		}
		int len=papers.size();
		
		papers_arr=papers.toArray(new String[len]);
		
		papersweight_arr=new String[len][];
		int st_i=0;
		int stweight_i=0;
		int stweight_j=0;
		for(int i=0;i<len;i++){
			// "铜版纸" becomes the preselected paper name. If no record has that name, st_i stays 0
			// and the first name is used. Its weights start again from the first one.
			if(papers_arr[i].equals("铜版纸")){
				st_i=i;
				stweight_i=0;
				stweight_j=0;
			}	
			
			List<String> papersweight = new ArrayList<String>();
			int j=0;
				for(Paper tmp:paper_models){
					if(tmp.getName().equals(papers_arr[i])){
						// Default weights are recorded only for the preselected name, and j counts
						// only that name's records, so stweight_i and stweight_j index its weight
						// array. If several records match, the last one wins; if none match, the
						// index stays 0.
						if(st_i==i)
						{
							if(product.equals("singlepage"))
							{
								if(tmp.getWeight().equals("157"))
								{
									stweight_i=j;
								}
							}
							else if(product.equals("envelope"))
							{
								if(tmp.getWeight().equals("300"))
								{
									stweight_i=j;
								}
							}
							else if(product.equals("bag")){
								if(tmp.getWeight().equals("300"))
								{
									stweight_i=j;
								}
							}
							else
							{
								// book and guali default the cover to 250 and the inner pages to
								// 157; the other products set only stweight_i.
								if(tmp.getWeight().equals("250"))
								{
									stweight_i=j;
								}
								if(tmp.getWeight().equals("157"))
								{
									stweight_j=j;
								}
							}
						}
						
						papersweight.add(tmp.getWeight());
						j++;
					}
				}
				// Each weight array is sized exactly to the j records found for that name.
				papersweight_arr[i] = papersweight.toArray(new String[j]);	
		}
		
		if (papers_arr != null && papers_arr.length > 0)
		{
			para_papers = papers_arr[st_i];
			para_papersweight = papersweight_arr[st_i][stweight_i];
			// Inner paper defaults to the same name as the cover, but with the weight found at
			// stweight_j.
			para_papers_nei=para_papers;
			para_papersweight_nei=papersweight_arr[st_i][stweight_j];
		}
		
		// 绑定纸张名称
		SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(this,papers_arr);
		// The same name adapter backs both the cover and the inner name spinners.
		sp_papername.setAdapter(adapter);
		sp_papername.setSelection(st_i, true);
		// Picking a cover name rebuilds the weight spinner from that name's weights and selects
		// the first one.
		sp_papername.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// 绑定纸张重量
				SimpleSpinnerAdapter adapter1=new SimpleSpinnerAdapter(PrintActivity.this,papersweight_arr[position]);
				sp_paperweight.setAdapter(adapter1);
				sp_paperweight.setSelection(0, true);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//内页纸张绑定
		sp_nypapername.setAdapter(adapter);
		sp_nypapername.setSelection(st_i,true);
		sp_nypapername.setOnItemSelectedListener(new OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id){
				// The inner weight spinner is rebuilt with a plain ArrayAdapter on the platform's
				// simple spinner item layout.
				ArrayAdapter adapter2=new ArrayAdapter<String>(PrintActivity.this,android.R.layout.simple_spinner_item,papersweight_arr[position]);
				sp_nypaperweight.setAdapter(adapter2);
				sp_nypaperweight.setSelection(0,true);	
			}
			public void onNothingSelected(AdapterView<?> parent){
			}
		});
		
		// 绑定纸张重量
		SimpleSpinnerAdapter adapter1=new SimpleSpinnerAdapter(this,papersweight_arr[st_i]);
		// One weight adapter is shared by both weight spinners until either name spinner rebuilds
		// its own.
		sp_paperweight.setAdapter(adapter1);
		sp_paperweight.setSelection(stweight_i, true);
		// The weight listeners do nothing because the weights are read from the spinners at click
		// time.
		sp_paperweight.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//内页纸张重量绑定
		sp_nypaperweight.setAdapter(adapter1);
		sp_nypaperweight.setSelection(stweight_j,true);
		sp_nypaperweight.setOnItemSelectedListener(new OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int i,long id){
			}
			public void onNothingSelected(AdapterView<?> parent){
			}
		});
	}

	// 工艺选择返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, and only RESULT_OK changes para_tech and the shown
		// post-process text.
		if (data == null) {
			return;
		}
		Bundle bundle=data.getExtras();
		switch(resultCode){
		case RESULT_OK:
			para_tech=bundle.getString("after");
			String afterStr=bundle.getString("afterStr");
			if(product.equals("envelope"))
			{
				// The fixed post-process text is put in front with no separator, so a returned "X"
				// shows as envelope_after followed directly by "X".
				afterStr=envelope_after+afterStr;
			}
			else if(product.equals("bag")){
				afterStr=bag_after+afterStr;
			}
			tv_after.setText(afterStr);
			break;
		}
	}

}
