/*
 * Drives the rebate, withdrawal and buyer screens under Robolectric against the server held by
 * AppTestBase, whose demo account starts with three rebates and a balance of 500. Each test logs
 * in, starts a screen, acts on its views and then polls with waitFor until the server's reply has
 * reached the UI, so each check runs only after the asynchronous work it depends on. The private
 * helpers read rows through the list's adapter rather than the children on screen, answer dialogs
 * through the latest AlertDialog and check the four action buttons as one set. Steps inside a test
 * run in order and see the server state left by the steps before them.
 */
package com.mirazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.model.Withdraw;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rebate records, withdrawals and buyers; then the rebate lifecycle and balance rules. */
public class RebateRecordsTest extends AppTestBase {

	@Test
	public void rebateListsRowActionAndDetailActions() {
		loginDemo();
		RebateList2Activity list2 = start(RebateList2Activity.class);
		final ListView list = (ListView) list2.findViewById(R.id.list);
		// All three rows must be loaded before the list is reshaped below.
		waitRows(list, 3);
		// One row fits and the list scrolls before the reply, so the cancelled row's view is
		// reused for another rebate.
		list.setAdapter(list2.adapter);
		// At 1 px high only the selected row 2 gets a child view; that rebate is still waiting for
		// review, and its op button starts the cancel.
		scroll(list, 2, 1);
		View waiting = list.getChildAt(0);
		assertEquals("等待审核", text(waiting, R.id.state));
		waiting.findViewById(R.id.op).performClick();
		confirm();
		// Scrolling away and back at 1 px makes the list reuse row 2's view for row 0, and
		// assertSame proves the reuse happened before the cancel reply arrived.
		scroll(list, 1, 1);
		scroll(list, 0, 1);
		assertSame(waiting, list.getChildAt(0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已取消".equals(list2.rebates.get(2).getState());
			}
		});
		// Running what was posted to the main looper lets any UI update from the reply happen; the
		// reused view must still show row 0's own state and not the cancel result.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已通过", text(list.getChildAt(0), R.id.state));
		// row builds fresh views, so these checks see row 2 as the adapter would draw it now:
		// cancelled, with no action button.
		assertEquals("已取消", text(row(list, 2), R.id.state));
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.op).getVisibility());

		// Row 1 is the confirmed rebate offering rebate now, and its detail shows only the rebate
		// now and reback buttons.
		assertEquals("立即返利", text(row(list, 1), R.id.op));
		shadowOf(list).performItemClick(1);
		RebateDetailActivity detail = next(list2, RebateDetailActivity.class);
		waitText(detail, R.id.state, "已确认");
		assertButtons(detail, R.id.rebateNow, R.id.reback);
		click(detail, R.id.rebateNow);
		confirm();
		// The goods list keeps its row, laid out with the footer, while the details reload.
		final ListView goods = (ListView) detail.findViewById(R.id.list);
		// Each poll lays the goods list out 400 px high and requires two children, the goods row
		// plus the footer, so a reload that empties the list even briefly fails at once instead of
		// being waited out.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				scroll(goods, 0, 400);
				assertEquals(2, goods.getChildCount());
				return "返利成功".equals(text(detail, R.id.state));
			}
		});
		// Once the rebate has succeeded no action button is left, and the detail still holds
		// exactly one rebate.
		assertButtons(detail);
		assertEquals(1, detail.rebates.size());

		// A fresh RebateListActivity loads from the server, so the total and the count of three
		// reflect the server's data after the steps above.
		RebateListActivity list1 = start(RebateListActivity.class);
		waitText(list1, R.id.rebateAll, "￥700.0");
		assertEquals(3, list1.adapter.getCount());
		// RebateList3Activity lists two rebates, with the one cancelled above at index 1.
		ListView list3 = (ListView) start(RebateList3Activity.class).findViewById(R.id.list);
		waitRows(list3, 2);
		assertEquals("已取消", text(row(list3, 1), R.id.state));
	}

	@Test
	public void withdrawLowersBalanceAndIsListed() {
		loginDemo();
		final WithdrawActivity w = start(WithdrawActivity.class);
		// Bank names, provinces and the balance arrive separately, so all three must be in before
		// the form is filled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return w.bankNames != null && w.provinces != null && "500".equals(text(w, R.id.balance));
			}
		});
		type(w, R.id.number, "120");
		// pick opens each chooser and taps an item; bank item 1 shows up as 中国建设银行 on the submit
		// screen.
		pick(w, R.id.bank, 1);
		pick(w, R.id.province, 0);
		// Cities load only after a province is picked, so the city chooser has to wait for them.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return w.cities != null;
			}
		});
		pick(w, R.id.city, 0);
		type(w, R.id.bName, "建国路支行");
		type(w, R.id.account, "6222000011112222");
		type(w, R.id.name, "张三");
		type(w, R.id.phone, "13800000000");
		type(w, R.id.identity, "110101199001011234");
		click(w, R.id.next);
		final WithdrawSubmitActivity submit = next(w, WithdrawSubmitActivity.class);
		assertEquals("中国建设银行", text(submit, R.id.bank));
		click(submit, R.id.submit);
		// The submit screen closes once the withdrawal is accepted; on a refusal it stays open, as
		// the last test shows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return submit.isFinishing();
			}
		});
		// 500 − 120 = 380 after the withdrawal is taken off the balance, and the record lists the
		// 120 as under review.
		waitText(start(RebateBalanceActivity.class), R.id.tvTotal, "380");
		ListView records = (ListView) start(WithdrawListActivity.class).findViewById(R.id.list);
		waitRows(records, 1);
		assertEquals("￥120.0", text(row(records, 0), R.id.consume));
		assertEquals("审核中", text(row(records, 0), R.id.right));
	}

	@Test
	public void buyersListAddAndDelete() {
		loginDemo();
		ContactsActivity contacts = start(ContactsActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.list);
		click(contacts, R.id.add);
		final AddContactActivity add = next(contacts, AddContactActivity.class);
		type(add, R.id.name, "李四");
		type(add, R.id.phone, "13900000000");
		click(add, R.id.btn_confirm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// Robolectric does not pass a finished activity's result back to its caller, so the result
		// AddContactActivity set is handed to ContactsActivity by hand.
		shadowOf(contacts).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitRows(list, 1);
		assertEquals("李四", text(row(list, 0), R.id.name));

		// A second ContactsActivity loads from the server, so its row shows the contact was stored
		// there and not only in the first screen's list.
		ContactsActivity again = start(ContactsActivity.class);
		ListView list2 = (ListView) again.findViewById(R.id.list);
		waitRows(list2, 1);
		assertEquals("13900000000", text(row(list2, 0), R.id.phone));
		// The title's right button switches to edit mode with the bottom bar; the item click
		// selects row 0, and delete, once confirmed, removes it.
		click(again, R.id.titleRight);
		assertEquals(View.VISIBLE, again.findViewById(R.id.bottomBar).getVisibility());
		shadowOf(list2).performItemClick(0);
		click(again, R.id.delete);
		confirm();
		waitRows(list2, 0);
		// Counting the shown dialogs first lets the wait tell a new dialog from older ones; the
		// third screen's load counts as done once a dialog it showed has closed, and its empty
		// adapter proves the delete reached the server.
		final int shown = ShadowDialog.getShownDialogs().size();
		ContactsActivity third = start(ContactsActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals(0, third.adapter.getCount());
	}

	@Test
	public void lifecycleAllowsOnlyListedActionsAndWithdrawalNeedsBalance() {
		loginDemo();
		RebateList2Activity list2 = start(RebateList2Activity.class);
		ListView list = (ListView) list2.findViewById(R.id.list);
		waitRows(list, 3);
		// The server approves rebate 1 while the list still shows it as waiting, so row 2 still
		// offers the cancel; its detail then reads 已通过, which ties row 2 to that rebate.
		server.review("1", true);
		row(list, 2).findViewById(R.id.op).performClick();
		confirm();
		// The server refuses to cancel an approved rebate and names the current state in the
		// toast.
		waitToast("取消失败：当前状态（已通过）不能进行此操作");
		shadowOf(list).performItemClick(2);
		RebateDetailActivity detail = next(list2, RebateDetailActivity.class);
		waitText(detail, R.id.state, "已通过");
		// An approved rebate offers confirm and reback; once confirmed it offers rebate now and
		// reback, as row 1 did in the first test.
		assertButtons(detail, R.id.confirm, R.id.reback);
		click(detail, R.id.confirm);
		confirm();
		waitText(detail, R.id.state, "已确认");
		assertButtons(detail, R.id.rebateNow, R.id.reback);

		// A withdrawal of 600 is built directly and handed to the submit screen, skipping the
		// form, so that it exceeds the 500 balance.
		Withdraw w = new Withdraw();
		w.setNumber(600);
		w.setBankCode("ICBC");
		w.setAccount("6222000011112222");
		Intent i = new Intent(list2, WithdrawSubmitActivity.class).putExtra("withdraw", w);
		WithdrawSubmitActivity submit = start(WithdrawSubmitActivity.class, i);
		click(submit, R.id.submit);
		// The refusal quotes the balance, the screen stays open and the balance is unchanged.
		waitToast("提现失败：提现金额超过余额（500.0）");
		assertFalse(submit.isFinishing());
		waitText(start(RebateBalanceActivity.class), R.id.tvTotal, "500");
	}

	/** Scrolls to the row and lays the list out at the given height now, as the next frame would. */
	private static void scroll(ListView list, int pos, int height) {
		list.setSelection(pos);
		// A height of 1 px leaves room for just the selected row, so the other row views leave the
		// list and become free for reuse; the fixed 480 px width keeps every pass alike.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, height);
	}

	private static View row(ListView list, int pos) {
		// With no view to reuse, getView builds a new row from the adapter's current data,
		// whatever the list shows; when the list has footers, getAdapter gives a wrapper whose
		// positions include them.
		return list.getAdapter().getView(pos, null, list);
	}

	private static String text(Object from, int id) {
		// Works for an Activity or a View holder; any other holder, or an id that is not a
		// TextView, throws ClassCastException, and an id that is not found throws
		// NullPointerException.
		View v = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void pick(Activity a, int id, int item) {
		// The click must show its chooser as an AlertDialog at once, because the item is tapped in
		// whichever AlertDialog was shown last.
		click(a, id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void confirm() {
		// Presses the positive button of the most recent AlertDialog, so it must follow right
		// after the action that opened the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void waitRows(final ListView list, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Counts data rows only: an adapter reporting 4 with one footer view counts as 3.
				return list.getAdapter().getCount() - list.getFooterViewsCount() == n;
			}
		});
	}

	private static void waitText(final Object from, final int id, final String s) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(text(from, id));
			}
		});
	}

	private static void waitToast(final String s) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void assertButtons(Activity a, int... shown) {
		// Each of these four must be VISIBLE exactly when listed, so assertButtons(a) with no ids
		// requires all four hidden; listed ids outside the four are ignored.
		int[] all = { R.id.cancel, R.id.reback, R.id.rebateNow, R.id.confirm };
		for (int id : all) {
			boolean expected = false;
			for (int s : shown) {
				expected |= s == id;
			}
			assertEquals(expected, a.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}
}
