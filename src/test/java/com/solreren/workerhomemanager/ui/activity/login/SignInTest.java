/*
 * Drives the sign-in screens with Robolectric against the test server: password login, code login
 * with the code read from an SMS, a first code login that sets a password, password recovery and
 * registration. Each test builds LoginWithPwdActivity and reaches the other screens through
 * started(...). Server replies arrive asynchronously, so tests wait on toasts, field text or
 * isFinishing with waitUntil instead of asserting at once. The helpers click only enabled views
 * and check that the login button stays off while the agreement box is unchecked.
 */
package com.solreren.workerhomemanager.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solreren.workerhomemanager.AppTestBase;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 6: password login, code login (and setting a password), forgotten password, register. */
public class SignInTest extends AppTestBase {

    /** The phone's SMS inbox: a message arriving notifies the observers of content://sms. */
    public static class SmsInbox extends ContentProvider {
        /**
         * The last inserted message body, or null before any insert.
         */
        private String body;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
            if (body != null) {
                cursor.addRow(new Object[]{body});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The body is stored before notifyChange so that an observer querying in response
            // already reads the new message.
            body = values.getAsString("body");
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void installed() {
        // Runs before each test and clears the first-start flag in the app's store.
        dao().setFirstStart(false);
    }

    @Test
    public void passwordLogin() throws Exception {
        LoginWithPwdActivity login = Robolectric.buildActivity(LoginWithPwdActivity.class).setup().get();
        type(login, R.id.et_login_account, "13800000001");
        // the button stays off without a password; the agreement box turns it on
        login.findViewById(R.id.login_agreement).performClick();
        login.findViewById(R.id.login_agreement).performClick();
        // click asserts the button is enabled, so this checks that a phone number with the
        // agreement checked turns it on.
        click(login, R.id.login_btnLogin);
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        // The wrong password is typed while the agreement is unchecked, which also asserts the
        // button is off then.
        typeWithoutAgreement(login, R.id.et_password, "654321");
        click(login, R.id.login_btnLogin);
        waitForToast("手机号或密码错误");
        type(login, R.id.et_password, "123456");
        click(login, R.id.login_btnLogin);
        waitUntil("login", login::isFinishing);
        started(login, ContainerActivity.class);
        // The worker id the server gives this phone is stored once login succeeds.
        assertEquals("10001", dao().getString("workerId"));
    }

    @Test
    public void codeLogin() throws Exception {
        // Registers SmsInbox under the "sms" authority, so the inserts below reach it and its
        // notifyChange wakes the screen's SMS observer.
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        LoginWithPwdActivity pwd = Robolectric.buildActivity(LoginWithPwdActivity.class).setup().get();
        click(pwd, R.id.tv_loginReviCode);
        LoginActivity login = started(pwd, LoginActivity.class);
        assertEquals("登录", text(login, R.id.tv_main_title));
        type(login, R.id.et_login_account, "13800000001");
        click(login, R.id.mBtnVerify);
        // Once the code request succeeds the button counts down from 60; idleFor(1000) advances
        // one second, giving "(59)重发", and the button stays disabled meanwhile.
        waitUntil("countdown", () -> "(60)重发".equals(text(login, R.id.mBtnVerify)));
        idleFor(1000);
        assertEquals("(59)重发", text(login, R.id.mBtnVerify));
        assertFalse(login.findViewById(R.id.mBtnVerify).isEnabled());
        // The code the test server issued for this phone.
        String code = server.lastCode("13800000001");

        // Builds a wrong code of the same length by changing only the first character: "123456"
        // becomes "923456", and "987654" becomes "087654".
        typeWithoutAgreement(login, R.id.et_password, code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
        click(login, R.id.login_btnLogin);
        waitForToast("验证码错误");

        ContentValues sms = new ContentValues();
        sms.put("body", "【工人之家】您的验证码是" + code + ",5分钟内有效。");
        // The screen reads this message from SmsInbox and puts the code into the code field.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        waitUntil("code filled in", () -> code.equals(text(login, R.id.et_password)));
        // a later SMS without a code leaves the field alone
        sms.put("body", "【建设银行】您尾号6621的储蓄卡12月18日收入人民币280.00元。");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        idleFor(100);
        // The later, code-free message must not overwrite the code already filled in.
        assertEquals(code, text(login, R.id.et_password));
        click(login, R.id.login_btnLogin);
        waitUntil("login", login::isFinishing);
        started(login, ContainerActivity.class);
        // A successful code login also finishes the password screen that opened the code screen.
        assertTrue(pwd.isFinishing());
    }

    @Test
    public void codeLoginOfAPhoneWithoutPasswordSetsOne() throws Exception {
        LoginWithPwdActivity pwd = Robolectric.buildActivity(LoginWithPwdActivity.class).setup().get();
        click(pwd, R.id.tv_loginReviCode);
        // Per the test's name, this phone has no password yet, so logging in with a code leads to
        // the password-setting screen.
        SettingPwdActivity setPwd = codeThenPasswordScreen(started(pwd, LoginActivity.class), "13800000002");
        setPasswords(setPwd, "abcd", "abce");
        assertEquals("两次密码输入不一致,请重新填写", ShadowToast.getTextOfLatestToast());
        // A mismatch clears the first password field.
        assertEquals("", text(setPwd, R.id.et_pwd));
        setPasswords(setPwd, "abcd", "abcd");
        waitUntil("signed in", setPwd::isFinishing);
        started(setPwd, MyinfoActivity.class);
        assertEquals("10002", dao().getString("workerId"));
        // a restart reaches the home screen, whose calls carry the stored token
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Advances 2.5 s of scheduled time so the start screen can move on to the home screen.
        idleFor(2500);
        started(start, ContainerActivity.class);
        // The home screen's calls store the chat account id for worker 10002.
        waitUntil("chat account", () -> "w10002".equals(dao().getString("userUcId")));
    }

    @Test
    public void forgottenPassword() throws Exception {
        LoginWithPwdActivity pwd = Robolectric.buildActivity(LoginWithPwdActivity.class).setup().get();
        click(pwd, R.id.tv_forgetpwd);
        LoginActivity login = started(pwd, LoginActivity.class);
        // The same code screen, titled for recovery when it is opened from the forgotten-password
        // link.
        assertEquals("找回密码", text(login, R.id.tv_main_title));
        SettingPwdActivity setPwd = codeThenPasswordScreen(login, "13800000001");
        setPasswords(setPwd, "new-pass", "new-pass");
        waitUntil("password set", setPwd::isFinishing);

        LoginWithPwdActivity again = Robolectric.buildActivity(LoginWithPwdActivity.class).setup().get();
        type(again, R.id.et_login_account, "13800000001");
        type(again, R.id.et_password, "123456");
        click(again, R.id.login_btnLogin);
        // After the reset, the old password is refused.
        waitForToast("手机号或密码错误");
        type(again, R.id.et_password, "new-pass");
        click(again, R.id.login_btnLogin);
        waitUntil("login", again::isFinishing);
        started(again, ContainerActivity.class);
    }

    @Test
    public void register() throws Exception {
        LoginWithPwdActivity pwd = Robolectric.buildActivity(LoginWithPwdActivity.class).setup().get();
        click(pwd, R.id.tv_register);
        RegistActivity regist = started(pwd, RegistActivity.class);
        type(regist, R.id.et_login_account, "13900000000");
        type(regist, R.id.et_login_pwd, "abcd");
        click(regist, R.id.mBtnVerify);
        waitForToast("验证码已经发送,请注意查收");
        // a second code after the countdown leaves one SMS observer
        idleFor(60000);
        click(regist, R.id.mBtnVerify);
        waitUntil("second countdown", () -> "(60)重发".equals(text(regist, R.id.mBtnVerify)));
        assertEquals(1, shadowOf(regist.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).size());
        typeWithoutAgreement(regist, R.id.et_password, server.lastCode("13900000000"));
        click(regist, R.id.login_btnLogin);
        waitUntil("registered", regist::isFinishing);
        started(regist, ContainerActivity.class);
        // After registration, the home screen shows this dialog.
        assertEquals("提交个人信息并审核通过后方可进行接单操作",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Asks for a code on the code screen, types it and logs in, which opens the password screen. */
    private SettingPwdActivity codeThenPasswordScreen(LoginActivity login, String phone) throws Exception {
        type(login, R.id.et_login_account, phone);
        click(login, R.id.mBtnVerify);
        waitForToast("验证码已经发送,请注意查收");
        type(login, R.id.et_password, server.lastCode(phone));
        click(login, R.id.login_btnLogin);
        // The login reply is asynchronous, so this waits until some activity has been started
        // before checking which one.
        waitUntil("password screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return started(login, SettingPwdActivity.class);
    }

    private static void setPasswords(SettingPwdActivity screen, String pwd, String again) {
        type(screen, R.id.et_pwd, pwd);
        type(screen, R.id.et_repwd, again);
        // btn_ is the password screen's confirm button.
        click(screen, R.id.btn_);
    }

    /** With the agreement unchecked, typing this leaves the button off; the agreement is then checked again. */
    private static void typeWithoutAgreement(Activity screen, int field, String text) {
        View agreement = screen.findViewById(R.id.login_agreement);
        // The first click unchecks the box and the second checks it again, so the screen ends in
        // its earlier state.
        agreement.performClick();
        type(screen, field, text);
        assertFalse(screen.findViewById(R.id.login_btnLogin).isEnabled());
        agreement.performClick();
    }

    private void waitForToast(String text) throws Exception {
        waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Fails the test on a disabled view instead of letting performClick pass without effect.
        assertTrue("enabled", view.isEnabled());
        view.performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
