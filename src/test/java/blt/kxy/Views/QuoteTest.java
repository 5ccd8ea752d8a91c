/*
 * Tests the price quote flow end to end. The print form must be set up for each of the four
 * products from stub paper data and must check its input. It must also leave when the services are
 * down. Finishing options chosen in AfterActivity must show up on the form and be restored when
 * that screen reopens. ResultActivity must show the expected price for given choices. Helpers log
 * in, reach each screen the way a user does, and wait for the worker thread fields to clear. They
 * also pass AfterActivity's result back to the form by hand.
 */
package blt.kxy.Views;

import static blt.kxy.AppRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import blt.kxy.App.KXYApp;
import blt.kxy.AppRule;
import blt.kxy.Model.Technics;
import blt.kxy.R;
import blt.kxy.Tools.SerializeTools;

@RunWith(RobolectricTestRunner.class)
public class QuoteTest {
	@Rule
	public AppRule app = new AppRule();

	static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// Reads a spinner's selected item or a text view's text, so assertions can compare plain
		// strings.
		return v instanceof Spinner ? String.valueOf(((Spinner) v).getSelectedItem()) : ((TextView) v).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void select(Activity a, int id, String item) {
		Spinner s = (Spinner) a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++) {
			if (s.getItemAtPosition(i).toString().equals(item)) {
				// as the drop-down does; Robolectric's setSelection(int) would report the choice twice
				s.setSelection(i, false);
				waitFor(() -> true);
				return;
			}
		}
		// Failing with the item's text shows which choice the spinner lacks.
		fail(item);
	}

	/** Logs in as the app does, then opens the product's tile from the home screen. */
	static PrintActivity openPrint(int tile) {
		KXYApp kxy = (KXYApp) RuntimeEnvironment.getApplication();
		// A logged-out app is logged in once with the first stub account and given its grade name.
		if (kxy.getUserid().equals("0")) {
			kxy.CHKLogin("13800000001", "123456");
			kxy.setGradename("金牌会员");
		}
		MainActivity main = HomeTest.home();
		click(main, tile);
		PrintActivity print = follow(main, PrintActivity.class);
		// The field turning null marks the form's paper data as loaded.
		waitFor(() -> print.thread_data == null);
		return print;
	}

	static ResultActivity result(PrintActivity print) {
		click(print, R.id.btn_result);
		ResultActivity result = follow(print, ResultActivity.class);
		// The same wait, this time for the quote request.
		waitFor(() -> result.thread_data == null);
		return result;
	}

	@Test
	public void printFormIsSetUpPerProduct() {
		// Rows are Object arrays so one loop can check all four products; indices 2 and 6 are
		// counts, and index 7 lists the rows that must be visible.
		Object[][] products = {
				// tile, title, sizes, default size, default paper, default weight, paper names, rows shown
				{ R.id.ly_danye, "单页印刷报价", 12, "大16开(210*285)", "铜版纸", "157", 4, new int[] { R.id.ly_face, R.id.et_type } },
				{ R.id.ly_huace, "画册印刷报价", 17, "大16开(210*285)", "铜版纸", "250", 3, new int[] { R.id.ly_fmpage, R.id.ly_nypage, R.id.ly_neipaper, R.id.ly_zd } },
				// 封套's 铜版纸 comes after 白卡纸 and has no 300 g: its first weight
				{ R.id.ly_fengtao, "封套印刷报价", 5, "215×300mm", "铜版纸", "200", 2, new int[] { R.id.ly_dd, R.id.ly_face } },
				{ R.id.ly_std, "手提袋印刷报价", 6, "400*290*90 正对开", "铜版纸", "300", 3, new int[] { R.id.ly_chuansheng, R.id.ly_face } } };
		// These rows belong to only some products, so each must be visible exactly when the
		// current product lists it.
		int[] oneProductRows = { R.id.ly_dd, R.id.ly_fmpage, R.id.ly_nypage, R.id.ly_neipaper, R.id.ly_zd, R.id.ly_chuansheng };
		for (Object[] p : products) {
			PrintActivity print = openPrint((Integer) p[0]);
			assertEquals(p[1], text(print, R.id.tv_bartitle));
			assertEquals(p[2], ((Spinner) print.findViewById(R.id.sp_size)).getCount());
			assertEquals(p[3], text(print, R.id.sp_size));
			assertEquals(p[4], text(print, R.id.sp_papername));
			assertEquals(p[5], text(print, R.id.sp_paperweight));
			assertEquals(p[6], ((Spinner) print.findViewById(R.id.sp_papername)).getCount());
			List<Integer> shownRows = new ArrayList<Integer>();
			for (int id : (int[]) p[7]) {
				shownRows.add(id);
				assertTrue(p[1] + " shows " + id, shown(print, id));
			}
			// Checking the whole set against the listed ids catches extra visible rows as well as
			// missing ones.
			for (int id : oneProductRows) {
				assertEquals(p[1] + " row " + id, shownRows.contains(id), shown(print, id));
			}
		}
		PrintActivity book = openPrint(R.id.ly_huace);
		// The book also has a default inner paper weight and a hidden ly_face row, and its unit
		// label is checked.
		assertEquals("157", text(book, R.id.sp_nypaperweight));
		assertFalse(shown(book, R.id.ly_face));
		assertEquals(" 本", text(book, R.id.tv_unit));
		PrintActivity envelope = openPrint(R.id.ly_fengtao);
		// The envelope and the bag preset their required finishing text on the form.
		assertEquals("70mm", text(envelope, R.id.sp_dd));
		assertEquals("封套模切 底兜粘贴", text(envelope, R.id.tv_after));
		PrintActivity bag = openPrint(R.id.ly_std);
		// Bags offer a single option in sp_face.
		assertEquals(1, ((Spinner) bag.findViewById(R.id.sp_face)).getCount());
		assertEquals("手袋模切 手袋手工", text(bag, R.id.tv_after));
		// the papers of each product are kept in the app's cache under the product's name
		assertTrue(((KXYApp) bag.getApplication()).getCacheData("bag_paper").contains("牛皮纸"));
		// Paper lists are cached under a key made of the product name plus _paper.
		assertTrue(((KXYApp) bag.getApplication()).getCacheData("envelope_paper").contains("白卡纸"));

		// choosing another paper name offers its own weights
		select(bag, R.id.sp_papername, "牛皮纸");
		// Changing the paper name reloads the weight spinner with that paper's two weights.
		assertEquals(2, ((Spinner) bag.findViewById(R.id.sp_paperweight)).getCount());
	}

	@Test
	public void printFormChecksItsInput() {
		PrintActivity single = openPrint(R.id.ly_danye);
		// Checks run in order: quantity, then kinds, then paper. Each tip appears while the later
		// fields are still unfilled.
		assertEquals("请正确填写数量", clickForTip(single, R.id.btn_result));
		type(single, R.id.et_num, "1000");
		assertEquals("请正确填写种数", clickForTip(single, R.id.btn_result));
		type(single, R.id.et_type, "2");
		select(single, R.id.sp_papername, "特种纸");
		// After that paper name is chosen, the form asks for a paper and starts nothing.
		assertEquals("请选择纸张", clickForTip(single, R.id.btn_result));
		assertNull(shadowOf(single).getNextStartedActivity());

		PrintActivity book = openPrint(R.id.ly_huace);
		type(book, R.id.et_num, "100");
		// Book inner pages must be a multiple of 4: an empty field and 26 both fail, while 24
		// passes.
		assertEquals("内页P数只能是4的倍数", clickForTip(book, R.id.btn_result));
		type(book, R.id.et_nypage, "26");
		assertEquals("内页P数只能是4的倍数", clickForTip(book, R.id.btn_result));
		type(book, R.id.et_nypage, "24");
		click(book, R.id.btn_result);
		Intent next = shadowOf(book).getNextStartedActivity();
		// The intent carries both page counts, with fmpnumber defaulting to 4, and the two default
		// paper ids.
		assertEquals("24", next.getStringExtra("nypnumber"));
		assertEquals("4", next.getStringExtra("fmpnumber"));
		assertEquals("18", next.getStringExtra("paperid"));
		assertEquals("16", next.getStringExtra("nypaperid"));
		assertEquals("铜版纸157", next.getStringExtra("neipaperStr"));
	}

	@Test
	public void printFormLeavesWhenTheServicesAreDown() {
		((KXYApp) RuntimeEnvironment.getApplication()).CHKLogin("13800000001", "123456");
		System.setProperty("kxy.service", "http://127.0.0.1:1");
		PrintActivity print = openPrint(R.id.ly_danye);
		// A failed paper load shows a tip and sends the user back home.
		assertEquals("远程服务访问失败", toast());
		follow(print, MainActivity.class);
	}

	static AfterActivity openAfter(PrintActivity print) {
		click(print, R.id.ly_after);
		return follow(print, AfterActivity.class);
	}

	static void back(PrintActivity print, AfterActivity after) {
		assertTrue(after.isFinishing());
		// The form receives AfterActivity's result code and intent as onActivityResult would
		// deliver them on a device.
		shadowOf(print).receiveResult(new Intent(print, AfterActivity.class), shadowOf(after).getResultCode(), shadowOf(after).getResultIntent());
	}

	static boolean ticked(AfterActivity after, int row) {
		// Every finishing row holds its own checkbox with the shared id cb_sel, so the lookup
		// starts from the row.
		return ((CheckBox) after.findViewById(row).findViewById(R.id.cb_sel)).isChecked();
	}

	@Test
	public void finishingIsChosenAndRestored() {
		PrintActivity print = openPrint(R.id.ly_danye);
		AfterActivity after = openAfter(print);
		// Single pages show the ly_zheye row but not the ly_mpck row.
		assertTrue(shown(after, R.id.ly_zheye));
		assertFalse(shown(after, R.id.ly_mpck));
		click(after, R.id.ly_fumo);
		assertTrue(ticked(after, R.id.ly_fumo));
		// Ticking a row shows its option spinners, and unticking it hides them again.
		assertTrue(shown(after, R.id.sp_fumo) && shown(after, R.id.sp_face));
		click(after, R.id.ly_zheye);
		assertTrue(shown(after, R.id.sp_zheye));
		click(after, R.id.ly_zheye);
		assertFalse(ticked(after, R.id.ly_zheye) || shown(after, R.id.sp_zheye));
		click(after, R.id.ly_zheye);
		// The option is taken from zheye_arr, so the test picks position 5 without restating its
		// text.
		select(after, R.id.sp_zheye, after.zheye_arr[5]);
		click(after, R.id.ly_tjty);
		assertTrue(shown(after, R.id.ly_tjtyext));
		// A ticked ly_tjty row needs both dimensions before the selection is accepted.
		assertEquals("请输入烫金/烫银面积", clickForTip(after, R.id.btn_sel));
		type(after, R.id.et_tjtylong, "40");
		type(after, R.id.et_tjtywidth, "20");
		click(after, R.id.ly_aotu);
		assertEquals("请输入凹凸面积", clickForTip(after, R.id.btn_sel));
		// Unticking ly_aotu drops its area requirement.
		click(after, R.id.ly_aotu);
		select(after, R.id.sp_face, "单面");
		click(after, R.id.btn_sel);
		back(print, after);
		// The summary joins the chosen items in display order, with a space before each one.
		assertEquals(" 单面光膜 五折页（滚折） 烫金 40*20mm", text(print, R.id.tv_after));

		AfterActivity again = openAfter(print);
		// Reopening restores the ticks, typed sizes and spinner positions from the form's current
		// choice.
		assertTrue(ticked(again, R.id.ly_fumo) && ticked(again, R.id.ly_tjty));
		assertFalse(ticked(again, R.id.ly_aotu) || ticked(again, R.id.ly_uv));
		assertEquals("40", text(again, R.id.et_tjtylong));
		assertEquals("单面", text(again, R.id.sp_face));
		assertEquals(5, again.sp_zheye.getSelectedItemPosition());
		// Leaving with back clears the choice, and the form's summary becomes empty.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(print, again);
		assertEquals("", text(print, R.id.tv_after));

		PrintActivity envelope = openPrint(R.id.ly_fengtao);
		AfterActivity forEnvelope = openAfter(envelope);
		// Envelopes show ly_mpck instead of ly_zheye, and ticking it adds to the preset finishing
		// text.
		assertTrue(shown(forEnvelope, R.id.ly_mpck));
		assertFalse(shown(forEnvelope, R.id.ly_zheye));
		click(forEnvelope, R.id.ly_mpck);
		click(forEnvelope, R.id.btn_sel);
		back(envelope, forEnvelope);
		assertEquals("封套模切 底兜粘贴 名片插口", text(envelope, R.id.tv_after));

		AfterActivity forBook = openAfter(openPrint(R.id.ly_huace));
		// Row labels change per product.
		assertEquals("封面覆膜", text(forBook, R.id.tv_fumo));
		assertFalse(shown(forBook, R.id.ly_zheye));
		AfterActivity forBag = openAfter(openPrint(R.id.ly_std));
		assertFalse(shown(forBag, R.id.ly_yawen));
		assertEquals("烫金", text(forBag, R.id.tv_tjty));
	}

	@Test
	public void resultShowsTheComputedPrice() {
		PrintActivity print = openPrint(R.id.ly_danye);
		type(print, R.id.et_num, "1000");
		type(print, R.id.et_type, "2");
		// The expected price traces as 80 + 1000 × 2 × (0.141 + 0.18) + 30 = 80 + 642 + 30 =
		// 752.00.
		ResultActivity plain = result(print);
		assertEquals("晨光单页报价单", text(plain, R.id.tv_bartitle));
		assertEquals("大16开(210*285)", text(plain, R.id.tv_size));
		assertEquals("双面四色", text(plain, R.id.tv_face));
		assertEquals("铜版纸157", text(plain, R.id.tv_paper));
		assertEquals("1000张2种", text(plain, R.id.tv_num));
		assertEquals("送货上门", text(plain, R.id.tv_delivery));
		assertEquals("金牌会员", text(plain, R.id.tv_gradename));
		// setup 80 + 1000 x 2 sheets x (paper 0.141 + two sides 0.18) + delivery 30
		assertEquals("752.00", text(plain, R.id.tv_price));

		AfterActivity after = openAfter(print);
		click(after, R.id.ly_fumo);
		click(after, R.id.btn_sel);
		back(print, after);
		// Film adds 2000 × 0.0649 × 0.6 = 77.88, so the price becomes 752 + 77.88 = 829.88.
		ResultActivity film = result(print);
		assertEquals("单面光膜", text(film, R.id.tv_after));
		// and one side of film: 2000 x 0.0649 m2 x 0.6
		assertEquals("829.88", text(film, R.id.tv_price));

		// The other delivery option drops the 30 delivery charge: 829.88 − 30 = 799.88.
		select(print, R.id.sp_delivery, "预约自提");
		assertEquals("799.88", text(result(print), R.id.tv_price));

		Object[][] others = { { R.id.ly_huace, "晨光画册报价单", "100本" }, { R.id.ly_fengtao, "晨光封套报价单", "500张" }, { R.id.ly_std, "晨光手提袋报价单", "300个" } };
		for (Object[] o : others) {
			PrintActivity p = openPrint((Integer) o[0]);
			// The expected count text is cut down to its digits to fill the quantity. et_nypage is
			// filled for every product, but only the book shows it.
			type(p, R.id.et_num, ((String) o[2]).replaceAll("\\D", ""));
			type(p, R.id.et_nypage, "24");
			ResultActivity r = result(p);
			assertEquals(o[1], text(r, R.id.tv_bartitle));
			assertEquals(o[2], text(r, R.id.tv_num));
			assertTrue(o[1] + " " + text(r, R.id.tv_price), Double.parseDouble(text(r, R.id.tv_price)) > 100);
		}

		// With the services down, the quote shows 0 and a tip in place of a price.
		System.setProperty("kxy.service", "http://127.0.0.1:1");
		ResultActivity down = result(print);
		assertEquals("0", text(down, R.id.tv_price));
		assertEquals("远程服务访问失败无法获取报价", toast());
	}

	@Test
	public void resultAddsEachProductsTechnics() throws Exception {
		// The activity is built with new and has no lifecycle, so GetArea is exercised on size
		// codes alone.
		ResultActivity r = new ResultActivity();
		// The D16 value of 64900 is the 0.0649 m² of the film price expressed in square
		// millimetres; unknown codes give 0.
		assertEquals(64900, r.GetArea("D16"));
		assertEquals(52650, r.GetArea("z16"));
		assertEquals(0, r.GetArea("D5"));
		assertEquals(0, r.GetArea("A4"));

		List<Technics> film = new ArrayList<Technics>();
		Technics t = new Technics();
		t.setTechName("哑膜");
		t.setTechNumber(2);
		film.add(t);
		// The finishing list is passed as a Base64 serialized string in the tech extra.
		String tech = SerializeTools.SerializeToString(film);
		String[][] products = { { "singlepage", "哑膜" }, { "envelope", "哑膜 封套模切 底兜粘贴" }, { "bag", "哑膜 手袋模切 手袋手工 棉绳" }, { "book", "哑膜 无线胶装" } };
		// This is the expected area of the first finishing item for each product; the same D4 size
		// gives 259600 for every product except the envelope.
		long[] areas = { 259600, 173800, 259600, 259600 };
		for (int i = 0; i < products.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("product", products[i][0]).putExtra("size", "D4")
					.putExtra("paperid", "16").putExtra("fenshu", "10").putExtra("zhongshu", "1").putExtra("mianshu", "1").putExtra("delivery", "送货上门")
					.putExtra("tech", tech).putExtra("strSize", "大4开").putExtra("strHeight", "70mm").putExtra("chuansheng", "棉绳").putExtra("zdStr", "无线胶装")
					.putExtra("fmpnumber", "4").putExtra("nypaperid", "16").putExtra("nypnumber", "8");
			// Every product gets the one film item, followed by its own fixed items in that order.
			ResultActivity result = launch(ResultActivity.class, intent);
			waitFor(() -> result.thread_data == null);
			StringBuilder names = new StringBuilder();
			for (Technics x : result.afterlist) {
				names.append(names.length() > 0 ? " " : "").append(x.getTechName());
			}
			assertEquals(products[i][1], names.toString());
			assertEquals(areas[i], result.afterlist.get(0).getTechArea());
			// Only the book's last item is flagged as binding.
			assertEquals(products[i][0].equals("book"), result.afterlist.get(result.afterlist.size() - 1).getIsZhuangDing());
			// For the book, the side count becomes 2 even though the intent says 1.
			assertEquals(products[i][0].equals("book") ? "2" : "1", result.para_mianshu);
			assertTrue(Double.parseDouble(text(result, R.id.tv_price)) > 0);
		}
	}
}
