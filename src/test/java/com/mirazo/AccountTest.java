/*
 * Drives the account screens end to end against the BackendServer that AppTestBase prepares: each
 * test starts an activity, types into fields, clicks, and follows the activity that was started
 * through next(), with waitFor running the main looper while asynchronous calls finish. Results
 * are checked in three places: the static MirazoAPP fields, the "userInfo" shared preferences, and
 * the server's own records through uidOf and lastMessage. Several tests set MirazoAPP.user back to
 * null partway through, so the following step must restore or rebuild the user by itself.
 */
package com.mirazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's tiles and city, log in and out, third-party registration, code activation. */
public class AccountTest extends AppTestBase {

	/**
	 * Opens the preference file in private mode 0, where login writes uid, username and password;
	 * the tests read it back to see what login and logout kept.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	/**
	 * Only the latest toast is compared, so an earlier toast with the same text also satisfies the
	 * wait.
	 */
	private static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * The list fills asynchronously, so this first waits for a non-empty adapter and then clicks
	 * the first row whose item equals the text; if no row matches it throws an AssertionError
	 * naming the item.
	 */
	private static void pick(final ListView list, String item) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		ListAdapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (item.equals(ad.getItem(i))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no " + item);
	}

	@Test
	public void homeTilesOpenScreensAndCityIsPicked() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		click(home, R.id.setting);
		next(home, SettingActivity.class);
		click(home, R.id.search);
		next(home, SearchActivity.class);
		click(home, R.id.plan);
		next(home, LoginChoiceActivity.class);

		click(home, R.id.city);
		final CitiesActivity cities = next(home, CitiesActivity.class);
		final ListView list = (ListView) cities.findViewById(R.id.list);
		pick(list, "广东");
		// Picking a province reloads the same list in place with that province's cities, so the
		// test waits for the count to become 2 before picking the city.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		pick(list, "深圳");
		// A city pick is expected to finish the city screen and to store both names in the
		// MirazoAPP statics.
		assertTrue(cities.isFinishing());
		assertEquals("广东", MirazoAPP.province);
		assertEquals("深圳", MirazoAPP.city);
		// The home label is checked only after a pause and resume, which is when the home screen
		// is expected to read MirazoAPP.city again.
		c.pause().resume();
		assertEquals("深圳", ((TextView) home.findViewById(R.id.city)).getText().toString());
	}

	@Test
	public void loginIsSavedReusedByHomeAndLoggedOut() {
		LoginChoiceActivity choice = start(LoginChoiceActivity.class);
		click(choice, R.id.login);
		LoginActivity login = next(choice, LoginActivity.class);
		type(login, R.id.username, "demo@example.com");
		type(login, R.id.password, "123456");
		click(login, R.id.login_Btn);
		next(login, HomeActivity.class);
		// The uid comes from the server's own record, so the check does not depend on how ids are
		// numbered.
		String uid = server.uidOf("demo@example.com");
		assertEquals(uid, MirazoAPP.user.getUid());
		assertEquals(uid, prefs().getString("uid", ""));
		assertEquals("123456", prefs().getString("password", ""));

		// Clearing the in-memory user and starting Home again checks that Home signs in by itself
		// from the saved uid and password; that happens asynchronously, hence the wait.
		MirazoAPP.user = null;
		start(HomeActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MirazoAPP.user != null;
			}
		});
		assertEquals(uid, MirazoAPP.user.getUid());

		SettingActivity setting = start(SettingActivity.class);
		assertEquals("退出", ((Button) setting.findViewById(R.id.login)).getText().toString());
		click(setting, R.id.login);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's positive button may post work, so the looper is drained before checking
		// that the uid is cleared while the username is kept.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MirazoAPP.user);
		assertEquals("", prefs().getString("uid", ""));
		assertEquals("demo@example.com", prefs().getString("username", ""));
	}

	@Test
	public void thirdPartyRegisterAndSkip() {
		LoginChoiceActivity choice = start(LoginChoiceActivity.class);
		click(choice, R.id.register);
		RegisterActivity reg = next(choice, RegisterActivity.class);
		click(reg, R.id.qq);
		final RegisterMoreActivity more = next(reg, RegisterMoreActivity.class);
		type(more, R.id.email, "qq@example.com");
		type(more, R.id.password, "qqpass1");
		// titleRight submits the extra registration details; the only sign that it finished is the
		// screen closing.
		click(more, R.id.titleRight);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return more.isFinishing();
			}
		});
		String uid = server.uidOf("qq@example.com");
		assertNotNull(uid);
		assertEquals(uid, MirazoAPP.user.getUid());
		assertEquals("qq@example.com", prefs().getString("username", ""));

		// The second pass uses a different third-party button and skips the extra details with
		// cancel, so a new account is expected with its own uid and no name.
		MirazoAPP.user = null;
		RegisterActivity reg2 = start(RegisterActivity.class);
		click(reg2, R.id.weibo);
		final RegisterMoreActivity skip = next(reg2, RegisterMoreActivity.class);
		click(skip, R.id.cancel);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return skip.isFinishing();
			}
		});
		assertNotNull(MirazoAPP.user.getUid());
		assertNotEquals(uid, MirazoAPP.user.getUid());
		assertNull(MirazoAPP.user.getName());
	}

	@Test
	public void codeAccountIsActivatedWithSmsCode() {
		JQLoginActivity jq = start(JQLoginActivity.class);
		type(jq, R.id.code, "JQ100001");
		type(jq, R.id.password, "888888");
		click(jq, R.id.activite);
		JQRegisterActivity reg = next(jq, JQRegisterActivity.class);

		TextView link = (TextView) reg.findViewById(R.id.tvAgreeLink);
		Spanned text = (Spanned) link.getText();
		// Calls the first ClickableSpan in the agreement text directly, as a tap on the link
		// would, and expects it to open the disclaimer.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
		next(reg, DisclaimerActivity.class);

		type(reg, R.id.phone, "13900000001");
		// Requesting a code makes the server record an SMS for the number; once the toast confirms
		// the request, lastMessage returns the code to type.
		click(reg, R.id.getVCodeBtn);
		waitToast("已提成功交手机号码");
		type(reg, R.id.verifyCode, server.lastMessage("13900000001"));
		type(reg, R.id.email, "jq@example.com");
		type(reg, R.id.password, "newpass1");
		type(reg, R.id.pwdconfirm, "newpass1");
		click(reg, R.id.submitBtn);
		next(reg, HomeActivity.class);
		assertEquals(server.uidOf("jq@example.com"), MirazoAPP.user.getUid());

		// Logging in afresh shows that the activated account accepts the email and password chosen
		// during activation.
		MirazoAPP.user = null;
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, "jq@example.com");
		type(login, R.id.password, "newpass1");
		click(login, R.id.login_Btn);
		next(login, HomeActivity.class);
		assertEquals(server.uidOf("jq@example.com"), MirazoAPP.user.getUid());
	}

	@Test
	public void wrongPasswordAndUnknownCodeAreRefused() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, "demo@example.com");
		type(login, R.id.password, "wrong1");
		click(login, R.id.login_Btn);
		// A refused login must leave both the in-memory user and the saved uid empty.
		waitToast("登录失败，请检查用户名密码");
		assertNull(MirazoAPP.user);
		assertEquals("", prefs().getString("uid", ""));

		JQLoginActivity jq = start(JQLoginActivity.class);
		type(jq, R.id.code, "JQ999999");
		type(jq, R.id.password, "888888");
		click(jq, R.id.activite);
		waitToast("激活失败：激活码无效或已激活");
		// An unknown code only shows a toast and starts no other activity.
		assertNull(shadowOf(jq).getNextStartedActivity());
	}
}
