/*
 * Checks the settings, purchase card and help screens under Robolectric, against the server from
 * AppTestBase. login sets the demo account's VIP flag on the server, writes its credentials into
 * the userInfo preferences, starts HomeActivity and waits until MirazoAPP.user is set, so the user
 * object comes from the app's own sign-in. page waits for the last HTML a screen loaded into its
 * WebView and returns it for text checks. MirazoAPP.user is shared state: the avatar and card
 * tests read it, and the help test sets it directly instead of signing in.
 */
package com.mirazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mirazo.model.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Settings (avatar, update, help, about), the purchase card and the help pages. */
public class SettingsTest extends AppTestBase {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	private static void login(boolean vip) {
		// The VIP flag is set on the server before sign-in, and vipBindsAndUnbindsPurchaseCard
		// relies on it to show the buy card.
		server.setVip(server.uidOf("demo@example.com"), vip);
		prefs().edit().putString("uid", "x").putString("username", "demo@example.com").putString("password", "123456").commit();
		start(HomeActivity.class);
		waitFor(() -> MirazoAPP.user != null);
	}

	private static String page(Activity a) {
		final WebView w = (WebView) a.findViewById(R.id.webView);
		// The page arrives after the screen starts, hence the poll; only loadDataWithBaseURL is
		// watched, so a page loaded any other way never ends the wait.
		waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void settingsChangesAvatarChecksUpdateAndShowsHelpAndAbout() throws Exception {
		login(false);
		final SettingActivity s = start(SettingActivity.class);
		click(s, R.id.help);
		assertTrue(page(next(s, UserHellp2Activity.class)).contains("登录后即可收藏商品"));
		click(s, R.id.about);
		assertTrue(page(next(s, AboutActivity.class)).contains("必采"));

		// The update check answers with a toast saying the version is already the newest.
		click(s, R.id.update);
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// Inserting into MediaStore gives a content uri whose DATA column names a file path; a
		// real 40×30 JPEG is written there so the app has actual bytes to upload.
		Uri img = s.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Cursor c = s.getContentResolver().query(img, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File jpg = new File(c.getString(0));
		c.close();
		jpg.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		final String before = MirazoAPP.user.getAvatar();
		// Item 1 of the avatar dialog picks from the gallery, which starts ACTION_PICK for a
		// result; the uri of the written image is handed back as the pick.
		click(s, R.id.userImageBoard);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(img));
		waitFor(() -> !before.equals(MirazoAPP.user.getAvatar()));
		// The new avatar lives under the server's img/avatar path, and its first bytes 0xFF 0xD8
		// are the JPEG start-of-image marker, so the uploaded image really reached the server.
		assertTrue(MirazoAPP.user.getAvatar().startsWith(server.baseUrl() + "img/avatar"));
		try (InputStream in = new URL(MirazoAPP.user.getAvatar()).openStream()) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}

		// A picked image whose provider returns no row is ignored.
		Uri gone = Uri.parse("content://gallery/images/8");
		// The empty cursor keeps the DATA column but has no rows; the avatar is compared straight
		// after the result, with no wait.
		RoboCursor empty = new RoboCursor();
		empty.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		empty.setResults(new Object[0][]);
		shadowOf(s.getContentResolver()).setCursor(gone, empty);
		String avatar = MirazoAPP.user.getAvatar();
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gone));
		assertEquals(avatar, MirazoAPP.user.getAvatar());
	}

	@Test
	public void vipBindsAndUnbindsPurchaseCard() {
		login(true);
		SettingActivity s = start(SettingActivity.class);
		// A VIP user sees the buy card entry, and the card screen starts unbound.
		assertEquals(View.VISIBLE, s.findViewById(R.id.buyCard).getVisibility());
		click(s, R.id.buyCard);
		final BuycardActivity b = next(s, BuycardActivity.class);
		final TextView label = (TextView) b.findViewById(R.id.buyCard);
		assertEquals("未绑定", label.getText().toString());
		((EditText) b.findViewById(R.id.cardNo)).setText("62250001");
		click(b, R.id.bind);
		// Binding shows the number and writes it to both MirazoAPP.user and the buycard
		// preference; unbinding stores an empty string, not null, in both and restores the 未绑定
		// label.
		waitFor(() -> "62250001".equals(label.getText().toString()));
		assertEquals("62250001", MirazoAPP.user.getBuyCard());
		assertEquals("62250001", prefs().getString("buycard", null));
		click(b, R.id.unbind);
		waitFor(() -> "未绑定".equals(label.getText().toString()));
		assertEquals("", MirazoAPP.user.getBuyCard());
		assertEquals("", prefs().getString("buycard", null));
	}

	@Test
	public void helpPagesShowDiscountRebateAndFoldingSections() {
		// Only the uid is set, without signing in, and that is enough for these screens to open.
		MirazoAPP.user = new User();
		MirazoAPP.user.setUid(server.uidOf("demo@example.com"));
		RebateBoardActivity board = start(RebateBoardActivity.class);
		// The right title button of each rebate screen opens that screen's help.
		click(board, R.id.titleRight);
		assertTrue(page(next(board, ErebateHelpActivity.class)).contains("折上折说明"));

		RebateListActivity list = start(RebateListActivity.class);
		click(list, R.id.titleRight);
		RebateHelpActivity rebateHelp = next(list, RebateHelpActivity.class);
		assertEquals("如何申请返利", ((TextView) rebateHelp.findViewById(R.id.titleText)).getText().toString());

		RebateList3Activity list3 = start(RebateList3Activity.class);
		click(list3, R.id.titleRight);
		FrebateHelpActivity f = next(list3, FrebateHelpActivity.class);
		View help1 = f.findViewById(R.id.help1);
		// help1 starts folded; tapping its title unfolds only help1 while help2 stays folded, and
		// a second tap folds it again.
		assertEquals(View.GONE, help1.getVisibility());
		click(f, R.id.help1Title);
		assertEquals(View.VISIBLE, help1.getVisibility());
		assertEquals(View.GONE, f.findViewById(R.id.help2).getVisibility());
		click(f, R.id.help1Title);
		assertEquals(View.GONE, help1.getVisibility());
	}
}
