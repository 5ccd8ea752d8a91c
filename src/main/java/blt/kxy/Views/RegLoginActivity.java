/*
 * Runs a two-tab login and registration screen. Each button shows a progress dialog the user
 * cannot cancel, starts a worker thread for the request, and has that thread post a Message to a
 * Handler, which updates the views on the main thread. Registration first requests an SMS code; a
 * Timer then counts down through handler_timer before the send button works again. Login calls
 * KXYApp.CHKLogin, stores the credentials on success, and fetches the user's grade before opening
 * MainActivity. Workers pass text to their handlers through the shared msg_note field and keep the
 * running thread in thread_data.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import blt.kxy.App.KXYApp;
import blt.kxy.R;
import blt.kxy.Services.WebServiceHelper;
import blt.kxy.Tools.ActivityTools;
import blt.kxy.Tools.JsonTools;

import java.util.Timer;
import java.util.TimerTask;

public class RegLoginActivity extends Activity {


    Button btn_login,btn_reg,btn_reg_sendcode;
    LinearLayout ly_barback,ly_bartel,ly_barhome;
    TabHost tabHost;
    TextView tv_bartitle,tv_resetpwd;
    KXYApp app;
    ProgressDialog loading;
    EditText et_login_username,et_login_password,
            et_reg_mobile,et_reg_password,et_reg_repassword,et_reg_code;

    //手机验证码timer
    Timer mTimer;
    /**
     * Seconds left on the SMS-code countdown. The send click sets it to 15, each timer tick lowers
     * it by one, and 0 ends the countdown.
     */
    int mCount = 0;
    /**
     * Tip text a worker thread writes before it posts its message; the receiving handler then
     * shows it.
     */
    String msg_note = "";
    /**
     * Most recently started worker thread. Each click replaces it, and the handlers set it back to
     * null when they finish.
     */
    Thread thread_data;
    /**
     * Screen width in pixels, replaced in onCreate; 320 is the reference width that tab heights
     * are scaled against.
     */
    int d_width = 320;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reglogin);

        app = (KXYApp) this.getApplication();

        //获取屏幕宽度
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        d_width=dm.widthPixels;

        // findView must run before addListener and the prefill below, since both use the fields it
        // assigns.
        findView();
        addListener();
        // Prefills the login form from values the login handler saved. The password is present
        // only if a successful login stored one.
        et_login_username.setText(app.GetConfigData("username"));
        et_login_password.setText(app.GetConfigData("password"));
        tv_bartitle.setText("登录/注册");
        ly_bartel.setVisibility(View.VISIBLE);
        ly_barhome.setVisibility(View.VISIBLE);

        // get the tabhost, call setup member function
        tabHost = (TabHost) findViewById(R.id.tabhost);
        // setup() is required before adding tabs when the TabHost is found by id rather than
        // hosted by a TabActivity.
        tabHost.setup();
        // general two tab
        TabHost.TabSpec tabSpec01 = tabHost.newTabSpec("tab1");
        // the tab name
        tabSpec01.setIndicator("登录");
        // tab content
        tabSpec01.setContent(R.id.tab1);

        TabHost.TabSpec tabSpec02 = tabHost.newTabSpec("tab2");
        tabSpec02.setIndicator("注册");
        tabSpec02.setContent(R.id.tab2);

        tabHost.addTab(tabSpec01);
        tabHost.addTab(tabSpec02);

        //设定tabhost默认启动的tab
        tabHost.setCurrentTab(0);
        //获取传递值
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A caller can open the register tab directly by passing the extra action set to reg;
        // otherwise the login tab stays current.
        if(bundle!=null){
            String stype = bundle.getString("action");
            if(stype.equals("reg")){
                tabHost.setCurrentTab(1);
            }
        }
        // Styles the tabs once for the starting selection; the listener below repeats this on
        // every switch, because the colors depend on which tab is current.
        updateTabBackground(tabHost);
        // 给tabHost设置一个tab选择监听器，来更改tab切换时的背景
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                updateTabBackground(tabHost);
            }
        });

    }


    /**
     * 改变tab背景,Tab选中时的背景和未选中时的背景不一样
     *
     * @param tabHost
     */
    private void updateTabBackground(TabHost tabHost) {

        // Restyles every indicator, not just the new one, so the tab that lost selection goes back
        // to the grey look.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

        /* 获得第i个标签页Indicator对应的View */
            View tabview = tabHost.getTabWidget().getChildAt(i);
        /* 根据id找到第i个Indicator对应的TextView*/
            TextView tv = (TextView) tabview.findViewById(android.R.id.title);
            tv.setTextSize(20);
            RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)tv.getLayoutParams();
            // Passing 0 removes the bottom-alignment rule so the centering rule alone places the
            // title. The cast holds only while the title's parent is a RelativeLayout.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
            params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            // Height scales at 40 px per 320 px of width. For example, a 1080 px screen gives
            // 1080*40/320 = 135 px; integer math truncates any remainder.
            tabview.getLayoutParams().height =  d_width*40/320;

            if (tabHost.getCurrentTab() == i) {/* 选中 */

                tabview.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tv.setTextColor(Color.parseColor("#0A5EB3"));

            } else { /* 不选中 */
                tabview.setBackgroundColor(Color.parseColor("#DFDFDF"));
                tv.setTextColor(Color.parseColor("#B4B4B4"));
            }
        }
    }

    /* (non-Javadoc)
    * @see android.app.Activity#onResume()
    */
    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity with ActivityTools each time it returns to the foreground.
        ActivityTools.AddActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a dialog still up when the screen goes would outlive it
        if (loading != null) loading.dismiss();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    private void findView(){

        // The top-bar views are searched only inside the topbar layout, not the whole screen.
        RelativeLayout ly_bg =(RelativeLayout) findViewById(R.id.topbar);
        ly_barback=(LinearLayout)ly_bg.findViewById(R.id.ly_barback);
        ly_bartel=(LinearLayout)ly_bg.findViewById(R.id.ly_bartel);
        ly_barhome=(LinearLayout)ly_bg.findViewById(R.id.ly_barhome);
        tv_bartitle=(TextView)ly_bg.findViewById(R.id.tv_bartitle);

        //login
        tv_resetpwd=(TextView)findViewById(R.id.tv_resetpwd);
        btn_login=(Button)findViewById(R.id.btn_login);
        et_login_username=(EditText)findViewById(R.id.et_login_username);
        et_login_password=(EditText)findViewById(R.id.et_login_password);
        //reg
        et_reg_mobile=(EditText)findViewById(R.id.et_reg_mobile);
        et_reg_password=(EditText)findViewById(R.id.et_reg_password);
        et_reg_repassword=(EditText)findViewById(R.id.et_reg_repassword);
        et_reg_code=(EditText)findViewById(R.id.et_reg_code);

        btn_reg=(Button)findViewById(R.id.btn_reg);
        btn_reg_sendcode=(Button)findViewById(R.id.btn_reg_sendcode);
    }

    private void addListener() {
        ly_barhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity without finishing this screen, so Back returns here.
                Intent intent = new Intent(RegLoginActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        ly_bartel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the str_tel number filled in; the user
                // still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getResources().getString(R.string.str_tel)));
                //启动
                startActivity(intent);
            }
        });
        ly_barback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_login.setOnClickListener(btn_login_click);
        btn_reg.setOnClickListener(btn_reg_click);
        btn_reg_sendcode.setOnClickListener(btn_reg_sendcode_click);

        tv_resetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegLoginActivity.this, ResetActivity.class);
                startActivity(intent);
            }
        });
    }

    //region 登录处理
    private View.OnClickListener btn_login_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is indeterminate and not cancelable, so it blocks repeat clicks until a
            // handler dismisses it.
            loading = ProgressDialog.show(RegLoginActivity.this, "用户登录中", null, true, false);
            thread_data = new Thread(login_runnable_data);
            thread_data.start();
        }
    };

    private View.OnClickListener btn_reg_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loading = ProgressDialog.show(RegLoginActivity.this, "用户注册中", null, true, false);
            thread_data = new Thread(reg_runnable_data);
            thread_data.start();
        }
    };

    private View.OnClickListener btn_reg_sendcode_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loading = ProgressDialog.show(RegLoginActivity.this, "", null, true, false);
            // The button stays disabled through the request. It is enabled again by
            // sendcode_handler_data on failure, or by handler_timer when the countdown ends.
            btn_reg_sendcode.setEnabled(false);
            // The countdown start is set here on the UI thread, before the worker can start the
            // timer.
            mCount = 15;
            thread_data = new Thread(sendcode_runnable_data);
            thread_data.start();
        }
    };

    Runnable sendcode_runnable_data =new Runnable(){
        @Override
        public void run() {
            String u = et_reg_mobile.getText().toString();

            msg_note = "";
            // An empty number skips the request and reports through the failure message at the
            // end.
            if(u.length()>0) {
                WebServiceHelper ws =new WebServiceHelper("SendRegisterCode","https://os.service.example/VipUser.asmx");
                ws.addParam("mobile",u);

                ws.GetResponse();
                Object result = ws.getResult();
                // A transport error and a null result are reported apart: the first means the call
                // failed, the second that nothing came back to parse.
                if(ws.getHaserr()){
                    msg_note = "服务访问错误，请检查网络连接";
                }else{
                    if(result!= null){
                        JsonTools jt = new JsonTools(result.toString());
                        // msbox holds the server's text for the user and is shown whether or not
                        // msg reports success with 0.
                        msg_note = jt.GetValue("msbox");
                        if(jt.GetValue("msg").equals("0")) {
                            //启动定时器
                            mTimer = new Timer();
                            // After a one-second delay, the timer thread lowers mCount once a
                            // second and hands each value to handler_timer. Starting from 15, the
                            // button shows 14, 13 and so on, and the fifteenth tick sends 0, which
                            // ends the countdown.
                            mTimer.schedule(new TimerTask(){
                                @Override
                                public void run(){
                                    mCount--;
                                    handler_timer.sendEmptyMessage(mCount);
                                }
                            }, 1000, 1000);

                            // Returning right after the success post keeps the failure message at
                            // the end from also being sent.
                            sendcode_handler_data.obtainMessage(0,null).sendToTarget();
                            return;
                        }
                    }
                    else{
                        //服务端数据有问题
                        msg_note = "服务返回数据格式错误";
                    }
                }
            }else{
                msg_note = "手机号不能为空";
            }

            // Reached on an empty number, a service error, a null result or a non-zero msg.
            sendcode_handler_data.obtainMessage(1, null).sendToTarget();
        }
    };

    // 定义Handler对象
    private Handler sendcode_handler_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 关闭ProgressDialog
            loading.dismiss();
            switch (msg.what){
                case 0:
                    // On success the button stays disabled, because the countdown now controls it.
                    break;
                case 1:
                    btn_reg_sendcode.setEnabled(true);
                    break;
            }

            // Shown for both outcomes, so on success the user sees the server's msbox text.
            ActivityTools.Showtips(getApplicationContext(),msg_note,5000);

            //线程处理完毕后，避免内存泄露，赋值为空
            thread_data = null;
        }
    };

    private Handler handler_timer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    btn_reg_sendcode.setText("获取短信验证码");
                    btn_reg_sendcode.setEnabled(true);
                    // Cancelling stops further ticks, so mCount does not go below zero; clearing
                    // the field lets a later send create a fresh Timer.
                    mTimer.cancel();
                    mTimer=null;
                    break;
                default:
                    btn_reg_sendcode.setText("还剩" + msg.what + "秒");
                    break;
            }
        }
    };

    Runnable reg_runnable_data =new Runnable(){
        @Override
        public void run() {
            String u = et_reg_mobile.getText().toString();
            String p = et_reg_password.getText().toString();
            String rp = et_reg_repassword.getText().toString();
            String c = et_reg_code.getText().toString();
            // Requires a non-empty mobile number, repeated password and code, plus a password of
            // at least six characters. A five-letter password fails here with the format message,
            // before the match check runs.
            if(u.length()>0 && p.length()>5 && rp.length()>0 && c.length()>0) {
                if(p.equals(rp)) {
                    WebServiceHelper ws =new WebServiceHelper("Register","https://os.service.example/VipUser.asmx");
                    ws.addParam("mobile",u);
                    ws.addParam("code",c);
                    ws.addParam("password",p);

                    ws.GetResponse();
                    Object result = ws.getResult();
                    if(ws.getHaserr()){
                        msg_note = "服务访问错误，请检查网络连接";
                    }else{
                        if(result!= null){
                            JsonTools jt = new JsonTools(result.toString());
                            msg_note = jt.GetValue("msbox");
                            if("0".equals(jt.GetValue("msg"))) {
                                reg_handler_data.obtainMessage(0,null).sendToTarget();
                                return;
                            }
                        }
                        else{
                            //服务端数据有问题
                            msg_note = "服务返回数据格式错误";
                        }
                    }
                }else{
                    msg_note = "两次输入的密码不一致";

                }
            }else{
                msg_note = "请填写正确格式的信息";
            }

            // Reached on invalid input, mismatched passwords, a service error, a null result or a
            // non-zero msg.
            reg_handler_data.obtainMessage(1,null).sendToTarget();
        }
    };

    // 定义Handler对象
    private Handler reg_handler_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 关闭ProgressDialog
            loading.dismiss();
            switch (msg.what){
                case 0:
                    ActivityTools.Showtips(getApplicationContext(),"注册成功",5000);
                    // On success the register button stays disabled and the login tab opens, so
                    // the new account is used through the login flow.
                    btn_reg.setEnabled(false);
                    tabHost.setCurrentTab(0);
                    break;
                default:
                    ActivityTools.Showtips(getApplicationContext(),msg_note,5000);
                    break;
            }

            //线程处理完毕后，避免内存泄露，赋值为空
            thread_data = null;
        }
    };


    Runnable login_runnable_data =new Runnable(){
        @Override
        public void run() {
            // CHKLogin runs on this worker thread; its outcome is read later on the UI thread
            // through app.getCode() and app.getMsg().
            app.CHKLogin(et_login_username.getText().toString(),et_login_password.getText().toString());
            login_handler_data.obtainMessage(0,null).sendToTarget();
        }
    };
    // 定义Handler对象
    private Handler login_handler_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    //登录用户信息
                    app.SaveConfigData("username",et_login_username.getText().toString());
                    if(app.getCode().equals("0")){
                        //保存密码，下次记住密码自动登录
                        if(et_login_password.getText().length()>0){
                            app.SaveConfigData("password",et_login_password.getText().toString());
                            app.SaveConfigData("savepassword","1");
                        }

                        // The progress dialog stays up while this second request fetches account
                        // details; handler_data dismisses it.
                        thread_data = new Thread(runnable_data);
                        thread_data.start();
                        // break skips the default branch, so thread_data keeps pointing at the
                        // running second thread.
                        break;
                    }else{
                        loading.dismiss();
                        ActivityTools.Showtips(getApplicationContext(),app.getMsg(),10000);
                    }
                // With a non-zero code the case above falls through into this branch, which clears
                // thread_data after the error tip.
                default:
                    //线程处理完毕后，避免内存泄露，赋值为空
                    thread_data = null;
                    break;
            }
        }
    };

    //login 2
    Runnable runnable_data =new Runnable(){
        @Override
        public void run() {
            //获取帐户信息
            WebServiceHelper ws =new WebServiceHelper("GetUserIndex","https://os.service.example/VipUser.asmx");
            // The user id set by the login is sent as the key parameter, together with the
            // username.
            ws.addParam("key",app.getUserid());
            ws.addParam("username",app.getUsername());

            ws.GetResponse();
            Object result = ws.getResult();
            // The grade is stored only when the call returns a result without error; otherwise it
            // is left unchanged and navigation still goes ahead.
            if(!ws.getHaserr() && result!= null){
                JsonTools jt = new JsonTools(result.toString());

                //保存等级信息
                app.setGradename(jt.GetValue("grade"));
            }

            // 执行完毕后给handler发送一个空消息
            handler_data.obtainMessage(0,null).sendToTarget();
        }
    };

    // 定义Handler对象
    private Handler handler_data = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 关闭ProgressDialog
            loading.dismiss();

            // MainActivity opens whether or not the grade lookup succeeded, and this activity is
            // not finished.
            Intent nextintent = new Intent(RegLoginActivity.this, MainActivity.class);
            startActivity(nextintent);
            thread_data = null;
        }
    };

    //endregion
}
