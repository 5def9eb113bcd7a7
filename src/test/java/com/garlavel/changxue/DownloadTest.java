/*
 * Tests chapter downloads started from the CourseDetailActivity catalog, carried out by the
 * DownloadManager2 that DownloadService holds, and then listed, played and deleted from the
 * download screens. setUp starts the server and logs the user in. startDownload taps the first
 * chapter of course c5, after which tests poll the manager for chapter ch6_1 until it reaches
 * SUCCESS, LOADING, CANCELLED or FAILURE. restartApp clears DownloadService's static manager so
 * the next manager() call builds a new one, as after a restart of the app. Finished files are
 * written under the app's files directory in download/, named after the server's video file.
 */
package com.garlavel.changxue;

import static com.garlavel.changxue.AppTestSupport.followStarted;
import static com.garlavel.changxue.AppTestSupport.idleUntil;
import static com.garlavel.changxue.AppTestSupport.lastToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavel.changxue.activity.CourseDetailActivity;
import com.garlavel.changxue.activity.DownloadChapterListActivity;
import com.garlavel.changxue.activity.DownloadListActivity;
import com.garlavel.changxue.activity.HomeActivity;
import com.garlavel.changxue.activity.LocalPlayerActivity;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.download.DownloadManager2;
import com.garlavel.changxue.download.DownloadService;
import com.garlavel.changxue.model.ChapChildModel;

import backend.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        CourseDetailTest.logIn();
    }

    private static DownloadManager2 manager() {
        // Each test asks for the manager again instead of keeping one, so calls made after
        // restartApp reach the rebuilt manager.
        return DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
    }

    /** Taps the download state of the first chapter of 摄影基础, which the student owns. */
    private static ActivityController<CourseDetailActivity> startDownload() {
        ActivityController<CourseDetailActivity> controller = CourseDetailTest.open("c5", "0", "摄影基础");
        ExpandableListView catalog = (ExpandableListView) controller.get().findViewById(R.id.catalog_exp_lv);
        // getChildView builds a new row from the adapter, and clicking its state view runs the
        // adapter's own download handling.
        View row = catalog.getExpandableListAdapter().getChildView(0, 0, true, null, catalog);
        assertEquals("未缓存", ((TextView) row.findViewById(R.id.catalog_child_total_time_tv)).getText().toString());
        row.findViewById(R.id.catalog_child_state).performClick();
        idleUntil(() -> "开始下载".equals(lastToast()));
        // The row label changes from 未缓存 to 缓存中 once the download is accepted.
        assertEquals("缓存中", ((TextView) row.findViewById(R.id.catalog_child_total_time_tv)).getText().toString());
        return controller;
    }

    private static File downloadedFile() {
        // The file is named after the chapter's video on the server, v2.mp4.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "download/v2.mp4");
    }

    @Test
    public void downloadFromTheCatalogFetchesTheVideoAndShowsItDone() throws IOException {
        ActivityController<CourseDetailActivity> controller = startDownload();
        idleUntil(() -> "SUCCESS".equals(manager().getById("ch6_1").getDownloadState()));
        byte[] downloaded = Files.readAllBytes(downloadedFile().toPath());
        assertArrayEquals(server.videoFile("/media/v2.mp4"), downloaded);
        // Comparing with v1.mp4 as well shows the chapter's own video was fetched and not another
        // course video.
        assertFalse(Arrays.equals(server.videoFile("/media/v1.mp4"), downloaded));
        assertEquals(downloadedFile().getPath(), manager().getById("ch6_1").getFileSavePath());

        // Pausing and resuming rebuilds the catalog, which then marks the chapter 已缓存 with the
        // downloaded icon.
        controller.pause().resume();
        ExpandableListView catalog = (ExpandableListView) controller.get().findViewById(R.id.catalog_exp_lv);
        View row = catalog.getExpandableListAdapter().getChildView(0, 0, true, null, catalog);
        assertEquals("已缓存", ((TextView) row.findViewById(R.id.catalog_child_total_time_tv)).getText().toString());
        ImageView state = (ImageView) row.findViewById(R.id.catalog_state_img);
        assertEquals(R.drawable.catalog_downloaded, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDownloadStartsAfterLoggingInOnACoursePageOpenedLoggedOut() {
        // Logs out first so the page opens without a user; logging in later and resuming must
        // reload the catalog with the chapter's download state.
        BaseApp.getInstance().clear();
        ActivityController<CourseDetailActivity> controller = CourseDetailTest.open("c5", "0", "摄影基础");
        CourseDetailTest.logIn();
        controller.pause().resume();
        ExpandableListView catalog = (ExpandableListView) controller.get().findViewById(R.id.catalog_exp_lv);
        // The row shows 未缓存 only after the catalog has been reloaded for the logged-in user, so
        // the download is tapped after that.
        idleUntil(() -> "未缓存".equals(((TextView) catalog.getExpandableListAdapter().getChildView(0, 0, true, null, catalog)
                .findViewById(R.id.catalog_child_total_time_tv)).getText().toString()));
        catalog.getExpandableListAdapter().getChildView(0, 0, true, null, catalog).findViewById(R.id.catalog_child_state).performClick();
        idleUntil(() -> "SUCCESS".equals(manager().getById("ch6_1").getDownloadState()));
    }

    private static DownloadChapterListActivity openDownloadedCourse() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.my_layout).performClick();
        // The cache-download entry exists only once the My tab has been built, so the test polls
        // for it.
        idleUntil(() -> home.findViewById(R.id.jump_cache_download) != null);
        home.findViewById(R.id.jump_cache_download).performClick();
        DownloadListActivity list = (DownloadListActivity) followStarted();
        ListView courses = (ListView) list.findViewById(R.id.download_list);
        assertEquals(1, courses.getAdapter().getCount());
        View course = courses.getAdapter().getView(0, null, courses);
        assertEquals("摄影基础", ((TextView) course.findViewById(R.id.downloaded_course_name)).getText().toString());
        // The course row counts its downloaded videos, here one.
        assertEquals("1个视频", ((TextView) course.findViewById(R.id.downloaded_has_percent)).getText().toString());
        courses.performItemClick(course, 0, 0);
        return (DownloadChapterListActivity) followStarted();
    }

    @Test
    public void downloadListOpensTheCourseChaptersWhichDeleteAndPlay() {
        startDownload();
        idleUntil(() -> "SUCCESS".equals(manager().getById("ch6_1").getDownloadState()));
        DownloadChapterListActivity chapters = openDownloadedCourse();
        ListView rows = (ListView) chapters.findViewById(R.id.download_chapter_list);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("1.1 三分法", ((TextView) row.findViewById(R.id.downloaded_course_name)).getText().toString());
        assertEquals("0M", ((TextView) row.findViewById(R.id.downloaded_size)).getText().toString());

        row.performClick();
        // Tapping a finished chapter starts LocalPlayerActivity, with the ChapChildModel under the
        // localPlayer key carrying the saved file path.
        Intent play = shadowOf(chapters).getNextStartedActivity();
        assertEquals(LocalPlayerActivity.class.getName(), play.getComponent().getClassName());
        LocalPlayerActivity player = Robolectric.buildActivity(LocalPlayerActivity.class, play).setup().get();
        assertEquals(downloadedFile().getPath(),
                ((ChapChildModel) play.getExtras().getSerializable("localPlayer")).getFileSavePath());
        assertFalse(player.isFinishing());

        // The right action-bar button turns on editing; a tapped row is then selected and the
        // delete button shows the count.
        chapters.getActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
        View editing = rows.getAdapter().getView(0, null, rows);
        editing.performClick();
        assertEquals("删除(1)", ((TextView) chapters.findViewById(R.id.delete_chapter_button)).getText().toString());
        chapters.findViewById(R.id.delete_chapter_button).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        // Deleting removes the list row, the file on disk and the manager's record.
        assertFalse(downloadedFile().exists());
        assertEquals(0, manager().getDownloadInfoList().size());
    }

    private static void restartApp() {
        try {
            // Setting the static field to null drops the manager, so the next manager() call
            // builds one from saved records, as after a restart.
            Field field = DownloadService.class.getDeclaredField("downloadManager");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void downloadsAndTheirStateSurviveARestart() throws IOException {
        startDownload();
        // Waits until the transfer is under way, then cancels it so the file is left partly
        // written when the app restarts.
        idleUntil(() -> "LOADING".equals(manager().getById("ch6_1").getDownloadState()));
        manager().getById("ch6_1").getHandler().cancel();
        restartApp();
        // An unfinished download carries on after the restart, from where the file stopped.
        idleUntil(() -> "SUCCESS".equals(manager().getById("ch6_1").getDownloadState()));
        assertArrayEquals(server.videoFile("/media/v2.mp4"), Files.readAllBytes(downloadedFile().toPath()));
        restartApp();
        // After a second restart the record still holds SUCCESS, the course name and the full
        // length of 65536 bytes.
        ChapChildModel kept = manager().getById("ch6_1");
        assertEquals("SUCCESS", kept.getDownloadState());
        assertEquals("摄影基础", kept.getLec_name());
        assertEquals(65536, kept.getFileLength());
    }

    @Test
    public void loggingOutStopsRunningDownloads() {
        startDownload();
        PersernalMessageSettingActivity settings = Robolectric.buildActivity(PersernalMessageSettingActivity.class).setup().get();
        settings.findViewById(R.id.login_out_button).performClick();
        // Logging out from settings cancels the running download, leaves a file shorter than the
        // full 65536 bytes and ends the login.
        assertEquals("CANCELLED", manager().getById("ch6_1").getDownloadState());
        assertTrue(downloadedFile().length() < 65536);
        assertFalse(BaseApp.getInstance().isLogin());
    }

    @Test
    public void aDownloadTheServerRefusesEndsFailed() {
        // Points resource r2, the video of chapter ch6_1, at a path the server does not serve, so
        // the transfer fails and leaves no file behind.
        server.state().getJSONObject("resources").getJSONObject("r2").put("view_mp4", "/media/missing.mp4");
        startDownload();
        idleUntil(() -> "FAILURE".equals(manager().getById("ch6_1").getDownloadState()));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "download/missing.mp4").exists());
    }
}
