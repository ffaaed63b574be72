/*
 * Robolectric tests that drive the account screens through the AppTestBase helpers (start, type,
 * click, next, waitFor) and a server helper whose lastMessage and uidOf show what was sent and
 * stored. Each flow waits on an observable result, such as a toast, a new dialog, a finishing
 * activity or MirazoAPP.user, rather than a fixed delay. Most flows end by logging in again to
 * prove what the server kept. confirm and login track or clear earlier state, so an old dialog or
 * toast cannot satisfy a new wait.
 */
package com.mirazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Password reset by phone and mail, password and e-mail change, feedback, VIP request; errcode handling. */
public class AccountSettingsTest extends AppTestBase {
	/**
	 * The tests assume DEMO starts with the password "123456".
	 */
	private static final String DEMO = "demo@example.com", PHONE = "13800000000";

	private static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			// Polls for a toast with exactly this text; toasts shown earlier also count unless
			// ShadowToast.reset has run since.
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	private static void waitFinish(final Activity a) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Waits for an app dialog other than prev, past the loading spinner, and taps its positive button. */
	private static void confirm(final Dialog prev) {
		// prev lets a flow skip a dialog that was already open before its click. After the tap,
		// the main looper is idled so the button's handlers have run before the test continues.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = appDialog();
				return d != null && d != prev;
			}
		});
		((AlertDialog) appDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks for a code for PHONE on the screen and returns the code the server sent. */
	private static String requestCode(VerifyByPhoneActivity v) {
		// The text of the last message the server sent to PHONE is typed back as the code itself.
		type(v, R.id.phone, PHONE);
		click(v, R.id.getVCodeBtn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastMessage(PHONE) != null;
			}
		});
		return server.lastMessage(PHONE);
	}

	/** Logs in through LoginActivity; returns true when the app took the login. */
	private static boolean login(LoginActivity a, String name, String pw) {
		type(a, R.id.username, name);
		type(a, R.id.password, pw);
		// Clearing the toast log and MirazoAPP.user first keeps an earlier login or failure from
		// ending the wait; the result also requires the logged-in name to match.
		ShadowToast.reset();
		MirazoAPP.user = null;
		click(a, R.id.login_Btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MirazoAPP.user != null || ShadowToast.showedToast("登录失败，请检查用户名密码");
			}
		});
		return MirazoAPP.user != null && name.equals(MirazoAPP.user.getName());
	}

	private static boolean login(String name, String pw) {
		return login(start(LoginActivity.class), name, pw);
	}

	@Test
	public void resetPasswordByPhoneThenLogin() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forget);
		// No item is picked in the chooser, so confirming takes the phone route; the mail test
		// picks item 1 first.
		confirm(null);
		VerifyByPhoneActivity verify = next(login, VerifyByPhoneActivity.class);
		type(verify, R.id.verifyCode, requestCode(verify));
		click(verify, R.id.submit_btn);
		ResetPWDActivity reset = next(verify, ResetPWDActivity.class);
		type(reset, R.id.password, "abcdef");
		type(reset, R.id.password_confirm, "abcdef");
		// Records the dialog still open, if any, so confirm waits for the one that the submit
		// opens.
		Dialog before = appDialog();
		click(reset, R.id.submit_btn);
		confirm(before);
		LoginActivity again = next(reset, LoginActivity.class);
		// After the reset, only the new password logs in, and it maps to the uid the server holds
		// for DEMO.
		assertFalse(login(again, DEMO, "123456"));
		assertTrue(login(again, DEMO, "abcdef"));
		assertEquals(server.uidOf(DEMO), MirazoAPP.user.getUid());
	}

	@Test
	public void resetPasswordByMailSendsLink() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forget);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		confirm(null);
		VerifyByMailActivity mail = next(login, VerifyByMailActivity.class);
		type(mail, R.id.Addr, DEMO);
		Dialog before = appDialog();
		click(mail, R.id.submit_btn);
		confirm(before);
		// The mail route sends a message with a reset-token link instead of a code.
		assertTrue(server.lastMessage(DEMO).contains("mobile/mailReset?token="));
		next(mail, LoginActivity.class);
	}

	@Test
	public void changePassword() {
		assertTrue(login(DEMO, "123456"));
		ModifyPasswordActivity m = start(ModifyPasswordActivity.class);
		type(m, R.id.password_org, "123456");
		type(m, R.id.password, "654321");
		type(m, R.id.password_confirm, "654321");
		click(m, R.id.btn_confirm);
		confirm(null);
		// The screen finishes after the success dialog; from then on only the new password works.
		waitFinish(m);
		assertFalse(login(DEMO, "123456"));
		assertTrue(login(DEMO, "654321"));
	}

	@Test
	public void changeLoginEmail() {
		assertTrue(login(DEMO, "123456"));
		String uid = MirazoAPP.user.getUid();
		ModifyEmailActivity m = start(ModifyEmailActivity.class);
		assertEquals("当前邮箱为：" + DEMO, ((TextView) m.findViewById(R.id.tvCurrentEmail)).getText().toString());
		type(m, R.id.new_email, "new@example.com");
		type(m, R.id.password, "123456");
		click(m, R.id.btn_confirm);
		confirm(null);
		waitFinish(m);
		assertFalse(login(DEMO, "123456"));
		assertTrue(login("new@example.com", "123456"));
		// The uid survives the e-mail change, so it is the same account under a new login name.
		assertEquals(uid, MirazoAPP.user.getUid());
	}

	@Test
	public void sendFeedback() {
		FeedbackActivity f = start(FeedbackActivity.class);
		type(f, R.id.feedback, "希望增加更多门店");
		type(f, R.id.email, DEMO);
		click(f, R.id.submitbtn);
		waitToast("反馈成功");
		assertTrue(f.isFinishing());
	}

	@Test
	public void applyForVipDoesNotGrantVip() {
		VipRequestActivity v = start(VipRequestActivity.class);
		int[] ids = {R.id.name, R.id.count, R.id.personName, R.id.phone, R.id.personDep, R.id.personTitle, R.id.applyName, R.id.applyPhone};
		// Parallel to ids: vals[i] goes into field ids[i].
		String[] vals = {"某公司", "200", "张三", "13900000000", "人事部", "经理", "李四", "13700000000"};
		for (int i = 0; i < ids.length; i++) {
			type(v, ids[i], vals[i]);
		}
		click(v, R.id.apply);
		waitToast("申请成功，请耐心等待审批");
		assertTrue(v.isFinishing());
		// The request alone must not make the account VIP.
		assertTrue(login(DEMO, "123456"));
		assertFalse(MirazoAPP.user.isVip());
		click(v, R.id.buy);
		next(v, BuyVipActivity.class);
	}

	@Test
	public void errcodeShowsErrmsgAndSkipsSuccess() {
		VerifyByPhoneActivity p = start(VerifyByPhoneActivity.class);
		type(p, R.id.phone, PHONE);
		type(p, R.id.verifyCode, "000000");
		click(p, R.id.submit_btn);
		waitToast("验证码错误");
		// A wrong code shows the server's message and goes no further: the screen stays and no
		// activity starts.
		assertFalse(p.isFinishing());
		assertNull(shadowOf(p).getNextStartedActivity());
		// A code asked for on an earlier visit: the reset screen still gets the verified number.
		type(p, R.id.verifyCode, requestCode(start(VerifyByPhoneActivity.class)));
		click(p, R.id.submit_btn);
		assertEquals(PHONE, next(p, ResetPWDActivity.class).getIntent().getStringExtra("phone"));

		assertTrue(login(DEMO, "123456"));
		ModifyPasswordActivity m = start(ModifyPasswordActivity.class);
		type(m, R.id.password_org, "wrong1");
		type(m, R.id.password, "654321");
		type(m, R.id.password_confirm, "654321");
		click(m, R.id.btn_confirm);
		confirm(null);
		waitToast("密码错误");
		// A rejected change keeps the screen open for another try.
		assertFalse(m.isFinishing());

		ModifyEmailActivity e = start(ModifyEmailActivity.class);
		type(e, R.id.new_email, "other@example.com");
		type(e, R.id.password, "wrong1");
		Dialog before = appDialog();
		// Clears the same error toast from the password step, so this wait needs a new one.
		ShadowToast.reset();
		click(e, R.id.btn_confirm);
		confirm(before);
		waitToast("密码错误");
		assertFalse(e.isFinishing());

		assertTrue(login(DEMO, "123456"));
		// The new address never reached the server, and the old password still works.
		assertNull(server.uidOf("other@example.com"));
	}
}
