/*
 * Drives the account screens under Robolectric against a StandInServer: logging in with a name and
 * password or through a third-party platform, registering by phone or by email, resetting a
 * forgotten password, editing the profile and logging out. Each test gets a fresh server from
 * setUp, fills fields and clicks views by id, then waits with idleUntil, because server answers
 * reach the app on the main looper. Tests read and change server.state() directly, both to arrange
 * data and to check what the app saved. BaseApp keeps the logged-in user across screens, so tests
 * that log in a second time call clear() first.
 */
package com.garlavel.changxue;

import static com.garlavel.changxue.AppTestSupport.failing;
import static com.garlavel.changxue.AppTestSupport.followStarted;
import static com.garlavel.changxue.AppTestSupport.idleUntil;
import static com.garlavel.changxue.AppTestSupport.lastToast;
import static com.garlavel.changxue.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garlavel.changxue.activity.BindThridActivity;
import com.garlavel.changxue.activity.HomeActivity;
import com.garlavel.changxue.activity.LoginActivity;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.broadcaseReceiver.AppRegister;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.MD5;
import com.garlavel.changxue.util.VerifyCode;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.StandInServer;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Created anew for each test. Tests use it to change the backend's JSON data and to read the
     * SMS codes and mail that were sent, through lastSentTo.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // giveAccount is a static call, so an account given in one test would carry into the next.
        // Both platforms are reset here, and tests that need an account give one themselves.
        Platform.giveAccount(QZone.NAME, null, null);
        Platform.giveAccount(Wechat.NAME, null, null);
    }

    /**
     * setText fires the view's text watchers just as typing would, but there are no key events and
     * no focus change.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Same as above but searches inside a given view, for fields that live in pager pages or
     * dialogs rather than in the activity's content.
     */
    private static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * setup() runs the activity through create, start and resume before the fields are filled. The
     * method returns right after the click without waiting, so callers idle until the activity
     * finishes or a toast appears.
     */
    private static LoginActivity login(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.lg_name_et, name);
        type(login, R.id.lg_password_tv, password);
        login.findViewById(R.id.lg_login_btn).performClick();
        return login;
    }

    @Test
    public void logInFromTheMyTabKeepsTheUserAndShowsTheName() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The login link exists only once the My tab's content is shown, so the test idles until
        // findViewById stops returning null.
        home.get().findViewById(R.id.my_layout).performClick();
        idleUntil(() -> home.get().findViewById(R.id.jump_to_login_textview) != null);
        home.get().findViewById(R.id.jump_to_login_textview).performClick();
        // The click only records an intent; followStarted builds the activity it names, so the
        // login runs on the screen the app actually asked for.
        LoginActivity login = (LoginActivity) followStarted();
        type(login, R.id.lg_name_et, "student");
        type(login, R.id.lg_password_tv, "123456");
        login.findViewById(R.id.lg_login_btn).performClick();
        // A successful login shows as the activity finishing, which happens only after the
        // server's answer has been handled on the main looper.
        idleUntil(login::isFinishing);

        assertTrue(BaseApp.getInstance().isLogin());
        assertEquals("u1001", BaseApp.getInstance().getUserInfoFromSp().getId());
        // The name is checked only after a pause/resume cycle, the point at which the home screen
        // is expected to refresh from the stored user.
        home.pause().resume();
        assertEquals("李同学", ((TextView) home.get().findViewById(R.id.persernal_name)).getText().toString());
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() {
        LoginActivity wrong = login("student", "654321");
        // A wrong password is refused by the server, so its toast comes later and must be waited
        // for. The empty-field checks below toast at once and are read straight after the click.
        idleUntil(() -> "用户名或密码错误".equals(lastToast()));
        assertFalse(wrong.isFinishing());
        assertFalse(BaseApp.getInstance().isLogin());

        login("", "123456");
        assertEquals("登录名或邮箱不能为空！", lastToast());
        login("student", "");
        assertEquals("密码不能为空！", lastToast());
    }

    @Test
    public void loginSendsTheKeyedHashOfThePasswordHash() {
        // The server keeps MD5(password); the login must send MD5(KEY + MD5(password)).
        server.state().getJSONArray("users").getJSONObject(0).put("login_pwd", MD5.encryption("secret"));
        // The stored hash was replaced above, so the original seeded password no longer works.
        // Success here shows that the value sent is derived from what was typed.
        LoginActivity login = login("student", "secret");
        idleUntil(login::isFinishing);
        assertTrue(BaseApp.getInstance().isLogin());
    }

    /**
     * Reaches registration through the login screen's link rather than building it directly, so
     * the screen starts with whatever intent the app sends.
     */
    private RegisterPhoneActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.freeregister).performClick();
        return (RegisterPhoneActivity) followStarted();
    }

    @Test
    public void registerByPhoneWithTheSmsCodeThenLogIn() {
        RegisterPhoneActivity register = openRegister();
        type(register, R.id.register_phone, "13900000001");
        // Asks the server to send an SMS code. lastSentTo returns null until that request has
        // arrived, and the wait below polls for exactly that.
        register.findViewById(R.id.verufy_get_linear).performClick();
        idleUntil(() -> server.lastSentTo("13900000001") != null);
        // Types back exactly the code the server sent to this number.
        type(register, R.id.phone_verify, server.lastSentTo("13900000001"));
        type(register, R.id.register_name, "newbie");
        type(register, R.id.register_password, "pass1234");
        register.findViewById(R.id.register_rightnow).performClick();
        idleUntil(() -> "注册成功".equals(lastToast()));
        // After registering, the app asks for HomeActivity; nextStarted only reads that intent and
        // does not start it.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Logging in with the new name and password shows the account was stored on the server.
        LoginActivity login = login("newbie", "pass1234");
        idleUntil(login::isFinishing);
        assertEquals("newbie", BaseApp.getInstance().getCurrentUser().getLogin_name());
    }

    @Test
    public void registerRefusesAWrongSmsCode() {
        RegisterPhoneActivity register = openRegister();
        type(register, R.id.register_phone, "13900000002");
        register.findViewById(R.id.verufy_get_linear).performClick();
        idleUntil(() -> server.lastSentTo("13900000002") != null);
        // Picks a code that cannot match the one sent: 000000, unless that was the code sent, in
        // which case 111111.
        type(register, R.id.phone_verify, "000000".equals(server.lastSentTo("13900000002")) ? "111111" : "000000");
        type(register, R.id.register_name, "wrongcode");
        type(register, R.id.register_password, "pass1234");
        register.findViewById(R.id.register_rightnow).performClick();
        idleUntil(() -> "验证码错误".equals(lastToast()));
    }

    @Test
    public void registerByEmailThroughTheTitleBarSwitch() {
        RegisterPhoneActivity register = openRegister();
        // The right button in the custom action bar switches from phone to email registration. The
        // phone/mail row then hides and the same input field takes plain text.
        register.getActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
        assertEquals(View.GONE, register.findViewById(R.id.phone_mail_change).getVisibility());
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so variation and flag bits set
        // alongside TYPE_CLASS_TEXT do not affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((TextView) register.findViewById(R.id.register_phone)).getInputType() & InputType.TYPE_MASK_CLASS);
        // The email path has no SMS step; registration is submitted without a code.
        type(register, R.id.register_phone, "new@example.com");
        type(register, R.id.register_name, "mailer");
        type(register, R.id.register_password, "pass1234");
        register.findViewById(R.id.register_rightnow).performClick();
        idleUntil(() -> "注册成功".equals(lastToast()));
        // Logging in with the email address shows that the account was created under it.
        LoginActivity login = login("new@example.com", "pass1234");
        idleUntil(login::isFinishing);
        assertEquals("mailer", BaseApp.getInstance().getCurrentUser().getLogin_name());
    }

    /**
     * Opened from the login screen's forgotten-password link, through the intent the app itself
     * sends.
     */
    private static ForgetPasswordActivity openForgetPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        return (ForgetPasswordActivity) followStarted();
    }

    @Test
    public void resetThePasswordInThreeStepsThenLogInWithIt() {
        ForgetPasswordActivity forget = openForgetPassword();
        // The three reset steps are pages of a ViewPager that the test has no id for, so findPager
        // searches the window's view tree.
        ViewPager pager = findPager(forget.getWindow().getDecorView());
        View step1 = pager.getChildAt(0);
        type(step1, R.id.forget_account_info, "student");
        type(step1, R.id.forget_account_verify, "wrong");
        // A wrong captcha is refused on the device, so the toast is read right after the click
        // without idling.
        step1.findViewById(R.id.forget_first_button).performClick();
        assertEquals("验证码错误", lastToast());
        // VerifyCode.getInstance() returns the shared instance that the screen takes its captcha
        // from, so its current code passes.
        type(step1, R.id.forget_account_verify, VerifyCode.getInstance().getCode());
        step1.findViewById(R.id.forget_first_button).performClick();
        // Moving to page 1 needs the server to confirm the account, so this waits for the pager to
        // advance.
        idleUntil(() -> pager.getCurrentItem() == 1);

        // getRootView gives the window's top view, so later lookups search the whole window rather
        // than a single page.
        View step2 = forget.findViewById(R.id.forget_second_button).getRootView();
        forget.findViewById(R.id.verufy_get_linear).performClick();
        // The code is sent to the phone number that the test expects the student account to have
        // in the server data.
        idleUntil(() -> server.lastSentTo("13800138000") != null);
        type(forget.findViewById(R.id.forget_phone_verify).getRootView(), R.id.forget_phone_verify, server.lastSentTo("13800138000"));
        step2.findViewById(R.id.forget_second_button).performClick();
        idleUntil(() -> pager.getCurrentItem() == 2);

        View step3 = forget.findViewById(R.id.forget_third_button).getRootView();
        type(step3, R.id.new_password, "123abc");
        type(step3, R.id.new_password_again, "123abd");
        // The mismatch error shows as soon as the text changes, with no click needed.
        assertEquals(View.VISIBLE, step3.findViewById(R.id.password_error_show).getVisibility());
        step3.findViewById(R.id.forget_third_button).performClick();
        assertEquals("密码不一致", lastToast());
        type(step3, R.id.new_password_again, "123abc");
        // The strength label is re-rated as the text changes; 123abc, which mixes digits and
        // letters, is expected to rate 中.
        assertEquals("中", ((TextView) step3.findViewById(R.id.password_safe_level)).getText().toString());
        step3.findViewById(R.id.forget_third_button).performClick();
        idleUntil(() -> "修改成功！".equals(lastToast()));

        // clear() empties BaseApp's user state, so the login below starts from logged out.
        BaseApp.getInstance().clear();
        // The old password 123456 would now be refused, so logging in with the new one shows the
        // reset reached the server.
        LoginActivity again = login("student", "123abc");
        idleUntil(again::isFinishing);
        assertTrue(BaseApp.getInstance().isLogin());
    }

    @Test
    public void resetByEmailSendsTheLinkAndShowsWhyTheServerRefuses() {
        ForgetPasswordActivity forget = openForgetPassword();
        ViewPager pager = findPager(forget.getWindow().getDecorView());
        View step1 = pager.getChildAt(0);
        type(step1, R.id.forget_account_info, "student");
        type(step1, R.id.forget_account_verify, VerifyCode.getInstance().getCode());
        step1.findViewById(R.id.forget_first_button).performClick();
        idleUntil(() -> pager.getCurrentItem() == 1);

        // Opens a popup that chooses between phone and email; the application's latest popup
        // window is that menu.
        forget.findViewById(R.id.verify_phone_email_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_mail_choice).performClick();
        // With the stored email changed, the server no longer finds the address the app sends, so
        // it refuses the reset and its message becomes the toast.
        server.state().getJSONArray("users").getJSONObject(0).put("email", "moved@example.com");
        forget.findViewById(R.id.forget_second_button).performClick();
        idleUntil(() -> "该邮箱未注册".equals(lastToast()));

        server.state().getJSONArray("users").getJSONObject(0).put("email", "student@example.com");
        forget.findViewById(R.id.forget_second_button).performClick();
        idleUntil(() -> "邮箱验证已发送".equals(lastToast()));
        // The server records what it mailed to each address, and the body is expected to carry a
        // reset link for the user.
        assertTrue(server.lastSentTo("student@example.com").contains("/reset?user="));
    }

    /**
     * Depth-first search that returns the first ViewPager met in child order, or null when the
     * tree holds none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void thirdPartyLoginLogsInAKnownAccountAndBindsAnUnknownOne() {
        // This QZone id is one the server links to user u1001, so the QQ login succeeds without
        // binding.
        Platform.giveAccount(QZone.NAME, "qq-union-1001", "QQ用户");
        LoginActivity qq = Robolectric.buildActivity(LoginActivity.class).setup().get();
        qq.findViewById(R.id.ac_login_qq).performClick();
        idleUntil(qq::isFinishing);
        assertEquals("u1001", BaseApp.getInstance().getCurrentUser().getId());

        BaseApp.getInstance().clear();
        // This Wechat id is unknown to the server, so the app asks to bind first and opens
        // BindThridActivity.
        Platform.giveAccount(Wechat.NAME, "wx-union-9", "微信用户");
        LoginActivity wechat = Robolectric.buildActivity(LoginActivity.class).setup().get();
        wechat.findViewById(R.id.ac_login_weixin).performClick();
        idleUntil(() -> "请先绑定账号".equals(lastToast()));
        BindThridActivity bind = (BindThridActivity) followStarted();
        assertEquals("微信用户", ((TextView) bind.findViewById(R.id.bind_thrid_name)).getText().toString());
        type(bind, R.id.bind_thrid_email, "wx@example.com");
        type(bind, R.id.bind_thrid_password, "pass1234");
        // Creating a new account from the bind screen both registers and logs in, so the wait is
        // on isLogin rather than on the activity finishing.
        bind.findViewById(R.id.bind_thrid_new).performClick();
        idleUntil(() -> BaseApp.getInstance().isLogin());
        assertEquals("微信用户", BaseApp.getInstance().getCurrentUser().getLogin_name());

        BaseApp.getInstance().clear();
        // The same Wechat account now logs in straight away, which shows the binding was stored on
        // the server.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.ac_login_weixin).performClick();
        idleUntil(again::isFinishing);
        assertEquals("微信用户", BaseApp.getInstance().getCurrentUser().getLogin_name());
    }

    @Test
    public void thirdPartyLoginWithNoAccountCancelsAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // setUp gives this platform no account, so the authorization is expected to be cancelled.
        login.findViewById(R.id.ac_login_weibo).performClick();
        // Runs the posted callbacks on the main looper so that the cancel toast is shown before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权操作已取消", lastToast());
        assertFalse(login.isFinishing());
    }

    /**
     * Logs in with the seeded name and password and waits until done, so BaseApp holds the user
     * for screens built afterwards.
     */
    private static void logInAsStudent() {
        LoginActivity login = login("student", "123456");
        idleUntil(login::isFinishing);
    }

    /**
     * Returns the last dialog shown. With text, fills its first text field, which the name, area
     * and interest dialogs share; pass null for dialogs where a choice is tapped, such as sex and
     * education.
     */
    private static Dialog confirmDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            type(dialog.findViewById(R.id.dialog_change_Info_tv1), R.id.dialog_change_Info_tv1, text);
        }
        return dialog;
    }

    @Test
    public void profileChangesAreSavedAndShown() throws Exception {
        logInAsStudent();
        PersernalMessageActivity profile = Robolectric.buildActivity(PersernalMessageActivity.class).setup().get();
        // A live reference into the server data: the waits below poll it to see each change land.
        JSONObject saved = server.state().getJSONArray("users").getJSONObject(0);

        profile.findViewById(R.id.personal_message_user_name_ly).performClick();
        confirmDialog("小李").findViewById(R.id.dialog_change_Info_button_confrim).performClick();
        // Two waits: first for the server to save the new name, then for the screen to show it.
        idleUntil(() -> "小李".equals(saved.getString("real_name")));
        idleUntil(() -> "小李".equals(((TextView) profile.findViewById(R.id.user_name)).getText().toString()));

        profile.findViewById(R.id.personal_message_user_sex_ly).performClick();
        Dialog sex = confirmDialog(null);
        sex.findViewById(R.id.dialog_change_Info_sex_boyly).performClick();
        sex.findViewById(R.id.dialog_change_Info_button_confrim).performClick();
        // Choosing 男 is expected to store gender 0 on the server.
        idleUntil(() -> saved.getIntValue("gender") == 0);
        idleUntil(() -> "男".equals(((TextView) profile.findViewById(R.id.gender)).getText().toString()));

        profile.findViewById(R.id.personal_message_user_area_ly).performClick();
        confirmDialog("上海").findViewById(R.id.dialog_change_Info_button_confrim).performClick();
        idleUntil(() -> "上海".equals(saved.getString("location_area")));

        profile.findViewById(R.id.personal_message_user_edulv_ly).performClick();
        Dialog edu = confirmDialog(null);
        edu.findViewById(R.id.dialog_change_Info_edu_dazhuan_ly).performClick();
        edu.findViewById(R.id.dialog_change_Info_button_confrim).performClick();
        idleUntil(() -> "大专".equals(saved.getString("education")));

        profile.findViewById(R.id.personal_message_user_interest_ly).performClick();
        confirmDialog("摄影").findViewById(R.id.dialog_change_Info_button_confrim).performClick();
        idleUntil(() -> "摄影".equals(saved.getString("description")));

        profile.findViewById(R.id.personal_message_user_bothday_ly).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(1995, 5, 15);
        date.findViewById(R.id.dialog_datepick_Info_button_confrim).performClick();
        // Waits until the stored birthday is positive and differs from the value it held before.
        idleUntil(() -> saved.getLongValue("birthday") > 0 && !saved.getString("birthday").equals("631152000"));
        // DatePicker months are zero-based, so month 5 in updateDate is June; the shown date must
        // begin 1995-06-1.
        idleUntil(() -> ((TextView) profile.findViewById(R.id.birthday)).getText().toString().startsWith("1995-06-1"));

        // A small temp file is all the upload needs as the chosen picture.
        File picture = File.createTempFile("avatar", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        profile.findViewById(R.id.personal_message_head_pic).performClick();
        // This option in the photo dialog starts an activity for a result, and idling lets that
        // start be recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ver_tv2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // receiveResult hands the file's URI back to the profile screen as if the picker had
        // returned it.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Passes once the server holds an image name starting with img and the app keeps the same
        // name in its stored user info.
        idleUntil(() -> saved.getString("image").startsWith("img")
                && saved.getString("image").equals(BaseApp.getInstance().getUserInfoFromSp().getImage()));

        // failing points only the upload endpoint at a local server that answers 503, so this
        // second upload shows the failure toast.
        failing(ApiCodeEnum.UPLOAD_IMAGE);
        profile.findViewById(R.id.personal_message_head_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ver_tv2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idleUntil(() -> "上传失败！".equals(lastToast()));
    }

    @Test
    public void settingsCheckUpdatesOpenProfileAndLogOut() {
        logInAsStudent();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.my_layout).performClick();
        idleUntil(() -> home.get().findViewById(R.id.jump_personal_message_setting) != null);
        home.get().findViewById(R.id.jump_personal_message_setting).performClick();
        PersernalMessageSettingActivity settings = (PersernalMessageSettingActivity) followStarted();

        // The update check answers at once with a toast, so it is read without idling.
        settings.findViewById(R.id.version_update_ly).performClick();
        assertEquals("您当前已为最新版本", lastToast());
        settings.findViewById(R.id.jump_my_detail).performClick();
        assertEquals(PersernalMessageActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Logging out must finish the settings screen and clear both the logged-in state and the
        // stored user info.
        settings.findViewById(R.id.login_out_button).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(BaseApp.getInstance().isLogin());
        assertNull(BaseApp.getInstance().getUserInfoFromSp());
        // After resuming, the My tab is expected to show the login link again.
        home.pause().resume();
        assertTrue(home.get().findViewById(R.id.jump_to_login_textview).isShown());
    }

    @Test
    public void appRegisterRegistersWithWeChatOnItsBroadcast() {
        // Calls the receiver directly with the action string instead of sending a real broadcast.
        new AppRegister().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // registeredAppId reports the app id that the receiver passed to WXAPIFactory.
        assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId());
    }
}
