/*
 * Exercises the goods detail screen and the screens it leads to. FurnitureActivity is opened with
 * a Furniture extra and is followed by taps into the large image gallery, the login choice, the
 * collect list, the shop maps and comments. Collected ids are read back by opening
 * CollectListActivity, and map markers are counted through the last overlay of the MapView. Tests
 * that need a user call login first, and the city used for shop lookups is set directly in
 * MirazoAPP.city.
 */
package com.mirazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.mirazo.model.Comment;
import com.mirazo.model.Furniture;
import com.mirazo.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods detail, collect and the purchase plan, where to buy, comments. */
public class GoodsDetailTest extends AppTestBase {

	/**
	 * Adds user_id and nick to the demo user; the nick is what a written comment is expected to
	 * show as its author.
	 */
	private static void login() {
		User u = loginDemo();
		u.setUser_id("1");
		u.setNick("演示用户");
	}

	/** Opens the detail the way goods lists do and waits for mobile/goodsInfo. */
	private static FurnitureActivity detail(String id, String name, int type) {
		// Only id, name and type are set; the rest of the detail is expected to come from the
		// server, which the wait on the detail text confirms.
		Furniture f = new Furniture();
		f.setId(id);
		f.setName(name);
		f.setType(type);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FurnitureActivity.class);
		i.putExtra("furniture", f);
		final FurnitureActivity a = start(FurnitureActivity.class, i);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The detail text stays empty until the goods info response is applied, so its
				// length is the ready signal.
				return ((TextView) a.findViewById(R.id.detail)).length() > 0;
			}
		});
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitText(final Activity a, final int id, final String expected) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(a, id));
			}
		});
	}

	private static List<String> collected() {
		final CollectListActivity c = start(CollectListActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// page is read directly, and a value above 1 is taken to mean the first page has
				// loaded.
				return c.page > 1;
			}
		});
		List<String> ids = new ArrayList<String>();
		ListView list = (ListView) c.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Items that are not Furniture are skipped, so only goods ids are returned.
			if (list.getItemAtPosition(i) instanceof Furniture) {
				ids.add(((Furniture) list.getItemAtPosition(i)).getId());
			}
		}
		return ids;
	}

	private static ItemizedOverlay<?> markers(Activity a, int count) {
		List<Overlay> overlays = ((MapView) a.findViewById(R.id.bmapView)).getOverlays();
		// The newest overlay is taken to hold the markers; getItem must succeed for every index
		// below count and throw at count, so for count 3 exactly items 0, 1 and 2 exist.
		ItemizedOverlay<?> o = (ItemizedOverlay<?>) overlays.get(overlays.size() - 1);
		for (int i = 0; i < count; i++) {
			o.getItem(i);
		}
		try {
			o.getItem(count);
			throw new AssertionError("more than " + count + " markers");
		} catch (IndexOutOfBoundsException e) {
			return o;
		}
	}

	@Test
	public void detailShowsInfoImagesSharesAndIsSavedAsRecentView() throws Exception {
		FurnitureActivity a = detail("101", "索尼55寸液晶电视", 1);
		assertEquals("索尼55寸液晶电视", text(a, R.id.name));
		assertEquals("屏幕：55英寸 4K，系统：Android TV", text(a, R.id.detail));
		assertEquals("80", text(a, R.id.rebateNumber));
		ViewPager pager = (ViewPager) a.findViewById(R.id.image);
		assertEquals(3, pager.getAdapter().getCount());
		// Tapping the third page should open the gallery on index 2 with all three images.
		pager.getChildAt(2).performClick();
		LargeImageActivity large = next(a, LargeImageActivity.class);
		assertEquals(2, large.galleryViewPager.getCurrentItem());
		assertEquals(3, large.galleryViewPager.getAdapter().getCount());
		assertTrue(large.images.get(2).endsWith("img/tv_3_big.png"));

		// After the titleRight tap, the local Furniture table is expected to hold this goods with
		// a positive viewTime, which is what recent views list.
		click(a, R.id.titleRight);
		Furniture saved = a.getDBHelper().getDao(Furniture.class).queryBuilder().where().gt("viewTime", 0).queryForFirst();
		assertEquals("索尼55寸液晶电视", saved.getName());
	}

	@Test
	public void collectAndUncollectNeedLoginAndReachTheServer() {
		FurnitureActivity a = detail("101", "索尼55寸液晶电视", 1);
		// With no user signed in, collecting leads to the login choice instead of the server.
		click(a, R.id.collect);
		next(a, LoginChoiceActivity.class);

		login();
		a = detail("101", "索尼55寸液晶电视", 1);
		click(a, R.id.collect);
		waitText(a, R.id.collect, "取消收藏");
		assertEquals("[101]", collected().toString());
		// A freshly opened detail also shows the collected state, so that state comes from the
		// server and not from the first screen's memory.
		assertEquals("取消收藏", text(detail("101", "索尼55寸液晶电视", 1), R.id.collect));
		click(a, R.id.collect);
		waitText(a, R.id.collect, "收藏");
		assertTrue(collected().isEmpty());
	}

	@Test
	public void purchasePlanDeletesSelectedAndGoesShopping() {
		login();
		MirazoAPP.city = "北京";
		// Blank names and type 0 are enough, because each detail loads its own info before it is
		// collected.
		for (String id : new String[] {"101", "201", "203"}) {
			FurnitureActivity a = detail(id, "", 0);
			click(a, R.id.collect);
			waitText(a, R.id.collect, "取消收藏");
		}
		final CollectListActivity c = start(CollectListActivity.class);
		final ListView list = (ListView) c.findViewById(R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		// The list holds 101, 201 and 203, so row 1 is 201; after the confirmed delete the server
		// should keep 101 and 203.
		click(c, R.id.titleRight);
		shadowOf(list).performItemClick(1);
		click(c, R.id.delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("[101, 203]", collected().toString());

		// Rows 0 and 1 are now 101 and 203, and both are selected for shopping.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		click(c, R.id.goShopping);
		next(c, ShopMapActivity.class);
		// With no last known location the map screen reports a location failure; a GPS location is
		// then set on the shadow LocationManager and shopping is tried again.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("定位失败，请检查是否打开GPS");
			}
		});
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.91);
		here.setLongitude(116.46);
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		click(c, R.id.goShopping);
		final ShopMapActivity map = next(c, ShopMapActivity.class);
		final ExpandableListAdapter shops = ((android.widget.ExpandableListView) map.findViewById(R.id.list)).getExpandableListAdapter();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each of the three shop groups holds the selected goods it sells: the first holds
				// only 101 and the second holds 203.
				return shops.getGroupCount() == 3;
			}
		});
		assertEquals("国美电器(建国路店)", ((com.mirazo.model.Shop) shops.getGroup(0)).getName());
		assertEquals(1, shops.getChildrenCount(0));
		assertEquals("101", ((Furniture) shops.getChild(0, 0)).getId());
		assertEquals("宜家家居(东三环店)", ((com.mirazo.model.Shop) shops.getGroup(1)).getName());
		assertEquals("203", ((Furniture) shops.getChild(1, 0)).getId());
		markers(map, 3).onTap(2);
		assertEquals("苏宁电器(中关村店)", map.shopNameView.getText().toString());
		// checkActivities(true) makes startActivity fail when no activity resolves the intent, so
		// goThere ends in its no-map-app toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		map.goThere.performClick();
		assertEquals("未找到地图应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whereToBuyListsTheCityShopsOnTheMap() {
		MirazoAPP.city = "北京";
		FurnitureActivity a = detail("101", "索尼55寸液晶电视", 1);
		click(a, R.id.shopLoc);
		ShopMap2Activity map = next(a, ShopMap2Activity.class);
		final ListView list = (ListView) map.findViewById(R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2;
			}
		});
		assertEquals("国美电器(建国路店)", ((com.mirazo.model.Shop) list.getItemAtPosition(0)).getName());
		assertEquals("苏宁电器(中关村店)", ((com.mirazo.model.Shop) list.getItemAtPosition(1)).getName());
		// Tapping marker 1 shows the second listed shop's name, which ties marker order to list
		// order.
		markers(map, 2).onTap(1);
		assertEquals("苏宁电器(中关村店)", map.shopNameView.getText().toString());
	}

	@Test
	public void commentsAreListedAndWritten() {
		login();
		FurnitureActivity a = detail("201", "全友布艺沙发", 0);
		click(a, R.id.comment);
		CommentsListActivity list = next(a, CommentsListActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该商品还没有人评论".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		click(list, R.id.titleRight);
		final AddCommentActivity add = next(list, AddCommentActivity.class);
		// Submitting empty text is refused at once with a toast.
		click(add, R.id.titleRight);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.comment)).setText("坐着很舒服");
		click(add, R.id.titleRight);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// The result of the separately built AddCommentActivity is passed to the list by hand; the
		// new comment is expected in row 0.
		shadowOf(list).receiveResult(new Intent(list, AddCommentActivity.class), Activity.RESULT_OK,
				shadowOf(add).getResultIntent());
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals("坐着很舒服", ((Comment) rows.getItemAtPosition(0)).getContent());

		// Reopening with the same intent shows the comment reached the server and carries the
		// signed-in user's nick.
		final CommentsListActivity again = start(CommentsListActivity.class, list.getIntent());
		final ListView rows2 = (ListView) again.findViewById(R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows2.getCount() == 1;
			}
		});
		Comment c = (Comment) rows2.getItemAtPosition(0);
		assertEquals("坐着很舒服", c.getContent());
		assertEquals("演示用户", c.getNick());
	}
}
