/*
 * Tests the home screen against the stub services that AppRule runs. Covered are the notice toast,
 * the ad carousel with its dots, and the timer that cycles the ads and must stop with the screen.
 * The tests also cover how the screen behaves when the services are unreachable and how tiles
 * route depending on login. The top bar shared by other screens and the back-key exit dialog are
 * tested last. Loads are judged finished once the activity's worker thread fields have gone back
 * to null.
 */
package blt.kxy.Views;

import static blt.kxy.AppRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import blt.kxy.App.KXYApp;
import blt.kxy.AppRule;
import blt.kxy.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public AppRule app = new AppRule();

	/** The home screen, once its notice and ads have loaded. */
	static MainActivity home() {
		MainActivity main = launch(MainActivity.class);
		// The test treats both thread fields being null as the notice check and the ad download
		// having finished.
		waitFor(() -> main.thread_chknot_data == null && main.thread_down_data == null);
		return main;
	}

	static int drawableOf(Object view) {
		// Finds which drawable resource an ImageView shows by reading Robolectric's record of the
		// resource id it was created from.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeShowsTheNoticeAndTheAdsAndFollowsThem() throws Exception {
		// The screen is kept as a controller so it can later be paused, stopped and destroyed.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.dotlist);
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
		// Three dots stand for the three ads in the stub data. The first dot starts selected, and
		// every ad starts with a placeholder picture.
		waitFor(() -> dots.getChildCount() == 3);
		assertEquals("本周下单满500元包邮，欢迎选购。", toast());
		assertEquals(R.drawable.dot_sel, drawableOf(dots.getChildAt(0)));
		assertEquals(R.drawable.dot, drawableOf(dots.getChildAt(1)));
		assertEquals(R.drawable.noimg, drawableOf(gallery.getAdapter().getItem(0)));

		// the downloaded pictures take the placeholders' place
		waitFor(() -> main.thread_down_data == null);
		for (int i = 0; i < 3; i++) {
			ImageView picture = (ImageView) gallery.getAdapter().getItem(i);
			assertNotNull(picture.getDrawable());
			// The intrinsic width check tells a downloaded picture apart from the placeholder.
			assertEquals(320, picture.getDrawable().getIntrinsicWidth());
		}

		// Selecting an ad moves the highlighted dot to it; the highlight is waited for rather than
		// checked at once.
		gallery.setSelection(2);
		waitFor(() -> drawableOf(dots.getChildAt(2)) == R.drawable.dot_sel);
		assertEquals(R.drawable.dot, drawableOf(dots.getChildAt(0)));

		// Clicking the first ad sends its link out in a view intent, while clicking the third ad
		// starts no activity.
		gallery.performItemClick(null, 0, 0);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.printshop.example/promo/book", view.getDataString());
		gallery.performItemClick(null, 2, 2);
		assertNull(shadowOf(main).getNextStartedActivity());

		// the timer moves from the last ad to the first within 5 s
		waitFor(() -> gallery.getSelectedItemPosition() == 0);
		assertEquals(R.drawable.dot_sel, drawableOf(dots.getChildAt(0)));

		// and ends with the screen
		home.pause().stop().destroy();
		Field task = MainActivity.class.getDeclaredField("task");
		task.setAccessible(true);
		// TimerTask.cancel returns false when the task was already cancelled, so false here shows
		// that tearing down the screen stopped the timer.
		assertFalse("still scheduled", ((TimerTask) task.get(main)).cancel());
	}

	@Test
	public void homeOpensWithTheServicesDown() {
		// Port 1 on loopback has no listener, so every service call fails; the rule clears the
		// property afterwards.
		System.setProperty("kxy.service", "http://127.0.0.1:1");
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> main.thread_chknot_data == null);
		// With the services down, no notice toast appears and no dots are added.
		assertNull(toast());
		assertEquals(0, ((LinearLayout) main.findViewById(R.id.dotlist)).getChildCount());
	}

	@Test
	public void menuAndTilesRouteByLogin() {
		MainActivity main = home();
		click(main, R.id.ly_about);
		HtmlActivity about = follow(main, HtmlActivity.class);
		assertEquals("关于示例应用", ((TextView) about.findViewById(R.id.tv_bartitle)).getText());
		// The About and Contact tiles open the HTML screen with their own title and fixed page.
		assertEquals("https://m.printshop.example/app/aboutus.aspx", shadowOf(about.wv).getLastLoadedUrl());
		click(main, R.id.ly_contact);
		HtmlActivity contact = follow(main, HtmlActivity.class);
		assertEquals("联系我们", ((TextView) contact.findViewById(R.id.tv_bartitle)).getText());
		assertEquals("https://m.printshop.example/app/linkus.aspx", shadowOf(contact.wv).getLastLoadedUrl());
		// a link to another site opens outside the app; a link to the shop's pages opens here
		shadowOf(contact.wv).getWebViewClient().shouldOverrideUrlLoading(contact.wv, "https://www.example.com/");
		// A foreign URL goes out in a view intent while the WebView stays on its page; a shop URL
		// is loaded in place.
		assertEquals("https://www.example.com/", shadowOf(contact).getNextStartedActivity().getDataString());
		assertEquals("https://m.printshop.example/app/linkus.aspx", shadowOf(contact.wv).getLastLoadedUrl());
		shadowOf(contact.wv).getWebViewClient().shouldOverrideUrlLoading(contact.wv, "https://m.printshop.example/app/aboutus.aspx");
		assertEquals("https://m.printshop.example/app/aboutus.aspx", shadowOf(contact.wv).getLastLoadedUrl());

		int[] tiles = { R.id.ly_danye, R.id.ly_huace, R.id.ly_fengtao, R.id.ly_std, R.id.ly_login };
		// While nobody is logged in, every product tile and the login tile lead to the login
		// screen.
		for (int tile : tiles) {
			click(main, tile);
			assertEquals(RegLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		KXYApp kxy = (KXYApp) main.getApplication();
		// Logging in through the app object directly gives this stub account user id 1.
		kxy.CHKLogin("13800000001", "123456");
		assertEquals("1", kxy.getUserid());
		String[] products = { "singlepage", "book", "envelope", "bag" };
		for (int i = 0; i < products.length; i++) {
			// Each product tile now opens the print form, and the product extras follow the tile
			// order.
			click(main, tiles[i]);
			Intent print = shadowOf(main).getNextStartedActivity();
			assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
			assertEquals(products[i], print.getStringExtra("product"));
		}
		click(main, R.id.ly_login);
		// Once logged in, the login tile opens the user centre instead.
		assertEquals(UcenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void topBarGoesBackHomeOrDials() {
		Class<?>[] screens = { HtmlActivity.class, RegLoginActivity.class, ResetActivity.class, PwdActivity.class };
		// Every listed screen shares the top bar with home, dial and back buttons.
		for (Class<?> screen : screens) {
			android.app.Activity a = launch(screen.asSubclass(android.app.Activity.class));
			click(a, R.id.ly_barhome);
			assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			click(a, R.id.ly_bartel);
			Intent dial = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			// The dial intent only fills in the shop's number from resources; ACTION_DIAL places
			// no call by itself.
			assertEquals("tel:" + a.getString(R.string.str_tel), dial.getDataString());
			click(a, R.id.ly_barback);
			// Back finishes the screen, and the screen's name labels any failure.
			assertTrue(screen.getSimpleName(), a.isFinishing());
		}
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		MainActivity main = launch(MainActivity.class);
		// A back key press opens a confirm dialog instead of leaving.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出软件么？", shadowOf(dialog).getMessage());
		// The negative button dismisses the dialog and leaves the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		SecurityManager before = System.getSecurityManager();
		int[] exit = { -1 };
		// This SecurityManager refuses System.exit, which lets the test record the exit status
		// without ending the JVM. checkPermission is left empty so that nothing else gets blocked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			// The positive button finishes the activity and calls System.exit(0). The thrown
			// SecurityException then cuts the click short.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			// System.exit was called
		} finally {
			// The previous manager is restored even when the click throws, so later tests run
			// without the exit trap.
			System.setSecurityManager(before);
		}
		assertEquals(0, exit[0]);
		assertTrue(main.isFinishing());
	}
}
