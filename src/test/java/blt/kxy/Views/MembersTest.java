/*
 * Drives the member screens against the stub shop. It covers logging in with remembered
 * credentials, login errors, and registration and password reset using SMS codes read back from
 * the stub server. It also covers the user centre page with its JavaScript bridge and logout, and
 * changing the password. Screens are reached by clicking and then launching the intent that the
 * previous screen started, as a user would.
 */
package blt.kxy.Views;

import static blt.kxy.AppRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import blt.kxy.App.KXYApp;
import blt.kxy.AppRule;
import blt.kxy.R;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {
	@Rule
	public AppRule app = new AppRule();

	static RegLoginActivity openLogin() {
		// Home is opened and allowed to finish loading first, because the login tile is clicked
		// there.
		MainActivity main = HomeTest.home();
		click(main, R.id.ly_login);
		return follow(main, RegLoginActivity.class);
	}

	static int tab(RegLoginActivity a) {
		// As the tests use it, tab 0 is the login form and tab 1 is the registration form.
		return ((TabHost) a.findViewById(R.id.tabhost)).getCurrentTab();
	}

	@Test
	public void logInSavesTheMemberAndReturnsHome() {
		RegLoginActivity login = openLogin();
		assertEquals(0, tab(login));
		type(login, R.id.et_login_username, "13800000001");
		type(login, R.id.et_login_password, "123456");
		click(login, R.id.btn_login);
		// Login finishes asynchronously, so the test waits until some activity has been started.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity home = follow(login, MainActivity.class);
		KXYApp kxy = (KXYApp) home.getApplication();
		// The app object now holds the member's id, name and grade from the stub.
		assertEquals("1", kxy.getUserid());
		assertEquals("13800000001", kxy.getUsername());
		assertEquals("金牌会员", kxy.getGradename());

		// A fresh login screen comes prefilled with the saved username and password.
		RegLoginActivity again = launch(RegLoginActivity.class);
		assertEquals("13800000001", ((TextView) again.findViewById(R.id.et_login_username)).getText().toString());
		assertEquals("123456", ((TextView) again.findViewById(R.id.et_login_password)).getText().toString());
	}

	@Test
	public void logInTellsWhatWentWrong() {
		RegLoginActivity login = openLogin();
		// Empty fields get their own tip before any check on the account.
		assertEquals("用户名密码不能为空", clickForTip(login, R.id.btn_login));
		type(login, R.id.et_login_username, "13800000001");
		type(login, R.id.et_login_password, "wrong1");
		assertEquals("用户名密码错误", clickForTip(login, R.id.btn_login));
		// A failed login leaves the user id at 0, the logged-out value.
		assertEquals("0", ((KXYApp) login.getApplication()).getUserid());
		// Pointing the service at a dead port turns the same click into a network error tip, and
		// no activity is started.
		System.setProperty("kxy.service", "http://127.0.0.1:1");
		assertEquals("服务访问错误，请检查网络连接", clickForTip(login, R.id.btn_login));
		assertNull(shadowOf(login).getNextStartedActivity());

		Intent reg = new Intent(login, RegLoginActivity.class).putExtra("action", "reg");
		// An action extra of reg opens the screen on the registration tab.
		assertEquals(1, tab(launch(RegLoginActivity.class, reg)));
	}

	@Test
	public void registerWithTheSmsCode() {
		RegLoginActivity login = openLogin();
		// a tab click sets the current tab; Robolectric's TabHost draws no tab indicators to click
		((TabHost) login.findViewById(R.id.tabhost)).setCurrentTab(1);
		assertEquals(1, tab(login));
		Button send = (Button) login.findViewById(R.id.btn_reg_sendcode);
		// With no mobile number, the send button stays enabled.
		assertEquals("手机号不能为空", clickForTip(login, R.id.btn_reg_sendcode));
		assertTrue(send.isEnabled());

		type(login, R.id.et_reg_mobile, "13900000009");
		assertEquals("验证码已发送，请查收短信", clickForTip(login, R.id.btn_reg_sendcode));
		// A sent code disables the button, which then counts down in its text; the test waits for
		// the 14-seconds-left label.
		assertFalse(send.isEnabled());
		waitFor(() -> send.getText().toString().equals("还剩14秒"));
		// The code is read back from the stub server for that number.
		String code = app.shop.lastCode("13900000009");

		// A five-character password fails the format check, while the six-character one passes
		// later.
		type(login, R.id.et_reg_password, "abc12");
		type(login, R.id.et_reg_repassword, "abc12");
		type(login, R.id.et_reg_code, code);
		assertEquals("请填写正确格式的信息", clickForTip(login, R.id.btn_reg));
		type(login, R.id.et_reg_password, "abc123");
		type(login, R.id.et_reg_repassword, "abc124");
		assertEquals("两次输入的密码不一致", clickForTip(login, R.id.btn_reg));
		type(login, R.id.et_reg_repassword, "abc123");
		// A code with an extra leading character is rejected.
		type(login, R.id.et_reg_code, "x" + code);
		assertEquals("验证码错误", clickForTip(login, R.id.btn_reg));
		type(login, R.id.et_reg_code, code);
		assertEquals("注册成功", clickForTip(login, R.id.btn_reg));
		// A successful registration returns the screen to the login tab.
		assertEquals(0, tab(login));

		KXYApp kxy = (KXYApp) login.getApplication();
		kxy.CHKLogin("13900000009", "abc123");
		// The new account can now log in, which the test reads as code 0.
		assertEquals("0", kxy.getCode());
		type(login, R.id.et_reg_mobile, "13800000001");
		// Requesting a code for a number that is already registered is refused.
		assertEquals("该手机号已注册", clickForTip(login, R.id.btn_reg_sendcode));
	}

	@Test
	public void resetAForgottenPassword() {
		RegLoginActivity login = openLogin();
		click(login, R.id.tv_resetpwd);
		ResetActivity reset = follow(login, ResetActivity.class);
		assertEquals("手机号不能为空", clickForTip(reset, R.id.btn_sendcode));
		type(reset, R.id.et_mobile, "13900000000");
		// Reset mirrors registration: an unknown number is refused, and a registered one gets a
		// code.
		assertEquals("该手机号未注册", clickForTip(reset, R.id.btn_sendcode));
		type(reset, R.id.et_mobile, "13800000002");
		assertEquals("验证码已发送，请查收短信", clickForTip(reset, R.id.btn_sendcode));
		assertFalse(reset.findViewById(R.id.btn_sendcode).isEnabled());
		type(reset, R.id.et_code, app.shop.lastCode("13800000002"));
		type(reset, R.id.et_password, "newpass");
		type(reset, R.id.et_repassword, "newpas");
		assertEquals("两次输入的密码不一致", clickForTip(reset, R.id.btn_reset));
		type(reset, R.id.et_repassword, "newpass");
		assertEquals("密码修改成功", clickForTip(reset, R.id.btn_reset));
		follow(reset, RegLoginActivity.class);
		KXYApp kxy = (KXYApp) reset.getApplication();
		// The new password logs in the second stub account, user id 2.
		kxy.CHKLogin("13800000002", "newpass");
		assertEquals("2", kxy.getUserid());

		// Links on the reset screen open the login screen on the registration tab or the login
		// tab.
		click(reset, R.id.tv_reg);
		assertEquals(1, tab(follow(reset, RegLoginActivity.class)));
		click(reset, R.id.tv_login);
		assertEquals(0, tab(follow(reset, RegLoginActivity.class)));
	}

	static UcenterActivity openUcenter(KXYApp kxy) {
		// Logging in before home opens makes the login tile lead to the user centre.
		kxy.CHKLogin("13800000001", "123456");
		MainActivity main = HomeTest.home();
		click(main, R.id.ly_login);
		UcenterActivity uc = follow(main, UcenterActivity.class);
		// The test signals the page end itself so the activity's page-finished handling runs.
		pageFinished(uc.wv);
		return uc;
	}

	/** Calls the page's kxy bridge as user.htm's links do. */
	static Intent bridge(UcenterActivity uc, String name) throws Exception {
		// The page's JavaScript object is fetched under the name kxy. Its StartActivity method is
		// then invoked by reflection and made accessible in case the class is not public.
		Object kxy = shadowOf(uc.wv).getJavascriptInterface("kxy");
		Method start = kxy.getClass().getMethod("StartActivity", String.class);
		start.setAccessible(true);
		start.invoke(kxy, name);
		// The looper is run so that any work the call posted happens before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(uc).getNextStartedActivity();
	}

	@Test
	public void userCentreShowsTheMemberAndLinksOn() throws Exception {
		KXYApp kxy = (KXYApp) org.robolectric.RuntimeEnvironment.getApplication();
		UcenterActivity uc = openUcenter(kxy);
		WebView wv = uc.wv;
		// The member's mobile number, grade and balance are pushed into the page by loading a
		// javascript: URL that calls setInfo.
		waitFor(() -> shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));
		assertEquals("javascript:setInfo('13800000001','金牌会员','1280.50')", shadowOf(wv).getLastLoadedUrl());

		InputStream in = uc.getAssets().open("user.htm");
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("function setInfo(mobile, grade, account)"));
		// Each pair holds the name a page link uses and the activity class it opens; two names map
		// to the HTML screen.
		String[][] links = { { "PayActivity", "HtmlActivity" }, { "PwdActivity", "PwdActivity" }, { "OrderActivity", "OrderActivity" },
				{ "AccountActivity", "AccountActivity" }, { "InfoActivity", "InfoActivity" }, { "MainActivity", "HtmlActivity" } };
		for (String[] link : links) {
			assertTrue(link[0], page.contains("go('" + link[0] + "')"));
			assertEquals("blt.kxy.Views." + link[1], bridge(uc, link[0]).getComponent().getClassName());
		}
		// The pay link opens the HTML screen on a page that carries the user id.
		HtmlActivity pay = launch(HtmlActivity.class, bridge(uc, "PayActivity"));
		assertEquals("https://m.printshop.example/user/pay.aspx?id=1", shadowOf(pay.wv).getLastLoadedUrl());
		// An unknown name starts nothing.
		assertNull(bridge(uc, "Unknown"));

		// Logout resets the user id to 0, clears the saved username and returns to the login
		// screen.
		click(uc, R.id.btn_exit);
		follow(uc, RegLoginActivity.class);
		assertEquals("0", kxy.getUserid());
		assertEquals("", kxy.GetConfigData("username"));
	}

	@Test
	public void changeThePassword() throws Exception {
		KXYApp kxy = (KXYApp) org.robolectric.RuntimeEnvironment.getApplication();
		PwdActivity pwd = launch(PwdActivity.class, bridge(openUcenter(kxy), "PwdActivity"));
		type(pwd, R.id.et_oldpwd, "123456");
		type(pwd, R.id.et_newpwd, "12345");
		// A new password under six characters is refused before the match check and the
		// old-password check.
		assertEquals("密码不能小于6位", clickForTip(pwd, R.id.btn_editpwd));
		type(pwd, R.id.et_newpwd, "654321");
		type(pwd, R.id.et_renewpwd, "654320");
		assertEquals("两次输入密码不一致", clickForTip(pwd, R.id.btn_editpwd));
		type(pwd, R.id.et_renewpwd, "654321");
		type(pwd, R.id.et_oldpwd, "000000");
		// A wrong old password is refused only once the new ones are valid and matching.
		assertEquals("原密码错误", clickForTip(pwd, R.id.btn_editpwd));
		type(pwd, R.id.et_oldpwd, "123456");
		assertEquals("修改成功", clickForTip(pwd, R.id.btn_editpwd));
		// Logging in with the new password gives code 0, as it did after registration.
		kxy.CHKLogin("13800000001", "654321");
		assertEquals("0", kxy.getCode());
	}
}
