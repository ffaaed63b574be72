/*
 * Covers the rebate and discount forms for a signed-in user: the VIP board and balance, a rebate
 * filled through list dialogs with a gallery photo, the shop being dropped when the city changes,
 * and a discount applied twice to reach the limit. Fields are chosen with pick, which taps a view
 * and selects a row by label in the dialog that appDialog finds. Lists loaded from the server are
 * awaited through the activity's own fields before the next pick, and results are read from the
 * follow-on screens that next opens and from the rebate list.
 */
package com.mirazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.model.ElectricalType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The VIP rebate board and balance, a rebate with a photo, a discount within and over the limit. */
public class RebateApplyTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view, then picks the row with the label in the list dialog it opens. */
	private static void pick(Activity a, int id, String label) {
		click(a, id);
		// The dialog's list is taken as the first child of its content view, so this works only
		// for dialogs whose content is a single ListView.
		ListView l = (ListView) ((ViewGroup) appDialog().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < l.getCount(); i++) {
			if (label.equals(l.getItemAtPosition(i))) {
				shadowOf(l).performItemClick(i);
				return;
			}
		}
		fail("no " + label);
	}

	@Test
	public void vipOpensRebateBoardAndBalance() {
		String uid = server.uidOf("demo@example.com");
		// VIP is set on the server and credentials are saved in preferences, so Home signs in a
		// VIP user by itself without the login screen.
		server.setVip(uid, true);
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("uid", uid)
				.putString("username", "demo@example.com").putString("password", "123456").commit();
		HomeActivity home = start(HomeActivity.class);
		waitFor(() -> MirazoAPP.user != null);
		assertTrue(MirazoAPP.user.isVip());
		click(home, R.id.rebate);
		RebateBoardActivity board = next(home, RebateBoardActivity.class);
		click(board, R.id.rebateAll);
		final RebateBalanceActivity balance = next(board, RebateBalanceActivity.class);
		waitFor(() -> text(balance, R.id.tvTotal).length() > 0);
		assertEquals("500", text(balance, R.id.tvTotal));
		assertEquals("540", text(balance, R.id.tvDiscount));
		assertEquals("27000", text(balance, R.id.tvMonthLimit));
	}

	@Test
	public void rebateWithPhotoIsSavedWaitingForReview() throws Exception {
		loginDemo();
		final AddRebateActivity a = start(AddRebateActivity.class);
		// Each pick needs data loaded before it: cities before the province, shop names and the
		// city after the brand, and models after the type.
		waitFor(() -> a.cities != null);
		pick(a, R.id.province, "北京");
		pick(a, R.id.brand, "全友");
		waitFor(() -> a.shopNames != null && "北京".equals(a.city));
		pick(a, R.id.shopSheet, "全友家居(国贸店)");
		pick(a, R.id.type, "床");
		waitFor(() -> a.models != null);
		pick(a, R.id.model, "QY-201");
		a.timeText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		a.countview.setText("2");
		a.buyNoView.setText("NO123");
		// A lone dot is not a valid price, so done is refused with a toast before the real price
		// is set.
		a.priceText.setText(".");
		click(a, R.id.done);
		assertEquals("请填写正确的商品单价", ShadowToast.getTextOfLatestToast());
		a.priceText.setText("3000");

		// A real 16×16 JPEG is written to a temp file, and a RoboCursor maps the picked content
		// Uri to that path in the DATA column, so the activity can resolve the gallery result to a
		// file.
		File jpeg = File.createTempFile("receipt", ".jpg");
		jpeg.deleteOnExit();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		Uri picked = Uri.parse("content://gallery/images/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { jpeg.getPath() } });
		shadowOf(a.getContentResolver()).setCursor(picked, cursor);
		click(a, R.id.rebateUpload);
		// Row 1 of the upload dialog fires an ACTION_PICK intent, and its result is delivered by
		// hand with the picked Uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(Arrays.asList(jpeg.getPath()), a.wall.getImages());

		click(a, R.id.done);
		final RebateSubmitActivity submit = next(a, RebateSubmitActivity.class);
		// Total is count times price: 2 × 3000 = 6000.0.
		assertEquals("6000.0", text(submit, R.id.total));
		click(submit, R.id.submit);
		waitFor(() -> submit.isFinishing());
		// The submit screen finishes with submit=true, and the new rebate is expected first in the
		// list, waiting for review.
		assertTrue(shadowOf(submit).getResultIntent().getBooleanExtra("submit", false));

		final RebateList2Activity list = start(RebateList2Activity.class);
		waitFor(() -> list.rebates.size() > 0);
		assertEquals("全友实木双人床", list.rebates.get(0).getGoodsName());
		assertEquals("等待审核", list.rebates.get(0).getState());
		assertEquals(6000.0, list.rebates.get(0).getConsume(), 0.001);
	}

	@Test
	public void changingTheCityDropsTheShopPicked() {
		loginDemo();
		final AddRebateActivity a = start(AddRebateActivity.class);
		waitFor(() -> a.cities != null);
		pick(a, R.id.province, "广东");
		// Picking this province sets a city without a separate city pick, so the test waits for it
		// before loading shops.
		waitFor(() -> "广州".equals(a.city));
		pick(a, R.id.brand, "全友");
		waitFor(() -> a.shopNames != null);
		pick(a, R.id.shopSheet, "全友家居工厂店");
		// Switching the city must clear both the chosen shop id and the shop label.
		pick(a, R.id.city, "深圳");
		assertNull(a.shopId);
		assertEquals("", text(a, R.id.shop));
	}

	/** Fills one 格力 挂式空调 (goods 104) at 3000 in shop 1 and taps done. */
	private static AddDiscountActivity applyForAirConditioner() {
		final AddDiscountActivity a = start(AddDiscountActivity.class);
		waitFor(() -> a.shopNames != null && a.electricalTypes.size() > 0);
		pick(a, R.id.shopSheet, "国美电器(建国路店)");
		click(a, R.id.type);
		Dialog d = ShadowDialog.getLatestDialog();
		// Group 0 is expanded first; flat row 2 is then its second child, whose click fills the
		// leaf list.
		final ExpandableListView groups = (ExpandableListView) d.findViewById(R.id.list);
		groups.performItemClick(null, 0, 0);
		waitFor(() -> groups.isGroupExpanded(0));
		groups.performItemClick(null, 2, 0);
		final ListView leaves = (ListView) d.findViewById(R.id.list2);
		waitFor(() -> leaves.getCount() > 0);
		assertEquals("挂式空调", ((ElectricalType) leaves.getItemAtPosition(0)).getName());
		shadowOf(leaves).performItemClick(0);
		// subTypes must be loaded for the chosen leaf type before the brand is picked.
		waitFor(() -> a.currentType.getSubTypes() != null);
		pick(a, R.id.brand, "格力");
		waitFor(() -> a.models != null);
		pick(a, R.id.model, "KFR-35GW");
		a.priceText.setText("3000");
		click(a, R.id.done);
		return a;
	}

	@Test
	public void discountWithinDayLimitGivesCouponsThenOverItShowsLimits() {
		loginDemo();
		AddDiscountActivity a = applyForAirConditioner();
		AfterDiscountActivity after = next(a, AfterDiscountActivity.class);
		// One unit at 3000 gives a rebate shown as 2460.0; the coupon code is W, eight digits,
		// four more digits and 01.
		assertEquals("3000.0", text(after, R.id.total));
		assertEquals("2460.0", text(after, R.id.rebate));
		ListView rows = (ListView) after.findViewById(R.id.list);
		TextView code = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.code);
		assertTrue(code.getText().toString().matches("券号：W\\d{8}\\d{4}01"));

		AddDiscountActivity again = applyForAirConditioner();
		// Applying the same thing again goes over the limit, and the fail screen shows the counts
		// and total the server reports.
		AddDiscountFailActivity failed = next(again, AddDiscountFailActivity.class);
		assertEquals("超过折上折额度限制", text(failed, R.id.failMsg));
		assertEquals("2", text(failed, R.id.today));
		assertEquals("5", text(failed, R.id.month));
		assertEquals("30000.0", text(failed, R.id.total));
		// Back on the form: the entry is listed once and a second done does not add it again.
		assertEquals((int) again.item_height, again.rebatesListView.getLayoutParams().height);
		click(again, R.id.done);
		assertEquals(1, again.rebates.size());
	}
}
