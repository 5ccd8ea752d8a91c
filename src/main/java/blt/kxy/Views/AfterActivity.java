/*
 * Lets the user tick finishing options for a print order and hands the choice back to the caller
 * as an activity result. onCreate reads the "product" extra and an optional serialized "aftersel"
 * extra, turns the latter into afterlist, then runs findView, Setting, BindData, addListener and
 * Init in that order. Setting may shrink face_arr before BindData builds the spinner adapters, and
 * Init can only select spinner items once those adapters exist. btn_sel_click turns every ticked
 * row into a Technics entry plus a readable summary, and Back returns both as "after" and
 * "afterStr" with RESULT_OK; cancelling returns both as empty strings.
 */
package blt.kxy.Views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import blt.kxy.Model.Technics;
import blt.kxy.R;
import blt.kxy.Tools.ActivityTools;
import blt.kxy.Tools.SerializeTools;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.List;

public class AfterActivity extends Activity {
	LinearLayout ly_fumo;
	LinearLayout ly_zheye;
	LinearLayout ly_yawen;
	LinearLayout ly_uv;
	LinearLayout ly_tjty;
	LinearLayout ly_aotu;
	LinearLayout ly_mpck;
	LinearLayout ly_tjtyext;
	LinearLayout ly_aotuext;
	LinearLayout ly_back;
	Spinner sp_face;
	Spinner sp_zheye;
	Spinner sp_fumo;
	TextView tv_fumo;
	TextView tv_yawen;
	TextView tv_uv;
	TextView tv_tjty;
	TextView tv_aotu;
	EditText et_tjtylong;
	EditText et_tjtywidth;
	EditText et_atlong;
	EditText et_atwidth;
	Button btn_sel;
	/**
	 * Compared with "book", "guali", "envelope" and "bag" in Setting, Init and btn_sel_click; any
	 * other value keeps the layout's default rows and labels.
	 */
	String product;
	
	/**
	 * Shown by sp_zheye; some entries carry leading or trailing spaces, so Init compares them only
	 * after trim().
	 */
	String[] zheye_arr = { 

	"对折页", 
	"三折页（滚折）", 
	"四折页（滚折）", 
	" 四折页（风琴折）", 
	" 四折页（关门折）", 
	" 五折页（滚折）", 
	"五折页（风琴折） ", 
	" 六折页（滚折）", 
	" 六折页（风琴折）" 

	};
	/**
	 * Indexed by fumo_index; Init puts sp_fumo on index 0 for a saved name containing 光 and on
	 * index 1 for any other film name.
	 */
	String[] fumo_arr ={"光膜","哑膜"};
	/**
	 * Setting replaces this with a one-item array for "bag"; btn_sel_click stores face_index+1 as
	 * the side count, so index 0 gives 1 and index 1 gives 2.
	 */
	String[] face_arr ={"单面","双面"};
	/**
	 * Kept in step with the spinners by the listeners in BindData; btn_sel_click reads these
	 * fields rather than the spinners.
	 */
	int fumo_index=0;
	int face_index=0;
	
	/**
	 * Scratch values parsed from the size fields; the aotu block overwrites whatever the tjty
	 * block left here.
	 */
	int tmplong=0;
	int tmpwidth=0;
	
	/**
	 * Serialized Technics list returned as "after"; left empty on cancel or when serialization
	 * throws.
	 */
	String after="";
	String afterStr="";
	/**
	 * Serialized earlier selection from the extras; may be null or empty, in which case nothing is
	 * pre-ticked.
	 */
	String aftersel=null;
	/**
	 * Used only by Init to pre-fill the rows; onCreate guarantees it is non-null before findView
	 * runs.
	 */
	List<Technics> afterlist = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_after);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		this.product=bundle.getString("product");
		this.aftersel=bundle.getString("aftersel");
		// Only a non-empty string is deserialized; any of the three exceptions is printed and
		// leaves obj null, so the screen opens with nothing ticked.
		if(this.aftersel!=null&&this.aftersel.length()>0){
			Object obj=null;
			try {
				obj=SerializeTools.StringToSerializeObject(this.aftersel);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The unchecked cast relies on the string having been produced by SerializeToString
			// from a list of Technics, as btn_sel_click does.
			if(obj!=null){this.afterlist=(ArrayList<Technics>)obj;}
		}
		if(this.afterlist==null){this.afterlist=new ArrayList<Technics>();}
	
		findView();
		
		Setting();
		BindData();
		addListener();
		Init();
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTools.AddActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) clears both results and leaves through
		// Back, so holding the key does not call it again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.after="";
			this.afterStr="";
			Back();
		}
		// Every back-key event returns true, so the platform's default back handling never runs
		// here; other keys fall through to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Each ly_ option row must contain a child with id cb_sel, which the click handler, Init and
	 * btn_sel_click look up inside that row.
	 */
	private void findView() {

		this.ly_back=(LinearLayout)this.findViewById(R.id.ly_back);
		this.btn_sel=(Button)this.findViewById(R.id.btn_sel);
		this.sp_zheye=(Spinner)this.findViewById(R.id.sp_zheye);
		this.ly_fumo=(LinearLayout)this.findViewById(R.id.ly_fumo);
		this.ly_zheye=(LinearLayout)this.findViewById(R.id.ly_zheye);
		this.ly_yawen=(LinearLayout)this.findViewById(R.id.ly_yawen);
		this.ly_uv=(LinearLayout)this.findViewById(R.id.ly_uv);
		this.ly_tjty=(LinearLayout)this.findViewById(R.id.ly_tjty);
		this.ly_aotu=(LinearLayout)this.findViewById(R.id.ly_aotu);
		this.ly_mpck=(LinearLayout)this.findViewById(R.id.ly_mpck);
		this.ly_tjtyext=(LinearLayout)this.findViewById(R.id.ly_tjtyext);
		this.ly_aotuext=(LinearLayout)this.findViewById(R.id.ly_aotuext);
		
		this.et_tjtylong=(EditText)this.findViewById(R.id.et_tjtylong);
		this.et_tjtywidth=(EditText)this.findViewById(R.id.et_tjtywidth);
		this.et_atlong=(EditText)this.findViewById(R.id.et_atlong);
		this.et_atwidth=(EditText)this.findViewById(R.id.et_atwidth);
		
		this.tv_fumo=(TextView)this.findViewById(R.id.tv_fumo);
		this.tv_yawen=(TextView)this.findViewById(R.id.tv_yawen);
		this.tv_uv=(TextView)this.findViewById(R.id.tv_uv);
		this.tv_tjty=(TextView)this.findViewById(R.id.tv_tjty);
		this.tv_aotu=(TextView)this.findViewById(R.id.tv_aotu);
		
		this.sp_fumo=(Spinner)this.findViewById(R.id.sp_fumo);
		this.sp_face=(Spinner)this.findViewById(R.id.sp_face);
		

	}

	/**
	 * Adjusts rows per product before any adapter exists. For example, "bag" hides the yawen and
	 * zheye rows and leaves face_arr with only its first entry, so sp_face later offers a single
	 * choice.
	 */
	private void Setting() {
		// For book and guali, the fold and card-slot rows are hidden and the remaining labels are
		// rewritten as cover treatments; envelope instead shows mpck.
		if(this.product.equals("book")||this.product.equals("guali")){
			this.ly_zheye.setVisibility(View.GONE);
			this.ly_mpck.setVisibility(View.GONE);
			this.tv_fumo.setText("封面覆膜");
			this.tv_yawen.setText("封面压纹 ");
			this.tv_uv.setText("封面局部UV");
			this.tv_tjty.setText("封面烫金/烫银");
			this.tv_aotu.setText("封面凹凸");
		}else{
			if(this.product.equals("envelope")){
				this.ly_zheye.setVisibility(View.GONE);
				this.ly_mpck.setVisibility(View.VISIBLE);
			}
			if(this.product.equals("bag")){
				this.ly_yawen.setVisibility(View.GONE);
				this.ly_zheye.setVisibility(View.GONE);	
				this.tv_tjty.setText("烫金");
				this.face_arr= new String[]{"单面"};
			}
			
		}
	}
	/**
	 * Ticks rows from afterlist by searching each techName for a marker character, tested in a
	 * fixed order (膜, 烫, 纹, V, 凸, 页, 口). The first hit wins, so each name fills one row only, and
	 * a name containing none of them is ignored.
	 */
	void Init(){
		for(Technics tmp:this.afterlist){
			//覆膜
			if(tmp.getTechName().indexOf("膜")>-1){	
				CheckBox cb_sel=(CheckBox)this.ly_fumo.findViewById(R.id.cb_sel);
				cb_sel.setChecked(true);
				if(tmp.getTechName().indexOf("光")>-1){					
					this.sp_fumo.setSelection(0,true);
				}else{
					this.sp_fumo.setSelection(1,true);
				}
				// techNumber is the side count saved by btn_sel_click, so subtracting 1 gives the
				// sp_face position; for example, 2 selects index 1.
				this.sp_face.setSelection(tmp.getTechNumber()-1, true);
				this.sp_fumo.setVisibility(View.VISIBLE);
				// For book, sp_face stays hidden because btn_sel_click always saves 2 sides for
				// it.
				if(!this.product.equals("book")){
					this.sp_face.setVisibility(View.VISIBLE);
				}
			}else{
				if(tmp.getTechName().indexOf("烫")>-1){//烫金
					CheckBox cb_sel=(CheckBox)this.ly_tjty.findViewById(R.id.cb_sel);
					cb_sel.setChecked(true);					
					// The saved length and width are written back as text, so confirming again
					// re-parses the same size.
					this.et_tjtylong.setText(String.valueOf(tmp.getLength()));
					this.et_tjtywidth.setText(String.valueOf(tmp.getWidth()));
					this.ly_tjtyext.setVisibility(View.VISIBLE);
					
				}else{
					if(tmp.getTechName().indexOf("纹")>-1){//压纹
						CheckBox cb_sel=(CheckBox)this.ly_yawen.findViewById(R.id.cb_sel);
						cb_sel.setChecked(true);	
					}else{
						if(tmp.getTechName().indexOf("V")>-1){//UV
							CheckBox cb_sel=(CheckBox)this.ly_uv.findViewById(R.id.cb_sel);
							cb_sel.setChecked(true);	
						}else{
							if(tmp.getTechName().indexOf("凸")>-1){//凹凸
								CheckBox cb_sel=(CheckBox)this.ly_aotu.findViewById(R.id.cb_sel);
								cb_sel.setChecked(true);	
								this.et_atlong.setText(String.valueOf(tmp.getLength()));
								this.et_atwidth.setText(String.valueOf(tmp.getWidth()));
								this.ly_aotuext.setVisibility(View.VISIBLE);								
							}else{
								if(tmp.getTechName().indexOf("页")>-1){//折页
									CheckBox cb_sel=(CheckBox)this.ly_zheye.findViewById(R.id.cb_sel);
									cb_sel.setChecked(true);
									// index stays 0 when no trimmed entry equals the saved name;
									// if several matched, the last one would win.
									int index=0;
									for(int i=0;i<this.zheye_arr.length;i++){
										if(this.zheye_arr[i].trim().equals(tmp.getTechName())){
											index=i;
										}
									}
									
									this.sp_zheye.setSelection(index, true);
									this.sp_zheye.setVisibility(View.VISIBLE);
								}else{
									if(tmp.getTechName().indexOf("口")>-1){//名片插口
										CheckBox cb_sel=(CheckBox)this.ly_mpck.findViewById(R.id.cb_sel);
										cb_sel.setChecked(true);	
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * All seven option rows share ly_selafter_click, which tells them apart by view id.
	 */
	private void addListener() {	
		this.ly_fumo.setOnClickListener(ly_selafter_click);
		this.ly_zheye.setOnClickListener(ly_selafter_click);
		this.ly_yawen.setOnClickListener(ly_selafter_click);
		this.ly_uv.setOnClickListener(ly_selafter_click);
		this.ly_tjty.setOnClickListener(ly_selafter_click);
		this.ly_aotu.setOnClickListener(ly_selafter_click);
		this.ly_mpck.setOnClickListener(ly_selafter_click);
		this.ly_back.setOnClickListener(btn_back_click);
		this.btn_sel.setOnClickListener(btn_sel_click);
	}
	private View.OnClickListener btn_back_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			after="";
			afterStr="";
			Back();
		}
	};
	//选择覆膜,折页等
	private View.OnClickListener ly_selafter_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The checkbox is toggled first, so the branches below read the new state; the yawen,
			// uv and mpck rows get only this toggle.
			CheckBox cb_sel = (CheckBox)v.findViewById(R.id.cb_sel);
			cb_sel.setChecked(!cb_sel.isChecked());
			// Unticking film hides both spinners; ticking shows sp_face only for non-book
			// products.
			if (v.getId() == ly_fumo.getId()) {
				if(cb_sel.isChecked()){
					sp_fumo.setVisibility(View.VISIBLE);
					if(!product.equals("book")){
						sp_face.setVisibility(View.VISIBLE);
					}		
				}else{
					sp_fumo.setVisibility(View.GONE);
					sp_face.setVisibility(View.GONE);
				}
			}
			if (v.getId() == ly_zheye.getId()) {				
				if(cb_sel.isChecked()){
					sp_zheye.setVisibility(View.VISIBLE);
				}else{
					sp_zheye.setVisibility(View.GONE);
				}				
			}
			if (v.getId() == ly_tjty.getId()) {			
				if(cb_sel.isChecked()){
					ly_tjtyext.setVisibility(View.VISIBLE);
				}else{
					ly_tjtyext.setVisibility(View.GONE);
				}				
			}
			if (v.getId() == ly_aotu.getId()) {			
				if(cb_sel.isChecked()){
					ly_aotuext.setVisibility(View.VISIBLE);
				}else{
					ly_aotuext.setVisibility(View.GONE);
				}				
			}
		}
	};
	//确认选择
	private View.OnClickListener btn_sel_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Builds a fresh list on every confirm, so anything in afterlist that is no longer
			// ticked is dropped. Entries are added in the order film, fold, yawen, mpck, UV, tjty,
			// aotu.
			List<Technics> afterselect=new ArrayList<Technics>();
			StringBuilder sb=new StringBuilder();
			//覆膜
			CheckBox cb_sel =(CheckBox)ly_fumo.findViewById(R.id.cb_sel);
			if(cb_sel.isChecked()){
				Technics tmp=new Technics();
				tmp.setTechName(fumo_arr[fumo_index]);
				// For book, the film count is fixed at 2 whatever sp_face shows; other products
				// store face_index+1. For example, face_index 1 with fumo_index 0 gives techNumber
				// 2 and summary " 双面光膜".
				if(product.equals("book")){
					tmp.setTechNumber(2);	
				}else{
					tmp.setTechNumber(face_index+1);
				}
				afterselect.add(tmp);
				
				if(product.equals("book")){
					sb.append(" "+tmp.getTechName());
				}else{					
					sb.append(" "+face_arr[face_index]+tmp.getTechName());
				}
				
			}
			//折页
			CheckBox cb_sel1 =(CheckBox)ly_zheye.findViewById(R.id.cb_sel);
			if(cb_sel1.isChecked()){
				Technics tmp=new Technics();	
				tmp.setIsZheYe(true);
				// The fold name is the spinner item's text exactly as shown, spaces included.
				tmp.setTechName(sp_zheye.getItemAtPosition(sp_zheye.getSelectedItemPosition()).toString());
				afterselect.add(tmp);
				sb.append(" "+tmp.getTechName());
				
			}
			//压纹
			CheckBox cb_sel2 =(CheckBox)ly_yawen.findViewById(R.id.cb_sel);
			if(cb_sel2.isChecked()){
				Technics tmp=new Technics();	
				tmp.setTechName("压纹");
				afterselect.add(tmp);
				sb.append(" "+tmp.getTechName());
			}
			//名片插口
			CheckBox cb_sel3 =(CheckBox)ly_mpck.findViewById(R.id.cb_sel);
			if(cb_sel3.isChecked()){
				Technics tmp=new Technics();	
				tmp.setTechName("名片插口");
				afterselect.add(tmp);
				sb.append(" "+tmp.getTechName());
			}
			//UV
			CheckBox cb_sel4 =(CheckBox)ly_uv.findViewById(R.id.cb_sel);
			if(cb_sel4.isChecked()){
				Technics tmp=new Technics();	
				tmp.setTechName("局部UV");
				afterselect.add(tmp);
				sb.append(" "+tmp.getTechName());
			}
			//烫金
			CheckBox cb_sel5 =(CheckBox)ly_tjty.findViewById(R.id.cb_sel);
			if(cb_sel5.isChecked()){
				String tmpl=et_tjtylong.getText().toString();
				String tmpw=et_tjtywidth.getText().toString();
				// An empty length or width shows a tip and returns before Back, so the screen
				// stays open and the list built so far is discarded.
				if(tmpl==null||tmpw==null||tmpl.length()<1||tmpw.length()<1){
					ActivityTools.Showtips(AfterActivity.this, "请输入烫金/烫银面积");
					return;
				}
				tmplong=Integer.parseInt(tmpl);
				tmpwidth=Integer.parseInt(tmpw);
				Technics tmp=new Technics();
				tmp.setLength(tmplong);
				tmp.setWidth(tmpwidth);
				// Area is length times width; for example, 30 and 20 give 600, and the summary
				// gains " 烫金 30*20mm".
				tmp.setTechArea(tmplong*tmpwidth);
				tmp.setTechName("烫金");
				afterselect.add(tmp);
				sb.append(" "+tmp.getTechName()+" "+tmp.getLength()+"*"+tmp.getWidth()+"mm");
			}
			//凹凸
			CheckBox cb_sel6 =(CheckBox)ly_aotu.findViewById(R.id.cb_sel);
			if(cb_sel6.isChecked()){	
				String tmpl=et_atlong.getText().toString();
				String tmpw=et_atwidth.getText().toString();
				if(tmpl==null||tmpw==null||tmpl.length()<1||tmpw.length()<1){
					ActivityTools.Showtips(AfterActivity.this, "请输入凹凸面积");
					return;
				}
				tmplong=Integer.parseInt(tmpl);
				tmpwidth=Integer.parseInt(tmpw);
				Technics tmp=new Technics();
				tmp.setLength(tmplong);
				tmp.setWidth(tmpwidth);
				tmp.setTechArea(tmplong*tmpwidth);
				tmp.setTechName("凹凸");
				afterselect.add(tmp);
				// Unlike the tjty summary, no space separates name and size here, e.g. "
				// 凹凸30*20mm".
				sb.append(" "+tmp.getTechName()+tmp.getLength()+"*"+tmp.getWidth()+"mm");
			}
			AfterActivity.this.after="";
			// If serialization throws, after stays empty while afterStr still carries the summary.
			try {
				AfterActivity.this.after=SerializeTools.SerializeToString(afterselect);
			} catch (IOException e) {
				AfterActivity.this.after="";
			}
			AfterActivity.this.afterStr=sb.toString();
			
			Back();
		}
	};
	/**
	 * Adapters are built from the arrays as Setting left them; each spinner's listener copies the
	 * picked position into fumo_index or face_index.
	 */
	private void BindData() {
		SimpleSpinnerAdapter adapter_zheye = new SimpleSpinnerAdapter(this,
				zheye_arr);		
		this.sp_zheye.setAdapter(adapter_zheye);
		
		SimpleSpinnerAdapter adapter_fumo = new SimpleSpinnerAdapter(this,
				fumo_arr);		
		this.sp_fumo.setAdapter(adapter_fumo);
		// Puts the spinner on the stored index, which is 0 on a fresh screen, before Init may move
		// it.
		this.sp_fumo.setSelection(this.fumo_index,true);	
		this.sp_fumo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				fumo_index=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		SimpleSpinnerAdapter adapter_face = new SimpleSpinnerAdapter(this,
				face_arr);		
		this.sp_face.setAdapter(adapter_face);
		this.sp_face.setSelection(this.face_index,true);	
		this.sp_face.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				face_index=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * Always finishes with RESULT_OK; a cancel is signalled only by empty "after" and "afterStr"
	 * strings.
	 */
	void Back(){
		Intent nextintent = new Intent(this, PrintActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("after", this.after);
		bundle.putString("afterStr", this.afterStr);
		nextintent.putExtras(bundle);
		this.setResult(RESULT_OK, nextintent);
		finish();
	}
}
