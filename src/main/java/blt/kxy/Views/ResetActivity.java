/*
 * Runs a password-reset screen where the user enters a mobile number, asks for an SMS code, then
 * submits a new password twice along with that code. Each of the two buttons starts a worker
 * thread that calls the web service and posts a result code to a Handler, which updates the views
 * on the main thread. The tip text travels from worker to handler through the shared msg_note
 * field. A successful code request starts a 15-second countdown that a Timer drives through
 * handler_timer, and the top bar links to the other screens.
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

import java.util.Timer;
import java.util.TimerTask;

public class ResetActivity extends Activity {
	Button btn_reset, btn_sendcode;
	EditText et_mobile, et_password, et_repassword, et_code;
	LinearLayout ly_barhome, ly_barback, ly_bartel;
	TextView tv_bartitle, tv_reg, tv_login;

	KXYApp app;
	Thread thread_senddata, thread_data;
	ProgressDialog loading;
	/**
	 * Each worker sets this before posting its message, so the handler that runs next shows the
	 * text for that outcome.
	 */
	String msg_note = "";
	/**
	 * Reset to 15 on every send click and decremented on the Timer's thread, which passes the new
	 * value to handler_timer as msg.what.
	 */
	int mCount;
	Timer mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repwd);

		app = (KXYApp) getApplication();
		findView();
		addListener();

		tv_bartitle.setText("忘记密码");
		ly_bartel.setVisibility(LinearLayout.VISIBLE);
		ly_barhome.setVisibility(LinearLayout.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hands this activity to ActivityTools on every resume, not only when it is first created.
		ActivityTools.AddActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// a dialog still up when the screen goes would outlive it
		if (loading != null) loading.dismiss();
	}

	private void findView() {
		btn_reset = (Button) findViewById(R.id.btn_reset);
		btn_sendcode = (Button) findViewById(R.id.btn_sendcode);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.et_password);
		et_repassword = (EditText) findViewById(R.id.et_repassword);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_reg = (TextView) findViewById(R.id.tv_reg);
		tv_login = (TextView) findViewById(R.id.tv_login);

		RelativeLayout ly_bg = (RelativeLayout) findViewById(R.id.topbar);
		ly_barback = (LinearLayout) ly_bg.findViewById(R.id.ly_barback);
		ly_bartel = (LinearLayout) ly_bg.findViewById(R.id.ly_bartel);
		ly_barhome = (LinearLayout) ly_bg.findViewById(R.id.ly_barhome);
		tv_bartitle = (TextView) ly_bg.findViewById(R.id.tv_bartitle);
	}

	private void addListener() {
		tv_reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ResetActivity.this,
						RegLoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("action", "reg");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		tv_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ResetActivity.this,
						RegLoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("action", "login");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		ly_barhome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ResetActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
		});
		ly_bartel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number from the string resource
				// filled in; the user still has to place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:"
								+ getResources().getString(R.string.str_tel)));
				startActivity(intent);
			}
		});
		ly_barback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btn_reset.setOnClickListener(btn_reset_click);
		btn_sendcode.setOnClickListener(btn_sendcode_click);
	}

	private View.OnClickListener btn_reset_click = new View.OnClickListener() {
		public void onClick(View v) {
			// The dialog is shown before the worker starts, so loading is already set when
			// handler_data dismisses it; cancelable is false, so it stays up until a reply is
			// handled.
			loading = ProgressDialog.show(ResetActivity.this, "密码重置中",
					null, true, false);
			thread_data = new Thread(runnable_data);
			thread_data.start();
		}
	};

	private View.OnClickListener btn_sendcode_click = new View.OnClickListener() {
		public void onClick(View v) {
			// Disabled before the request so a repeat tap cannot start a second send;
			// handler_senddata re-enables it on failure, and on success the countdown does so when
			// it reaches zero.
			btn_sendcode.setEnabled(false);
			mCount = 15;
			thread_senddata = new Thread(runnable_senddata);
			thread_senddata.start();
		}
	};

	// 发短信
	Runnable runnable_senddata = new Runnable() {
		public void run() {
			String u = et_mobile.getText().toString();
			msg_note = "";
			// An empty number skips the service call and falls through to the failure message.
			if (u.length() > 0) {
				WebServiceHelper ws = new WebServiceHelper("SendPasswordCode",
						"https://service.example/VipUser.asmx");
				ws.addParam("mobile", u);
				ws.GetResponse();
				Object result = ws.getResult();
				if (ws.getHaserr()) {
					msg_note = "服务访问错误，请检查网络连接";
				} else if (result != null) {
					JsonTools jt = new JsonTools(result.toString());
					msg_note = jt.GetValue("msbox");
					// Only msg "0" starts the countdown and posts what 0, which keeps the button
					// disabled; every other path falls through to what 1.
					if (jt.GetValue("msg").equals("0")) {
						mTimer = new Timer();
						// The first tick comes after one second and then one comes every second:
						// 15 becomes 14 first, so the button reads 14 down to 1, and the fifteenth
						// tick sends 0, which restores the button.
						mTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								mCount--;
								handler_timer.sendEmptyMessage(mCount);
							}
						}, 1000, 1000);
						handler_senddata.obtainMessage(0, null).sendToTarget();
						return;
					}
				} else {
					msg_note = "服务返回数据格式错误";
				}
			} else {
				msg_note = "手机号不能为空";
			}
			handler_senddata.obtainMessage(1, null).sendToTarget();
		}
	};
	private Handler handler_senddata = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 re-enables the button; on what 0 handler_timer owns it until the count
			// ends.
			switch (msg.what) {
			case 1:
				btn_sendcode.setEnabled(true);
				break;
			}
			ActivityTools
					.Showtips(getApplicationContext(), msg_note, 5000);
			thread_senddata = null;
		}
	};
	private Handler handler_timer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				btn_sendcode.setText("获取短信验证码");
				btn_sendcode.setEnabled(true);
				// Cancelling stops further ticks, so the count stops at 0 here.
				mTimer.cancel();
				mTimer = null;
				break;
			default:
				btn_sendcode.setText("还剩" + msg.what + "秒");
				break;
			}
		}
	};

	// 完成
	Runnable runnable_data = new Runnable() {
		public void run() {
			String u = et_mobile.getText().toString();
			String p = et_password.getText().toString();
			String rp = et_repassword.getText().toString();
			String c = et_code.getText().toString();
			// The password needs at least six characters (length > 5), so "12345" fails; the
			// repeat is only checked for being non-empty here, and the match is tested next.
			if (u.length() > 0 && p.length() > 5 && rp.length() > 0
					&& c.length() > 0) {
				if (p.equals(rp)) {
					WebServiceHelper ws = new WebServiceHelper("GetPassword",
							"https://service.example/VipUser.asmx");
					ws.addParam("mobile", u);
					ws.addParam("code", c);
					ws.addParam("password", p);
					ws.GetResponse();
					Object result = ws.getResult();
					if (ws.getHaserr()) {
						msg_note = "服务访问错误，请检查网络连接";
					} else if (result != null) {
						JsonTools jt = new JsonTools(result.toString());
						msg_note = jt.GetValue("msbox");
						// On success the msbox text is not shown, because handler_data uses its
						// own fixed message; on failure it becomes the tip.
						if ("0".equals(jt.GetValue("msg"))) {
							handler_data.obtainMessage(0, null).sendToTarget();
							return;
						}
					} else {
						msg_note = "服务返回数据格式错误";
					}
				} else {
					msg_note = "两次输入的密码不一致";
				}
			} else {
				msg_note = "请填写正确格式的信息";
			}
			handler_data.obtainMessage(1, null).sendToTarget();
		}
	};
	private Handler handler_data = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, for every outcome, so the dialog never stays over the result tip.
			loading.dismiss();
			switch (msg.what) {
			case 0:
				ActivityTools.Showtips(getApplicationContext(), "密码修改成功",
						5000);
				// Disabling reset after a success blocks another submit before the login screen
				// opens.
				btn_reset.setEnabled(false);
				Intent nextintent = new Intent(ResetActivity.this,
						RegLoginActivity.class);
				// Unlike tv_login, this intent carries no "action" extra.
				startActivity(nextintent);
				break;
			default:
				ActivityTools.Showtips(getApplicationContext(), msg_note,
						5000);
				break;
			}
			thread_data = null;
		}
	};
}
