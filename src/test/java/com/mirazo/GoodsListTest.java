/*
 * Checks the goods list screens built on AbstractGoodsActivity: search with its electrical and
 * furniture filters, stroll with its ordering tabs, around with its distance filter, and recent
 * views from the local database. Rows are read back through shown, which keeps only Furniture
 * items in adapter order. Server-backed lists are awaited, while recent views are read at once
 * because they come from the database. Paging is checked through loadMoreView, which the tests
 * expect to be visible only while more rows remain.
 */
package com.mirazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.mirazo.model.Furniture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Searching, strolling, goods around and recent views, with their paging. */
public class GoodsListTest extends AppTestBase {

	private static List<String> shown(AbstractGoodsActivity a) {
		ListView l = (ListView) a.findViewById(R.id.list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof Furniture) {
				names.add(((Furniture) o).getName());
			}
		}
		return names;
	}

	private static String distanceOf(AbstractGoodsActivity a, int row) {
		// Builds a fresh row view from the adapter instead of reading one on screen, so it also
		// works for rows that are not laid out.
		View v = a.adapter.getView(row, null, a.goodsListView);
		return ((TextView) v.findViewById(R.id.distanceText)).getText().toString();
	}

	/** Taps the trash and confirms clearing the recent views. */
	private static void clearAll(RecentViewActivity r) {
		click(r, R.id.titleRight);
		// The looper is drained after the confirmation so the clearing posted by the dialog
		// finishes before the caller checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitTop(final AbstractGoodsActivity a, String... names) {
		final List<String> want = Arrays.asList(names);
		// Only the leading rows are compared: for three names, at least three rows must be shown
		// and rows 0 to 2 must match in order, while rows below them don't matter.
		waitFor(() -> shown(a).size() >= want.size() && shown(a).subList(0, want.size()).equals(want));
	}

	@Test
	public void searchElectricalByTypeAndBrandFurnitureByFilterWithPaging() {
		final SearchActivity s = start(SearchActivity.class);
		// The first page holds 10 goods, and load more brings the 11th, after which nothing is
		// left to load.
		waitFor(() -> shown(s).size() == 10 && s.electricalBoard.getAdapter().getCount() == 2 && s.types[4] != null);
		assertEquals(View.VISIBLE, s.loadMoreView.getVisibility());
		s.loadMoreButton.performClick();
		waitFor(() -> shown(s).size() == 11);
		assertEquals(View.GONE, s.loadMoreView.getVisibility());

		// Board row 0, then child 1 of group 1 in the expanded sub-list, then brand row 1 narrow
		// the search to one fridge; getFlatListPosition turns the packed child position into the
		// list row that performItemClick needs.
		s.electricalBoard.performItemClick(null, 0, 0);
		ExpandableListView sub = s.electricalSubList;
		sub.expandGroup(1);
		sub.performItemClick(null, sub.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 1);
		s.electricalBrandList.performItemClick(null, 1, 1);
		waitFor(() -> shown(s).equals(Arrays.asList("海尔对开门冰箱")));
		assertEquals("对开门冰箱 海尔", s.subTypeHint.getText() + " " + s.brandHint.getText());

		// Each titleRight tap switches between the electrical search (10 goods on its first page)
		// and the furniture search (5 goods); on the way back to furniture the category filter is
		// expected to be cleared.
		click(s, R.id.titleRight);
		waitFor(() -> shown(s).size() == 5);
		click(s, R.id.category);
		s.subtypList.performItemClick(null, 1, 1);
		waitFor(() -> shown(s).equals(Arrays.asList("全友布艺沙发", "曲美真皮沙发")));
		assertEquals("沙发", ((Button) s.findViewById(R.id.category)).getText().toString());
		click(s, R.id.titleRight);
		waitFor(() -> shown(s).size() == 10);
		click(s, R.id.titleRight);
		waitFor(() -> shown(s).size() == 5);
		assertEquals("品类", ((Button) s.findViewById(R.id.category)).getText().toString());
	}

	@Test
	public void strollOrdersByTab() {
		StrollActivity s = start(StrollActivity.class);
		// Each tab orders the same goods differently, and only the top three are compared.
		waitTop(s, "索尼55寸液晶电视", "格力1.5匹挂式空调", "海尔对开门冰箱");
		click(s, R.id.sales);
		waitTop(s, "格力1.5匹挂式空调", "索尼55寸液晶电视", "海尔对开门冰箱");
		click(s, R.id.newGoods);
		waitTop(s, "海尔滚筒洗衣机", "美的对开门冰箱", "美的3匹柜式空调");
		click(s, R.id.rebate);
		waitTop(s, "索尼55寸液晶电视", "格力1.5匹挂式空调", "海尔滚筒洗衣机");
	}

	@Test
	public void aroundListsGoodsWithinTheChosenDistance() {
		// The GPS location is set before the activity starts so that its first query uses it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.46);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		final AroundActivity a = start(AroundActivity.class);
		waitFor(() -> shown(a).size() == 6);
		// Row 5 is a goods at the phone's own position, so its distance shows as 0m.
		assertEquals("0m", distanceOf(a, 5));

		// titleRight narrows the distance to two goods, the second 224 m away; distanceAll lifts
		// the limit again, and the fifth row is shown in the kilometre form as 1.1km.
		click(a, R.id.titleRight);
		waitFor(() -> shown(a).size() == 2);
		assertEquals(Arrays.asList("全友布艺沙发", "全友实木双人床"), shown(a));
		assertEquals("224m", distanceOf(a, 1));
		click(a, R.id.distanceAll);
		waitFor(() -> shown(a).size() == 5);
		assertEquals("1.1km", distanceOf(a, 4));
	}

	@Test
	public void recentViewsListNewestFirstAndClear() throws Exception {
		final StrollActivity s = start(StrollActivity.class);
		waitFor(() -> shown(s).size() == 10);
		// Opens goods 0 and then goods 1 from stroll, waiting each time until the local table
		// holds n rows, so both are saved in order before recent views lists them newest first.
		for (int i = 0; i < 2; i++) {
			final long n = i + 1;
			s.goodsListView.performItemClick(null, i, i);
			final FurnitureActivity f = next(s, FurnitureActivity.class);
			waitFor(() -> f.getDBHelper().getDao(Furniture.class).countOf() == n);
		}
		RecentViewActivity r = start(RecentViewActivity.class);
		assertEquals(Arrays.asList("格力1.5匹挂式空调", "索尼55寸液晶电视"), shown(r));
		assertEquals(View.GONE, r.loadMoreView.getVisibility());

		clearAll(r);
		assertTrue(shown(r).isEmpty());
		assertTrue(shown(start(RecentViewActivity.class)).isEmpty());
	}

	@Test
	public void recentViewsPageByTen() throws Exception {
		Dao<Furniture, String> dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class).getDao(Furniture.class);
		// Eleven goods are stored directly with viewTime 1 to 11; at exactly ten rows there is no
		// second page, so load more stays hidden.
		for (int i = 1; i <= 11; i++) {
			Furniture f = new Furniture();
			f.setId("g" + i);
			f.setName("g" + i);
			f.setViewTime(i);
			dao.createOrUpdate(f);
			if (i == 10) {
				RecentViewActivity all = start(RecentViewActivity.class);
				assertEquals(10, shown(all).size());
				assertEquals(View.GONE, all.loadMoreView.getVisibility());
			}
		}
		RecentViewActivity r = start(RecentViewActivity.class);
		// With eleven rows the first page runs from g11 down to g2, and load more appends g1
		// synchronously without a wait.
		assertEquals(10, shown(r).size());
		assertEquals("g11", shown(r).get(0));
		assertEquals(View.VISIBLE, r.loadMoreView.getVisibility());
		assertEquals("加载更多", r.loadMoreButton.getText().toString());
		r.loadMoreButton.performClick();
		assertEquals(11, shown(r).size());
		assertEquals("g1", shown(r).get(10));
		assertEquals(View.GONE, r.loadMoreView.getVisibility());

		RecentViewActivity again = start(RecentViewActivity.class);
		// Clearing a list that had a second page must also hide load more.
		clearAll(again);
		assertEquals(View.GONE, again.loadMoreView.getVisibility());
	}
}
