/*
 * Drives the member centre's record screens under Robolectric: the account ledger, the order list
 * with its detail page, and the profile form with its chained province, city and regional
 * spinners. Each screen is launched with the Intent that fromUcenter builds. Because the lists
 * fill from a background loader, every action is followed by a wait until the screen's thread_data
 * is null. The expected counts and texts match the data the shop services hand out in pages of
 * five, so a change to that data or to the page size shifts the numbers here.
 */
package blt.kxy.Views;

import static blt.kxy.AppRule.*;
import static blt.kxy.Views.MembersTest.bridge;
import static blt.kxy.Views.MembersTest.openUcenter;
import static blt.kxy.Views.QuoteTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import blt.kxy.App.KXYApp;
import blt.kxy.AppRule;
import blt.kxy.Model.KeyVal;
import blt.kxy.R;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * JUnit applies a rule only from a public field; the launch, click, type and wait helpers used
	 * below come from AppRule's static import.
	 */
	@Rule
	public AppRule app = new AppRule();

	/**
	 * Hands the running application to MembersTest's openUcenter and bridge, so the Intent
	 * returned is the one those give for the named activity.
	 */
	static Intent fromUcenter(String name) throws Exception {
		return bridge(openUcenter((KXYApp) RuntimeEnvironment.getApplication()), name);
	}

	/**
	 * Asks the adapter for a new row view at position, with no view to reuse, and reads one
	 * TextView from it, so it reads the adapter's data whether or not the ListView has laid that
	 * row out.
	 */
	static String row(ListView list, int position, int id) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void ledgerFiltersAndPages() throws Exception {
		AccountActivity acc = launch(AccountActivity.class, fromUcenter("AccountActivity"));
		ListView list = (ListView) acc.findViewById(R.id.lst_account);
		// A loader counts as finished once thread_data is null again; the same wait follows every
		// click that reloads the list.
		Runnable done = () -> waitFor(() -> acc.thread_data == null);
		done.run();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("2026-01-01", row(list, 0, R.id.tv_date));
		assertEquals("收入", row(list, 0, R.id.tv_type));
		assertEquals("500.00", row(list, 0, R.id.tv_money));
		assertEquals("账户充值", row(list, 0, R.id.tv_intro));
		click(acc, R.id.btn_more);
		// Joining the loader first means the ListView's own count is compared only after the
		// thread has handed its rows over.
		acc.thread_data.join();
		assertEquals(list.getCount(), list.getAdapter().getCount());
		done.run();
		click(acc, R.id.btn_more);
		done.run();
		// Two pages of five and a last one of two: the ledger holds twelve entries.
		assertEquals(12, list.getAdapter().getCount());
		// A fourth page finds nothing, so the tip shows and the twelve rows stay.
		assertEquals("没有数据记录", clickForTip(acc, R.id.btn_more));
		done.run();
		assertEquals(12, list.getAdapter().getCount());

		// A filter starts again from page one; income gives 4 rows, all 收入.
		click(acc, R.id.btn_in);
		done.run();
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals("收入", row(list, i, R.id.tv_type));
		}
		click(acc, R.id.btn_out);
		done.run();
		assertEquals(5, list.getAdapter().getCount());
		// Expense fills a page of 5 and a second page of 3, so 8 in all; with 4 income entries
		// that makes the same 12.
		click(acc, R.id.btn_more);
		done.run();
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("支出", row(list, 7, R.id.tv_type));
		// Going back to all shows only the first page of five again.
		click(acc, R.id.btn_all);
		done.run();
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void ordersFilterPageAndOpen() throws Exception {
		Intent fromUcenter = fromUcenter("OrderActivity");
		OrderActivity orders = launch(OrderActivity.class, fromUcenter);
		ListView list = (ListView) orders.findViewById(R.id.lst_order);
		Runnable done = () -> waitFor(() -> orders.thread_data == null);
		done.run();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("单页印刷", row(list, 0, R.id.tv_name));
		assertEquals("待付款", row(list, 0, R.id.tv_state));
		assertEquals("300.00", row(list, 0, R.id.tv_price));
		assertEquals("订单编号：S20260001", row(list, 0, R.id.tv_orderno));
		assertEquals("下单时间：2026-01-02", row(list, 0, R.id.tv_date));
		click(orders, R.id.btn_more);
		// the list's rows change under it only on the thread that draws it, where it is told
		orders.thread_data.join();
		assertEquals(list.getCount(), list.getAdapter().getCount());
		done.run();
		// The second page starts with the sixth order, S20260006, at position 5.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("订单编号：S20260006", row(list, 5, R.id.tv_orderno));

		// The server names code 1 待付款, 3 生产中, 4 已发货 and any other code 已完成; each filter here must
		// return three orders, all of its state.
		int[] buttons = { R.id.btn_s1, R.id.btn_s3, R.id.btn_s4, R.id.btn_s99 };
		String[] states = { "待付款", "生产中", "已发货", "已完成" };
		for (int i = 0; i < buttons.length; i++) {
			click(orders, buttons[i]);
			done.run();
			assertEquals(3, list.getAdapter().getCount());
			for (int j = 0; j < 3; j++) {
				assertEquals(states[i], row(list, j, R.id.tv_state));
			}
		}
		click(orders, R.id.btn_all);
		done.run();
		assertEquals(5, list.getAdapter().getCount());

		// Position 2 is the third order of the unfiltered first page, S20260003, as asserted
		// below.
		list.performItemClick(null, 2, 0);
		OrdershowActivity show = follow(orders, OrdershowActivity.class);
		// Until pageFinished the view holds only the page from the assets; the order's data is
		// loaded after that.
		assertEquals("file:///android_asset/ordershow.htm", shadowOf(show.wv).getLastLoadedUrl());
		assertEquals("印刷订单( ORDER )", text(show, R.id.tv_bartitle));
		pageFinished(show.wv);
		waitFor(() -> show.thread_data == null);
		assertEquals("S20260003", show.Order_SN);
		assertEquals("390.00", show.Order_TotalPrice);
		// a remark is shown as the text that was written
		assertEquals("请按样稿印刷&lt;A4&gt;<br>周五前送达", show.Order_Explain);
		assertEquals("<dt>尺寸</dt><dd><span>大16开(210*285)&nbsp;</span></dd><dt>纸张</dt><dd><span>铜版纸157g&nbsp;</span></dd><dt>颜色</dt><dd><span>双面四色&nbsp;</dd>",
				show.Order_ProductAttribute);
		// The finishing list reaches the page last, through a javascript: URL, so it is the
		// WebView's last loaded URL.
		assertEquals("javascript:setProductTechnics('<dt>覆膜</dt><dd><span>双面光膜&nbsp;</span></dd><dt>烫金</dt><dd><span>40*20mm&nbsp;</dd>')",
				shadowOf(show.wv).getLastLoadedUrl());

		// an order with no finishing and no remark
		OrdershowActivity plain = launch(OrdershowActivity.class, new Intent(orders, OrdershowActivity.class).putExtra("id", "S20260002"));
		pageFinished(plain.wv);
		waitFor(() -> plain.thread_data == null);
		assertEquals("", plain.Order_Explain);
		// With no finishing the script call still runs, with an empty string.
		assertEquals("javascript:setProductTechnics('')", shadowOf(plain.wv).getLastLoadedUrl());

		// another member's order is unknown to this one
		OrdershowActivity other = launch(OrdershowActivity.class, new Intent(orders, OrdershowActivity.class).putExtra("id", "S20269001"));
		pageFinished(other.wv);
		waitFor(() -> other.thread_data == null);
		// The server gives an empty result for an order that is missing or that belongs to another
		// member; the screen then toasts and never calls the page's script, so the last URL stays
		// the asset page.
		assertEquals("订单不存在", toast());
		assertEquals("file:///android_asset/ordershow.htm", shadowOf(other.wv).getLastLoadedUrl());

		// the screen closed (or turned) while its orders load takes its dialog with it
		ActivityController<OrderActivity> closed = Robolectric.buildActivity(OrderActivity.class, fromUcenter).create().destroy();
		// Destroying the screen right after create must leave no loading dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The loader still clears thread_data after the screen is gone, and the test waits for
		// that before it ends.
		waitFor(() -> closed.get().thread_data == null);
	}

	/**
	 * The value of the spinner's selected KeyVal, or null when nothing is selected, for example
	 * while its list is empty.
	 */
	static String area(InfoActivity info, int id) {
		Object item = ((Spinner) info.findViewById(id)).getSelectedItem();
		return item == null ? null : ((KeyVal) item).getVal();
	}

	/**
	 * True only when no loader runs and the spinner shows item, so a selection seen in the middle
	 * of a load does not count.
	 */
	static boolean selected(InfoActivity info, int id, String item) {
		return info.thread_data == null && item.equals(area(info, id));
	}

	/** Lets the area lists load until no loader has run for a while, as a person's pace would. */
	static void settle(InfoActivity info) {
		int[] idle = { 0 };
		// Each poll with no loader adds one to idle, and any poll with a loader resets it to 0;
		// the wait ends on the 16th idle poll in a row.
		waitFor(() -> (info.thread_data == null ? ++idle[0] : (idle[0] = 0)) > 15);
	}

	/** Chooses the area, then lets the lists that follow it load. */
	static void choose(InfoActivity info, int id, String item) {
		Spinner s = (Spinner) info.findViewById(id);
		for (int i = 0; i < s.getCount(); i++) {
			if (((KeyVal) s.getItemAtPosition(i)).getVal().equals(item)) {
				// as the drop-down does; Robolectric's setSelection(int) would report the choice twice
				s.setSelection(i, false);
				settle(info);
				return;
			}
		}
		// An item that is not in the spinner fails the test, with that item as the message.
		fail(item);
	}

	@Test
	public void profileIsFilledAndSaved() throws Exception {
		InfoActivity info = launch(InfoActivity.class, fromUcenter("InfoActivity"));
		// The regional spinner can only show 天河区 once its list has loaded, so this waits past the
		// first loads; settle then lets any later loader finish.
		waitFor(() -> selected(info, R.id.sp_regional, "天河区"));
		settle(info);
		assertEquals("张三", text(info, R.id.et_person));
		assertEquals("zhangsan@mail.example", text(info, R.id.et_email));
		assertEquals("10001", text(info, R.id.et_qq));
		assertEquals("示例印务公司", text(info, R.id.et_company));
		assertEquals("天河路1号", text(info, R.id.et_address));
		assertEquals("广东省", area(info, R.id.sp_province));
		assertEquals("广州市", area(info, R.id.sp_city));
		assertEquals(4, ((Spinner) info.findViewById(R.id.sp_province)).getCount());
		assertEquals(3, ((Spinner) info.findViewById(R.id.sp_city)).getCount());
		assertEquals(4, ((Spinner) info.findViewById(R.id.sp_regional)).getCount());

		choose(info, R.id.sp_province, "浙江省");
		// Changing the province resets the city to 请选择, and 杭州市 sits at position 1 of the three
		// city entries.
		assertEquals("请选择", area(info, R.id.sp_city));
		assertEquals(3, ((Spinner) info.findViewById(R.id.sp_city)).getCount());
		assertEquals("杭州市", ((KeyVal) ((Spinner) info.findViewById(R.id.sp_city)).getItemAtPosition(1)).getVal());
		choose(info, R.id.sp_city, "杭州市");
		assertEquals(3, ((Spinner) info.findViewById(R.id.sp_regional)).getCount());
		// No regional choice has been made since the city changed, so saving is refused.
		assertEquals("请填写完整信息", clickForTip(info, R.id.btn_editinfo));
		choose(info, R.id.sp_regional, "西湖区");
		// A blank QQ field on its own is enough for the save to be refused.
		type(info, R.id.et_qq, "");
		assertEquals("请填写完整信息", clickForTip(info, R.id.btn_editinfo));
		type(info, R.id.et_qq, "20002");
		assertEquals("修改成功", clickForTip(info, R.id.btn_editinfo));

		// A new screen reads the saved profile back from the server, so the area and QQ it shows
		// prove the save.
		InfoActivity again = launch(InfoActivity.class, new Intent(info, InfoActivity.class));
		waitFor(() -> selected(again, R.id.sp_regional, "西湖区"));
		settle(again);
		assertEquals("浙江省", area(again, R.id.sp_province));
		assertEquals("杭州市", area(again, R.id.sp_city));
		assertEquals("20002", text(again, R.id.et_qq));

		// a member with no saved area, as one just registered: the area spinners have no choice yet
		((KXYApp) info.getApplication()).CHKLogin("13800000003", "333333");
		InfoActivity fresh = launch(InfoActivity.class, new Intent(info, InfoActivity.class));
		settle(fresh);
		for (int id : new int[] { R.id.et_person, R.id.et_email, R.id.et_qq, R.id.et_company, R.id.et_address }) {
			type(fresh, id, "王五");
		}
		// Every text field is filled, yet with no area chosen the save is refused; a province
		// alone, without a city and regional, is refused too.
		assertEquals("请填写完整信息", clickForTip(fresh, R.id.btn_editinfo));
		choose(fresh, R.id.sp_province, "浙江省");
		assertEquals("请填写完整信息", clickForTip(fresh, R.id.btn_editinfo));
	}
}
