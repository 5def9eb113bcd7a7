/*
 * Drives the home screen's bottom tabs under Robolectric, with StandInServer started and reset in
 * setUp. The test moves from the grid on the home tab to the course-selection tab and then to the
 * personal tab. Each time it waits for that tab's views to appear before checking what is shown.
 * It ends by checking that the personal tab's login link starts LoginActivity.
 */
package com.garlavel.changxue;

import static com.garlavel.changxue.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavel.changxue.activity.HomeActivity;
import com.garlavel.changxue.activity.LoginActivity;

import backend.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Before
    public void setUp() {
        StandInServer.start();
    }

    @Test
    public void eachTabOpensItsPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_gv);
        idleUntil(() -> grid.getAdapter().getCount() == 4);

        home.findViewById(R.id.courseSelect_layout).performClick();
        // select_gv is only found after the tab's page has been added, so the list is looked up
        // once the condition holds rather than before the click.
        idleUntil(() -> home.findViewById(R.id.select_gv) != null);
        ListView categories = (ListView) home.findViewById(R.id.select_gv);
        idleUntil(() -> categories.getAdapter().getCount() == 3);
        assertTrue(categories.isShown());
        assertTrue(!grid.isShown());

        home.findViewById(R.id.my_layout).performClick();
        idleUntil(() -> home.findViewById(R.id.jump_to_login_textview) != null);
        View login = home.findViewById(R.id.jump_to_login_textview);
        assertTrue(login.isShown());
        assertEquals("", ((TextView) home.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        login.performClick();
        // Robolectric records the intent without launching the activity, so the started component
        // is read from the home activity's shadow.
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
