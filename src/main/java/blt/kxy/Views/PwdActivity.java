/*
 * Lets a signed-in user change their password. The button shows a progress dialog and starts a
 * worker thread. The worker checks the new password locally and, if it passes, calls the
 * SetPassword SOAP method with the user's key, name, old password and new password. Every outcome
 * is written to msg_note and posted as message 0. On the main thread, the handler dismisses the
 * dialog and shows that note as a tip, so msg_note is the state shared between the two threads.
 */
package blt.kxy.Views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blt.kxy.App.KXYApp;
import blt.kxy.R;
import blt.kxy.Services.WebServiceHelper;
import blt.kxy.Tools.ActivityTools;
import blt.kxy.Tools.JsonTools;

public class PwdActivity extends Activity {
	KXYApp app;
	Button btn_editpwd;
	EditText et_oldpwd, et_newpwd, et_renewpwd;
	LinearLayout ly_barhome, ly_bartel, ly_barback;
	TextView tv_bartitle;
	ProgressDialog loading;

	String msg_note = "";
	Thread thread_data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editpwd);
		app = (KXYApp) getApplication();
		findView();
		addListener();
		tv_bartitle.setText("我的密码");
		ly_bartel.setVisibility(LinearLayout.VISIBLE);
		ly_barhome.setVisibility(LinearLayout.VISIBLE);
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
		if (loading != null) loading.dismiss();
	}

	private void findView() {
		RelativeLayout ly_bg = (RelativeLayout) findViewById(R.id.topbar);
		ly_barback = (LinearLayout) ly_bg.findViewById(R.id.ly_barback);
		ly_bartel = (LinearLayout) ly_bg.findViewById(R.id.ly_bartel);
		ly_barhome = (LinearLayout) ly_bg.findViewById(R.id.ly_barhome);
		tv_bartitle = (TextView) ly_bg.findViewById(R.id.tv_bartitle);
		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_renewpwd = (EditText) findViewById(R.id.et_renewpwd);
		btn_editpwd = (Button) findViewById(R.id.btn_editpwd);
	}

	private void addListener() {
		btn_editpwd.setOnClickListener(btn_editpwd_click);
		ly_barhome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PwdActivity.this, MainActivity.class);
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

	private View.OnClickListener btn_editpwd_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new dialog is made on each click, so loading stays null until the first click,
			// which is why onDestroy checks for null.
			loading = ProgressDialog.show(PwdActivity.this, "数据提交中", null, true, false);
			thread_data = new Thread(save_runnable_data);
			thread_data.start();
		}
	};

	Runnable save_runnable_data = new Runnable() {
		@Override
		public void run() {
			String oldpwd = et_oldpwd.getText().toString();
			String newpwd = et_newpwd.getText().toString();
			// Only the new password is checked here: it needs at least six characters and must
			// equal the repeated entry. The old password is left for the service to judge.
			if (newpwd.length() < 6) {
				msg_note = "密码不能小于6位";
				// A failed check posts the same message as a service reply, so the dialog is
				// dismissed either way.
				save_handler_data.obtainMessage(0, null).sendToTarget();
			} else if (newpwd.equals(et_renewpwd.getText().toString()) == false) {
				msg_note = "两次输入密码不一致";
				save_handler_data.obtainMessage(0, null).sendToTarget();
			} else {
				WebServiceHelper ws = new WebServiceHelper("SetPassword", "https://service.example/VipUser.asmx");
				ws.addParam("key", app.getUserid());
				ws.addParam("username", app.getUsername());
				ws.addParam("pwd", oldpwd);
				ws.addParam("newpwd", newpwd);
				ws.GetResponse();
				Object result = ws.getResult();
				if (ws.getHaserr()) {
					msg_note = "服务访问错误，请检查网络连接";
				} else if (result != null) {
					Log.v("pwdresult", result.toString());
					JsonTools jt = new JsonTools(result.toString());
					// The reply is JSON text. A msg value of 1 means success; any other value
					// shows the text in msbox as given.
					if (jt.GetValue("msg").equals("1")) {
						msg_note = "修改成功";
					} else {
						msg_note = jt.GetValue("msbox");
					}
				} else {
					// A null result without the error flag is reported as a bad data format.
					msg_note = "服务返回数据格式错误";
				}
				save_handler_data.obtainMessage(0, null).sendToTarget();
			}
		}
	};

	private Handler save_handler_data = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Every path in save_runnable_data posts what 0, so this is where the dialog
				// created on click gets dismissed.
				loading.dismiss();
				ActivityTools.Showtips(PwdActivity.this.getApplicationContext(), msg_note, 10000);
				break;
			default:
				break;
			}
			thread_data = null;
		}
	};
}
