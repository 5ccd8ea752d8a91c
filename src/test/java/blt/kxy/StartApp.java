/*
 * Starts the whole app under Robolectric for a manual look and asserts nothing. The rule serves
 * the shop's services, and then the launcher activity named in the manifest is built. Once the ad
 * dots appear, the test prints the service address, the activity and application classes, the
 * latest notice toast, the ad count and the tile captions.
 */
package blt.kxy;

import static blt.kxy.AppRule.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app (README): the shop's services from stubs/ on a free loopback port, then the
 * manifest's launcher activity under Robolectric; prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void start() throws Exception {
		// The launch intent comes from the package manager, so the test follows whichever activity
		// the manifest marks as launcher.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("blt.kxy");
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(type, launcher).setup().get();
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.dotlist);
		// Dots only appear once the ads have loaded, so waiting for them means the home screen has
		// been filled.
		waitFor(() -> dots.getChildCount() > 0);
		System.out.println("services: " + System.getProperty("kxy.service"));
		System.out.println("started: " + type.getName() + " in " + home.getApplication().getClass().getName());
		System.out.println("notice: " + ShadowToast.getTextOfLatestToast());
		System.out.println("ads: " + ((Gallery) home.findViewById(R.id.gallery)).getAdapter().getCount());
		StringBuilder tiles = new StringBuilder("tiles:");
		for (int id : new int[] { R.id.ly_danye, R.id.ly_huace, R.id.ly_fengtao, R.id.ly_std, R.id.ly_about, R.id.ly_contact, R.id.ly_login }) {
			tiles.append(' ').append(((TextView) ((ViewGroup) home.findViewById(id)).getChildAt(0)).getText());
		}
		System.out.println(tiles);
	}
}
