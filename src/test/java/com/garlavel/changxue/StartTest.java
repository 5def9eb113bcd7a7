/*
 * Checks what follows the welcome screen: the guide on a first launch and the home screen on a
 * later one. launchAndPassWelcome builds WelcomeActivity, idles the main looper for 1500 ms and
 * returns the activity it started. For the later launch, a version code and a stored user with an
 * old real name are saved first. The test then waits until the app has logged that user in and
 * refreshed the stored copy from the server.
 */
package com.garlavel.changxue;

import static com.garlavel.changxue.AppTestSupport.followStarted;
import static com.garlavel.changxue.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.garlavel.changxue.activity.GuideActivity;
import com.garlavel.changxue.activity.HomeActivity;
import com.garlavel.changxue.activity.WelcomeActivity;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.UserModel;

import backend.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    private Activity launchAndPassWelcome() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // 1500 ms of looper time is expected to cover the welcome screen's delay before it starts
        // the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return followStarted();
    }

    @Test
    public void firstLaunchShowsGuideWhoseStartButtonLeadsHome() {
        Activity guide = launchAndPassWelcome();
        assertTrue(guide instanceof GuideActivity);

        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
        // Page 2 is the guide's last page. The start button is expected to be visible only there,
        // which is checked against page 0.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View lastPage = ((ViewGroup) pager).getChildAt(2);
        View start = lastPage.findViewById(R.id.guide_start_home_btn);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, ((ViewGroup) pager).getChildAt(0).findViewById(R.id.guide_start_home_btn).getVisibility());
        start.performClick();

        assertTrue(followStarted() instanceof HomeActivity);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchGoesHomeAndRefreshesStoredUser() {
        BaseApp app = BaseApp.getInstance();
        // A saved version code is expected to mark the app as launched before, so the guide is
        // skipped and HomeActivity follows.
        app.saveVersionCodeToSp(1);
        UserModel stored = new UserModel();
        stored.setId("u1001");
        stored.setReal_name("旧名字");
        app.saveUserInfoToSp(JSON.toJSONString(stored));

        assertTrue(launchAndPassWelcome() instanceof HomeActivity);

        // The server's user_info answers u1001's current record. Its real name is expected to
        // replace 旧名字 both in memory and in shared preferences.
        idleUntil(() -> app.isLogin());
        assertEquals("李同学", app.getCurrentUser().getReal_name());
        assertEquals("李同学", app.getUserInfoFromSp().getReal_name());
    }
}
