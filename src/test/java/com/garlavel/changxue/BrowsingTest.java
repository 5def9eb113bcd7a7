/*
 * Drives course browsing under Robolectric against a StandInServer: the home banner and
 * recommended grid, the category list with its sub-category popup, sort buttons and paging, and
 * the search screen with its stored history. Each test gets a fresh server, builds activities with
 * Robolectric and waits with idleUntil for server data to reach the adapters. An opened course is
 * checked by reading the CourseModel carried in the started intent, without starting
 * CourseDetailActivity. Tests that need other data change server.state() before building the
 * screen that loads it.
 */
package com.garlavel.changxue;

import static com.garlavel.changxue.AppTestSupport.followStarted;
import static com.garlavel.changxue.AppTestSupport.idleUntil;
import static com.garlavel.changxue.AppTestSupport.lastToast;
import static com.garlavel.changxue.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garlavel.changxue.activity.CourseCategoryActivity;
import com.garlavel.changxue.activity.CourseDetailActivity;
import com.garlavel.changxue.activity.HomeActivity;
import com.garlavel.changxue.activity.SearchActivity;
import com.garlavel.changxue.adapter.CourseAdapter;
import com.garlavel.changxue.database.SearchManager;
import com.garlavel.changxue.model.ClassficationModel;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.ui.TopViewPager;

import backend.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * Created anew for each test, so data changed in one test does not reach the next.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    /**
     * Checks that the intent targets the detail screen and returns the course from its extras
     * under the key the app uses; the result is null when that extra is absent.
     */
    private static CourseModel openedCourse(Intent intent) {
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        return (CourseModel) intent.getExtras().getSerializable("com.garlavel.changxue.CourseModel");
    }

    @Test
    public void homeShowsBannerAndRecommendedCoursesThatOpenTheirDetail() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_gv);
        // The recommended grid is expected to fill with four courses from the server data once its
        // answer arrives.
        idleUntil(() -> grid.getAdapter().getCount() == 4);
        ViewPager banner = (ViewPager) home.findViewById(R.id.ui_viewpager_top);
        // The banner's first item depends on how many banner courses there are: 150 with the
        // default data here, 50 with a single course in the next test.
        idleUntil(() -> banner.getAdapter() != null && banner.getCurrentItem() == 150);

        assertEquals("Python数据分析", ((TextView) grid.getChildAt(0).findViewById(R.id.course_title)).getText().toString());
        // Position 1 opens the second recommended course, c5.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        CourseModel recommended = openedCourse(nextStarted());
        assertEquals("c5", recommended.getResource_id());
        assertEquals("摄影基础", recommended.getName());

        for (int i = 0; i < banner.getChildCount(); i++) {
            // Each banner page view carries its position as its tag, so matching the tag to
            // getCurrentItem finds the page on screen.
            if ((Integer) banner.getChildAt(i).getTag() == banner.getCurrentItem()) {
                // The page shown is laid out where the pager stands, not where the view was before.
                assertEquals(banner.getCurrentItem() * banner.getWidth(), banner.getChildAt(i).getLeft());
                // Clicking the shown page opens its course, which is checked below.
                banner.getChildAt(i).performClick();
            }
        }
        CourseModel first = openedCourse(nextStarted());
        assertEquals("c1", first.getResource_id());
        assertEquals("img_c1", first.getImage());
    }

    @Test
    public void aBannerOfOneCourseGivesEachPageItsOwnViewAndNewDataReplacesItsPages() {
        // Replaces the banner list with a single course before the home screen loads it.
        server.state().put("banners", new com.alibaba.fastjson.JSONArray().fluentAdd("c1"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager banner = (ViewPager) home.findViewById(R.id.ui_viewpager_top);
        idleUntil(() -> banner.getAdapter() != null && banner.getCurrentItem() == 50);
        // The page shown and both its neighbours.
        assertEquals(3, banner.getChildCount());

        // The TopViewPager holds the pager and its dots; setTopData is called directly here to
        // test replacing the data.
        TopViewPager top = (TopViewPager) home.findViewById(R.id.home_top_viewPager);
        List<CourseModel> courses = new ArrayList<>();
        for (String id : new String[]{"c3", "c4"}) {
            CourseModel course = new CourseModel();
            course.setResource_id(id);
            courses.add(course);
        }
        top.setTopData(courses);
        shadowOf(Looper.getMainLooper()).idle();
        // One dot per course, so two courses give two dots.
        assertEquals(2, ((LinearLayout) top.findViewById(R.id.ui_top_page_dot_ly)).getChildCount());
        // Still three pager children, so the old pages were replaced rather than added to.
        assertEquals(3, banner.getChildCount());
        for (int i = 0; i < banner.getChildCount(); i++) {
            if ((Integer) banner.getChildAt(i).getTag() == banner.getCurrentItem()) {
                banner.getChildAt(i).performClick();
            }
        }
        assertEquals("c3", openedCourse(nextStarted()).getResource_id());

        // Empty data removes every page.
        top.setTopData(new ArrayList<CourseModel>());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void selectTabListsCategoriesThatOpenTheirCourseList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.courseSelect_layout).performClick();
        idleUntil(() -> home.findViewById(R.id.select_gv) != null);
        ListView categories = (ListView) home.findViewById(R.id.select_gv);
        // The server data is expected to hold three top-level categories; clicking the second
        // opens its course list with node n2 in the extras.
        idleUntil(() -> categories.getAdapter().getCount() == 3);
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Intent intent = nextStarted();
        assertEquals(CourseCategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("n2", ((ClassficationModel) intent.getExtras().getSerializable("category_child")).getNode_id());
    }

    /**
     * Builds the category screen the way the app starts it, with a ClassficationModel under the
     * category_child key, without going through the category tab.
     */
    private static CourseCategoryActivity openCategory(String nodeId, String title) {
        ClassficationModel category = new ClassficationModel();
        category.setNode_id(nodeId);
        category.setTitle(title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseCategoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("category_child", category);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(CourseCategoryActivity.class, intent).setup().get();
    }

    /**
     * Reads ids from the adapter's data list rather than from the rows, so courses not yet laid
     * out still count. The pull-to-refresh list wraps the adapter in a HeaderViewListAdapter,
     * which has to be unwrapped first.
     */
    private static List<String> shownIds(CourseCategoryActivity activity) {
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        List<String> ids = new ArrayList<>();
        for (Object course : ((CourseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getDataList()) {
            ids.add(((CourseModel) course).getResource_id());
        }
        return ids;
    }

    @Test
    public void categoryListFiltersBySubCategorySortsAndOpensACourse() {
        CourseCategoryActivity activity = openCategory("n1", "编程开发");
        idleUntil(() -> shownIds(activity).size() == 3);
        // With no sub-category chosen, the label is the category title followed by 全部.
        assertEquals("编程开发全部", ((TextView) activity.findViewById(R.id.category_sec_coursename)).getText().toString());

        activity.findViewById(R.id.category_sec_coursenamelv).performClick();
        // The popup is not reachable from the activity's views, so the test takes the last view
        // added to the window manager.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView popup = (ListView) windows.get(windows.size() - 1).findViewById(R.id.category_lv);
        assertEquals(3, popup.getAdapter().getCount());
        // The first entry stands for the whole category.
        assertEquals("编程开发全部", ((com.garlavel.changxue.model.ClassficationSecModel) popup.getAdapter().getItem(0)).getTitle());
        // Position 2 is the third entry, Python, which leaves only course c2.
        popup.performItemClick(null, 2, 2);
        idleUntil(() -> shownIds(activity).equals(List.of("c2")));
        assertEquals("Python", ((TextView) activity.findViewById(R.id.category_sec_coursename)).getText().toString());

        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Position 0 is the pull-to-refresh header, so position 1 is the first course.
        list.performItemClick(null, 1, 1);
        assertEquals("c2", openedCourse(nextStarted()).getResource_id());
    }

    @Test
    public void sortButtonsSortByPopularityAndPriceBothWays() {
        CourseCategoryActivity activity = openCategory("n1", "编程开发");
        idleUntil(() -> shownIds(activity).size() == 3);

        activity.findViewById(R.id.category_sec_popularitylv).performClick();
        // The first click sorts ascending and the second descending: c1, p1, c2 upward, then
        // reversed.
        idleUntil(() -> shownIds(activity).equals(List.of("c1", "p1", "c2")));
        assertEquals("按人气升排序", lastToast());
        activity.findViewById(R.id.category_sec_popularitylv).performClick();
        idleUntil(() -> shownIds(activity).equals(List.of("c2", "p1", "c1")));
        assertEquals("按人气降排序", lastToast());

        // Price sorting likewise toggles: c2, c1, p1 on the first click, then reversed on the
        // second.
        activity.findViewById(R.id.category_sec_pricelv).performClick();
        idleUntil(() -> shownIds(activity).equals(List.of("c2", "c1", "p1")));
        activity.findViewById(R.id.category_sec_pricelv).performClick();
        idleUntil(() -> shownIds(activity).equals(List.of("p1", "c1", "c2")));
    }

    @Test
    public void pullingUpAppendsTheNextPageAndPullingDownStartsOver() {
        com.alibaba.fastjson.JSONArray courses = server.state().getJSONArray("courses");
        // Adds 21 copies of the first course, ids x0 to x20, so the Java node is expected to hold
        // 23 courses: the first page shows 20, and the next page brings the last 3.
        for (int i = 0; i < 21; i++) {
            JSONObject course = (JSONObject) courses.getJSONObject(0).clone();
            course.put("resource_id", "x" + i);
            courses.add(course);
        }
        CourseCategoryActivity activity = openCategory("n11", "Java");
        idleUntil(() -> shownIds(activity).size() == 20);

        // The refresh callbacks are called directly, without a pull gesture.
        activity.onPullUpToRefresh(null);
        idleUntil(() -> shownIds(activity).size() == 23);
        // x20, the last copy added, ends the list at index 22.
        assertEquals("x20", shownIds(activity).get(22));

        // A third page has nothing left, so the app toasts and keeps the 23 it has.
        activity.onPullUpToRefresh(null);
        idleUntil(() -> "已加载全部数据".equals(lastToast()));
        assertEquals(23, shownIds(activity).size());

        // Pulling down reloads only the first page, back to 20.
        activity.onPullDownToRefresh(null);
        idleUntil(() -> shownIds(activity).size() == 20);
    }

    @Test
    public void searchFindsCoursesKeepsFiltersAndClearsHistory() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The search button is in the home action bar's custom view.
        home.getActionBar().getCustomView().findViewById(R.id.search_btn).performClick();
        SearchActivity search = (SearchActivity) followStarted();
        View bar = search.getActionBar().getCustomView();
        EditText text = (EditText) bar.findViewById(R.id.et_search);
        View go = bar.findViewById(R.id.search_right_btn);

        text.setText("日语");
        go.performClick();
        ListView results = (ListView) search.findViewById(R.id.search_course_listview);
        // Results replace the history grid once the search returns; 日语 matches only c4.
        idleUntil(() -> results.isShown() && results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        assertEquals("c4", openedCourse(nextStarted()).getResource_id());

        text.setText("Java");
        go.performClick();
        idleUntil(() -> results.getAdapter().getCount() == 2);

        // Emptying the box shows the history grid again, holding both searches with the newest
        // first.
        text.setText("");
        GridView history = (GridView) search.findViewById(R.id.search_grid_view);
        assertTrue(history.isShown());
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("Java", ((com.garlavel.changxue.model.SearchModel) history.getAdapter().getItem(0)).getKey());
        // Typing filters the history to keys containing the text, so 日 keeps only 日语.
        text.setText("日");
        assertEquals(1, history.getAdapter().getCount());

        text.setText("");
        search.findViewById(R.id.clear_all_search_hostory).performClick();
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void emptyKeywordTurnsTheButtonIntoCancel() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View bar = search.getActionBar().getCustomView();
        EditText text = (EditText) bar.findViewById(R.id.et_search);
        // Typing and then clearing makes the text-change handler see an empty keyword; with an
        // empty box the right button reads 取消 and closes the screen.
        text.setText("a");
        text.setText("");
        TextView go = (TextView) bar.findViewById(R.id.search_right_btn);
        assertEquals("取消", go.getText().toString());
        go.performClick();
        assertTrue(search.isFinishing());
        // Cancelling stores nothing in the history.
        assertEquals(0, new SearchManager(search).getSearchKeysHistory("").size());
    }

    @Test
    public void searchHistoryKeepsEachKeyOnceNewestFirstAcrossRestarts() {
        SearchManager first = new SearchManager(RuntimeEnvironment.getApplication());
        first.addKey("java");
        first.addKey("python");
        // Adding java a second time moves it to the front instead of storing it twice.
        first.addKey("java");
        first.close();
        // A new manager opened after close() sees the keys, so the history outlives the instance
        // that wrote it.
        SearchManager later = new SearchManager(RuntimeEnvironment.getApplication());
        List<String> keys = new ArrayList<>();
        for (com.garlavel.changxue.model.SearchModel model : later.getSearchKeysHistory("")) {
            keys.add(model.getKey());
        }
        assertEquals(List.of("java", "python"), keys);
        // The filter matches anywhere in a key: yth finds python.
        assertEquals(1, later.getSearchKeysHistory("yth").size());
    }
}
