package blt.kxy;

import static blt.kxy.AppRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Gallery;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import blt.kxy.Views.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void homeShowsNoticeAndAds() {
		MainActivity main = launch(MainActivity.class);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.dotlist);
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
		waitFor(() -> dots.getChildCount() == 3);
		assertEquals("本周下单满500元包邮，欢迎选购。", toast());
		assertEquals(3, gallery.getAdapter().getCount());
	}
}
