package blt.kxy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import blt.kxy.Tools.ActivityTools;
import blt.kxy.Views.MainActivity;
import shop.ShopServer;

/** Runs the shop's services from stubs/ on loopback and points the app at them through kxy.service. */
public class AppRule extends ExternalResource {
	public ShopServer shop;

	@Override
	protected void before() throws Throwable {
		shop = ShopServer.start(0, new File("stubs/shop-data.txt"));
		System.setProperty("kxy.service", "http://127.0.0.1:" + shop.port());
	}

	@Override
	protected void after() {
		shop.stop();
		System.clearProperty("kxy.service");
		// the home screen's ad timer would go on into the next test: stop it
		try {
			Field list = ActivityTools.class.getDeclaredField("avlist");
			Field task = MainActivity.class.getDeclaredField("task");
			list.setAccessible(true);
			task.setAccessible(true);
			for (Object a : (List<?>) list.get(null)) {
				if (a instanceof MainActivity) {
					((TimerTask) task.get(a)).cancel();
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the main looper run what the app's threads post until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Launches the activity that this one started last, and checks it is of the given type. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return launch(type, intent);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** Tells the WebView's client that its page finished loading, as the WebView does on a device. */
	public static void pageFinished(android.webkit.WebView wv) {
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
	}

	public static void type(Activity a, int id, String text) {
		((android.widget.TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the button, then waits until a tip other than the one shown before comes up. */
	public static String clickForTip(Activity a, int id) {
		ShadowToast.reset();
		click(a, id);
		waitFor(() -> toast() != null);
		return toast();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
