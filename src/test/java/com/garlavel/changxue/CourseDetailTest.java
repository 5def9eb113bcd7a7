/*
 * Tests CourseDetailActivity under Robolectric against the server that StandInServer.start()
 * brings up before each test, covering course info, the description, the catalog, video and web
 * playback, study reports, favourites, sharing, comments, service and buying. The open helper
 * builds the screen from a serialized CourseModel and waits for the catalog to load. logIn puts a
 * user on the BaseApp singleton, and own links that user to a course in the server's state; the
 * tests call both before open. The field helper reads private fields by reflection to reach
 * listeners, players and chosen models that have no public accessor.
 */
package com.garlavel.changxue;

import static com.garlavel.changxue.AppTestSupport.failing;
import static com.garlavel.changxue.AppTestSupport.followStarted;
import static com.garlavel.changxue.AppTestSupport.idleUntil;
import static com.garlavel.changxue.AppTestSupport.lastToast;
import static com.garlavel.changxue.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garlavel.changxue.activity.CommentAddActivity;
import com.garlavel.changxue.activity.CourseDetailActivity;
import com.garlavel.changxue.activity.CustomActivity;
import com.garlavel.changxue.activity.LoginActivity;
import com.garlavel.changxue.activity.OrderConfirmActivity;
import com.garlavel.changxue.adapter.SuperCatalogAdapter;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.media.VideoPlayer;
import com.garlavel.changxue.media.WebViewPlayer;
import com.garlavel.changxue.model.CommentUserModel;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.model.UserModel;
import com.garlavel.changxue.model.VideoModel;
import com.garlavel.changxue.service.ReportService;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

import backend.StandInServer;
import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Every data source reports 60000 ms of media with no preparation delay, so a prepareAsync
        // finishes as soon as the main looper is idled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Static so DownloadTest can reuse it; the id u1001 is the one own() links and the study-log
     * assertions expect.
     */
    static void logIn() {
        UserModel user = new UserModel();
        user.setId("u1001");
        user.setReal_name("李同学");
        user.setMobile_phone("13800138000");
        BaseApp.getInstance().setUser(user);
        BaseApp.getInstance().setLogin(true);
    }

    /**
     * setup() runs create, start and resume; the controller is returned so tests can pause and
     * resume the screen. The image name img_<id> is what the share test looks for.
     */
    static ActivityController<CourseDetailActivity> open(String id, String type, String name) {
        CourseModel course = new CourseModel();
        course.setResource_id(id);
        course.setResource_type(type);
        course.setName(name);
        course.setImage("img_" + id);
        course.setOrg_id("org1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.garlavel.changxue.CourseModel", course);
        intent.putExtras(bundle);
        ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup();
        ExpandableListView catalog = (ExpandableListView) controller.get().findViewById(R.id.catalog_exp_lv);
        // The catalog fills in from a server reply, so clicking chapters before it has groups
        // would hit an empty adapter.
        idleUntil(() -> catalog.getExpandableListAdapter().getGroupCount() > 0);
        return controller;
    }

    private static String text(CourseDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickChild(CourseDetailActivity activity, int group, int child) {
        clickChild((ExpandableListView) activity.findViewById(R.id.catalog_exp_lv), group, child);
    }

    /**
     * Calls the private child-click listener directly instead of tapping a rendered row, passing a
     * null view and the child index as its id; this also works for the nested lists that a
     * program's catalog builds.
     */
    private static void clickChild(ExpandableListView catalog, int group, int child) {
        ExpandableListView.OnChildClickListener listener = field(ExpandableListView.class, "mOnChildClickListener", catalog);
        listener.onChildClick(catalog, null, group, child, child);
    }

    /** The value of a field that the app keeps to itself. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> owner, String name, Object target) {
        // The unchecked cast is checked only where the caller uses the value, and a missing field
        // turns into IllegalStateException, which fails the test.
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void own(String courseId) {
        // A link with role 1 is added to the server's user_resources; only links added before open
        // affect how the catalog loads.
        server.state().getJSONArray("user_resources").add(new JSONObject()
                .fluentPut("user_id", "u1001").fluentPut("resource_id", courseId).fluentPut("role", 1));
    }

    @Test
    public void courseInfoShowsNamePricesHoursAndDescription() {
        CourseDetailActivity activity = open("c1", "0", "Java入门").get();
        assertEquals("Java入门", text(activity, R.id.course_de_name));
        assertEquals("从零开始学Java", text(activity, R.id.course_de_nameSec));
        assertEquals("99.0", text(activity, R.id.course_de_price));
        assertEquals("199.0", text(activity, R.id.course_de_org_price));
        assertEquals("5.0折", text(activity, R.id.course_de_discount));
        assertEquals("课时：20", text(activity, R.id.course_hours));
        assertEquals("有效期：365天", text(activity, R.id.course_valid_time));
        // The description HTML is shown as a list, and here it makes a single row.
        assertEquals(1, ((ListView) activity.findViewById(R.id.course_de_description)).getAdapter().getCount());
        java.util.List<String> tabs = new java.util.ArrayList<>();
        // Gathers the tab labels in view order, so the string compare also checks their order.
        AppTestSupport.collectTexts(activity.findViewById(R.id.indicator_course), tabs);
        assertEquals("[简介, 目录, 讨论]", tabs.toString());
    }

    @Test
    public void aDescriptionImageAfterTextShowsBoth() {
        // The first course record is rewritten before open, so the screen fetches this HTML; it
        // has a paragraph of text and then an image that points back at the server.
        server.state().getJSONArray("courses").getJSONObject(0)
                .put("description", "<p>先看图</p><p><img alt=\"图\" src=\"" + server.baseUrl() + "/image/upload_web/img_c1\"/></p>");
        CourseDetailActivity activity = open("c1", "0", "Java入门").get();
        ListView description = (ListView) activity.findViewById(R.id.course_de_description);
        View row = description.getAdapter().getView(0, null, description);
        assertEquals("先看图", ((TextView) row.findViewById(R.id.html_content)).getText().toString().trim());
        assertEquals(View.VISIBLE, row.findViewById(R.id.html_content).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_content).getVisibility());
        // The image is checked through the URI that ImageLoader is loading into the view, since no
        // bitmap arrives in the test.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.image_content))
                .startsWith(server.baseUrl() + "/image/upload_web/img_c1"));
    }

    @Test
    public void catalogListsChaptersAndRefusesThoseNotBought() {
        CourseDetailActivity course = open("c1", "0", "Java入门").get();
        ExpandableListView catalog = (ExpandableListView) course.findViewById(R.id.catalog_exp_lv);
        assertEquals(2, catalog.getExpandableListAdapter().getGroupCount());
        assertEquals(2, catalog.getExpandableListAdapter().getChildrenCount(0));
        // No one is logged in and nothing is owned, so the first chapter is refused with a toast.
        clickChild(course, 0, 0);
        assertEquals("该视频无法免费播放", lastToast());

        // Type "1" opens a program: each group is a course that holds its own chapter-parent list,
        // two for the first and one for the second.
        CourseDetailActivity program = open("p1", "1", "全栈开发项目").get();
        ExpandableListView programCatalog = (ExpandableListView) program.findViewById(R.id.catalog_exp_lv);
        SuperCatalogAdapter adapter = (SuperCatalogAdapter) programCatalog.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getSuperTreeNodes().get(0).getChapParentList().size());
        assertEquals(1, adapter.getSuperTreeNodes().get(1).getChapParentList().size());

        // The second course's first chapter is reported under its own parent chapter.
        View secondCourse = adapter.getChildView(1, 0, true, null, programCatalog);
        // The chosen VideoModel must carry ch3 as its parent, not a parent from the first course.
        clickChild((ExpandableListView) secondCourse.findViewById(R.id.super_expandable), 0, 0);
        VideoModel chosen = field(CourseDetailActivity.class, "videoModel", program);
        assertEquals("ch3_1", chosen.getChapter_id());
        assertEquals("ch3", chosen.getChapter_parent_id());
    }

    @Test
    public void playingABoughtVideoChapterStreamsItAndReportsTheStudyTimeOfTheChapterPlayed() {
        logIn();
        own("c1");
        ActivityController<CourseDetailActivity> controller = open("c1", "0", "Java入门");
        CourseDetailActivity activity = controller.get();
        // Taken before playing so the same MediaPlayer can be checked for its data source
        // afterwards.
        MediaPlayer mediaPlayer = mediaPlayerOf((VideoPlayer) activity.findViewById(R.id.video_player));
        play(activity, 1);
        // The stream URL is the server's v1.mp4 with a k query parameter.
        assertTrue(dataSourceText(((ShadowMediaPlayer) Shadow.extract(mediaPlayer)).getDataSource())
                .startsWith(server.baseUrl() + "/media/v1.mp4?k="));
        // Tapping 1.2 while 1.1 plays reports 1.1's playback; leaving the screen reports 1.2's.
        play(activity, 2);
        controller.pause();
        // Runs the work that pause posted, so the report services are queued as started services.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JSONArray log = server.state().getJSONArray("study_log");
        Intent report;
        // Drains every started service and runs only the ReportService ones, one at a time,
        // waiting for the study log to gain an entry before taking the next; this keeps the log in
        // the order the reports were started.
        while ((report = shadowOf(activity).getNextStartedService()) != null) {
            if (ReportService.class.getName().equals(report.getComponent().getClassName())) {
                Robolectric.buildService(ReportService.class, report).create().startCommand(0, 1);
                int sent = log.size() + 1;
                idleUntil(() -> log.size() == sent);
            }
        }
        // Two reports are expected: entry 1 for chapter 1.1 (ch1_1, cr1) and entry 2 for 1.2
        // (ch1_2, cr2), both under parent ch1.
        assertEquals(2, log.size());
        for (int i = 1; i <= 2; i++) {
            JSONObject entry = log.getJSONObject(i - 1);
            assertEquals("ch1_" + i, entry.getString("chapter_id"));
            assertEquals("cr" + i, entry.getString("video_id"));
            assertEquals("ch1", entry.getString("chapter_parent_id"));
            assertEquals("u1001", entry.getString("user_id"));
            assertEquals("c1", entry.getString("resource_id"));
        }
    }

    @Test
    public void stoppingThenPlayingReloadsTheVideoAndOneThatCannotOpenShowsFailure() {
        logIn();
        own("c1");
        CourseDetailActivity activity = open("c1", "0", "Java入门").get();
        VideoPlayer player = (VideoPlayer) activity.findViewById(R.id.video_player);
        play(activity, 1);
        activity.findViewById(R.id.pl_stop_img).performClick();
        assertFalse(player.isPlaying());
        // A stopped player can't start again: playing loads the video anew.
        activity.findViewById(R.id.pl_play_img).performClick();
        // The second play click starts a new load, which shows as PREPARING until the looper runs
        // the prepared callback.
        assertEquals(ShadowMediaPlayer.State.PREPARING, ((ShadowMediaPlayer) Shadow.extract(mediaPlayerOf(player))).getState());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.pl_play_img).performClick();
        assertTrue(player.isPlaying());

        // From here on data sources get no media info, so the next video cannot open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        clickChild(activity, 0, 1);
        // The Wifi prompt appears only after an asynchronous step, so the test polls for it
        // instead of checking at once.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.ui_view_loading_failure_tv).getVisibility());
    }

    /** Taps chapter 1.n, accepts streaming without Wifi and starts playing. */
    private static void play(CourseDetailActivity activity, int n) {
        clickChild(activity, 0, n - 1);
        // Waits because the no-Wifi prompt is shown only after the chapter's video is fetched.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the accepted video finish preparing, so the play button can start it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.pl_play_img).performClick();
        assertTrue(((VideoPlayer) activity.findViewById(R.id.video_player)).isPlaying());
    }

    private static String dataSourceText(DataSource source) {
        // Reads the URL string kept privately in Robolectric's DataSource.
        return field(DataSource.class, "dataSource", source);
    }

    private static MediaPlayer mediaPlayerOf(VideoPlayer player) {
        return field(VideoPlayer.class, "mediaPlayer", player);
    }

    @Test
    public void webAndCoursewareChaptersOpenInTheWebPlayerAndSeveralVideosOfferAChoice() {
        logIn();
        own("c1");
        own("c2");
        ActivityController<CourseDetailActivity> controller = open("c1", "0", "Java入门");
        CourseDetailActivity activity = controller.get();
        WebViewPlayer web = (WebViewPlayer) activity.findViewById(R.id.web_view_player);
        clickChild(activity, 1, 0);
        idleUntil(() -> web.getVisibility() == View.VISIBLE);
        assertEquals(server.baseUrl() + "/pages/oop.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.video_player).getVisibility());

        clickChild(activity, 1, 1);
        idleUntil(() -> (server.baseUrl() + "/pages/inherit.html").equals(shadowOf(web).getLastLoadedUrl()));
        controller.pause();
        // Pausing the screen must pass onPause on to the web view.
        assertTrue(shadowOf(web).wasOnPauseCalled());

        CourseDetailActivity twoVideos = open("c2", "0", "Python数据分析").get();
        clickChild(twoVideos, 0, 0);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog chooser = Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, chooser.getItems().length);
        // Items are labelled with the chapter number and the video name.
        assertEquals("1.1 读取CSV2", chooser.getItems()[1].toString());
    }

    @Test
    public void favouriteFollowsTheServerBothWays() {
        logIn();
        CourseDetailActivity activity = open("c3", "0", "大学英语四级").get();
        View collect = activity.getActionBar().getCustomView().findViewById(R.id.collect_btn);
        collect.performClick();
        idleUntil(() -> "收藏成功".equals(lastToast()));
        // The collect button's background drawable shows the state, which is checked by the
        // resource it was built from.
        assertEquals(R.drawable.icon_collected, shadowOf(collect.getBackground()).getCreatedFromResId());

        // Reopening reads the favourite from the server, so the icon shows collected before any
        // click.
        CourseDetailActivity reopened = open("c3", "0", "大学英语四级").get();
        View collectAgain = reopened.getActionBar().getCustomView().findViewById(R.id.collect_btn);
        assertEquals(R.drawable.icon_collected, shadowOf(collectAgain.getBackground()).getCreatedFromResId());
        collectAgain.performClick();
        idleUntil(() -> "取消收藏成功".equals(lastToast()));
        assertEquals(R.drawable.icon_collect, shadowOf(collectAgain.getBackground()).getCreatedFromResId());
        // Removing the favourite leaves no user_resources link for c3 at all.
        assertTrue(server.state().getJSONArray("user_resources").stream()
                .noneMatch(link -> "c3".equals(((JSONObject) link).getString("resource_id"))));
    }

    @Test
    public void shareHandsTheCourseToOnekeyShare() {
        CourseDetailActivity activity = open("c1", "0", "Java入门").get();
        activity.getActionBar().getCustomView().findViewById(R.id.share_btn).performClick();
        // OnekeyShare.lastShown() gives the fields of the last share shown, here the title and an
        // image URL built from the course image.
        assertEquals("分享", OnekeyShare.lastShown().get("title"));
        assertTrue(OnekeyShare.lastShown().get("imageUrl").contains("img_c1"));
    }

    @Test
    public void commentsShowWithTheirAuthorsAndANewOneIsListedOnReturn() {
        ActivityController<CourseDetailActivity> controller = open("c1", "0", "Java入门");
        CourseDetailActivity activity = controller.get();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vpager_course)).setCurrentItem(2);
        ListView comments = (ListView) activity.findViewById(R.id.discussion_lv);
        // The wait covers the author's name as well as the row, because the row alone does not
        // show the name is filled in.
        idleUntil(() -> comments.getAdapter().getCount() == 1
                && ((CommentUserModel) comments.getAdapter().getItem(0)).getReal_name() != null);
        assertEquals("讲得很清楚", ((CommentUserModel) comments.getAdapter().getItem(0)).getContent());
        assertEquals("李同学", ((CommentUserModel) comments.getAdapter().getItem(0)).getReal_name());

        activity.findViewById(R.id.comment_add_button).performClick();
        // Logged out, adding a comment only shows a toast.
        assertEquals("请先登录", lastToast());

        logIn();
        activity.findViewById(R.id.comment_add_button).performClick();
        CommentAddActivity add = (CommentAddActivity) followStarted();
        ((TextView) add.findViewById(R.id.comment_add_text)).setText("很有帮助");
        // failing() makes the comment endpoint fail and returns its old URL, which setServerUrl
        // puts back below.
        String url = failing(ApiCodeEnum.COMMENT_ADD);
        add.findViewById(R.id.comment_button).performClick();
        idleUntil(() -> "请求服务器失败，请检查网络或服务器！".equals(lastToast()));
        // After a failed send the add screen stays open and keeps the typed text so it can be sent
        // again.
        assertFalse(add.isFinishing());
        assertEquals("很有帮助", ((TextView) add.findViewById(R.id.comment_add_text)).getText().toString());
        ApiCodeEnum.COMMENT_ADD.setServerUrl(url);
        add.findViewById(R.id.comment_button).performClick();
        idleUntil(add::isFinishing);
        // Returning to the detail screen reloads the comments, and the new comment comes first.
        controller.pause().resume();
        idleUntil(() -> comments.getAdapter().getCount() == 2);
        assertEquals("很有帮助", ((CommentUserModel) comments.getAdapter().getItem(0)).getContent());
    }

    @Test
    public void serviceOpensItsPageAndConsultDialsThePhone() {
        CourseDetailActivity activity = open("c1", "0", "Java入门").get();
        activity.findViewById(R.id.course_de_online_service).performClick();
        CustomActivity service = (CustomActivity) followStarted();
        // The service screen is a web view whose page URL contains ChatWin3.aspx.
        assertTrue(shadowOf((android.webkit.WebView) service.findViewById(R.id.custom_service_xml)).getLastLoadedUrl().contains("ChatWin3.aspx"));
        activity.findViewById(R.id.course_de_tel_consult).performClick();
        Intent dial = nextStarted();
        // Phone consult starts ACTION_CALL with a tel: URI straight away, with no dialer step in
        // between.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void buyAsksForLoginThenOpensTheOrderConfirmation() {
        CourseDetailActivity activity = open("c1", "0", "Java入门").get();
        activity.findViewById(R.id.course_de_buy).performClick();
        // Logged out, buying opens the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        logIn();
        activity.findViewById(R.id.course_de_buy).performClick();
        Intent confirm = nextStarted();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The order screen receives the CourseModel under the OrderConfirmActivity class name, and
        // the detail screen stays open under it.
        assertEquals("c1", ((CourseModel) confirm.getExtras().getSerializable(OrderConfirmActivity.class.getName())).getResource_id());
        assertFalse(activity.isFinishing());
    }
}
