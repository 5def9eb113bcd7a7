/*
 * Settings screen for the logged-in user: it shows the user's real name and head picture and
 * handles taps on the profile, update-check, feedback, rating, about and logout rows. onCreate
 * fetches the shared download manager and then builds the views. The current user is read once in
 * initView and reused by onResume to reload the picture. The update row registers a listener with
 * the update manager, and the answer comes back through callbacks. Logout clears the app-wide
 * state, stops all downloads and closes the screen.
 */
package com.garlavel.changxue;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.download.DownloadManager2;
import com.garlavel.changxue.download.DownloadService;
import com.garlavel.changxue.model.UserModel;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class PersernalMessageSettingActivity extends Activity implements View.OnClickListener {
    private ImageView settingHeadPic;
    private TextView settingHeadText;
    private ActionBar mActionBar;
    private TitleView titleView;
    private LinearLayout version_update_ly;
    private LinearLayout feedback_ly;
    private LinearLayout judge_score_ly;
    private LinearLayout about_changxue_ly;
    private TextView loginOutButton;
    /**
     * Read once from BaseApp in initView; onResume relies on it being set, so initView must run
     * before the first resume.
     */
    private UserModel user;
    private Context mContext;
    private LinearLayout jump_my_detail;
    /**
     * Kept so the logout branch can stop every running download before the screen closes.
     */
    private DownloadManager2 downloadManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.personal_message_setting);
        // Fetched before initView so the manager is ready by the time any click can reach onClick.
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        initView();
    }

    private void initView() {
        // The code does not check for null here; the name and image lookups below both assume a
        // logged-in user.
        user = BaseApp.getInstance().getCurrentUser();
        mActionBar = getActionBar();
        titleView = new TitleView(this);
        titleView.setTitle(getString(R.string.setting));
        titleView.setBackEnabled(true);
        // The stock title is emptied and the home icons hidden so that only the custom TitleView
        // shows in the action bar.
        mActionBar.setTitle("");
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(titleView);
        jump_my_detail = (LinearLayout) findViewById(R.id.jump_my_detail);
        jump_my_detail.setOnClickListener(this);
        settingHeadPic = (ImageView) findViewById(R.id.setting_head_pic);
        settingHeadText = (TextView) findViewById(R.id.setting_head_text);
        loginOutButton = (TextView) findViewById(R.id.login_out_button);
        version_update_ly = (LinearLayout) findViewById(R.id.version_update_ly);
        feedback_ly = (LinearLayout) findViewById(R.id.feedback_ly);
        judge_score_ly = (LinearLayout) findViewById(R.id.judge_score_ly);
        about_changxue_ly = (LinearLayout) findViewById(R.id.about_changxue_ly);
        version_update_ly.setOnClickListener(this);
        feedback_ly.setOnClickListener(this);
        judge_score_ly.setOnClickListener(this);
        about_changxue_ly.setOnClickListener(this);
        settingHeadText.setText(user.getReal_name());
        loginOutButton.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        // The picture is reloaded on every resume, not just once in initView, so it picks up any
        // change to the user's image after returning to this screen.
        String imgUrl = Helper.getOriginalImageUrl(user.getImage());
        BaseApp.getInstance().getImageLoader().displayImage(imgUrl, settingHeadPic, BaseApp.getInstance().getOptions_head_pic());
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        // One listener serves every clickable row, so each row id registered in initView must have
        // a case here to react.
        switch (v.getId()) {
            case R.id.jump_my_detail:
                Intent intent = new Intent();
                intent.setClass(PersernalMessageSettingActivity.this, PersernalMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.version_update_ly:
                // The result arrives through the listener: onUpdateAvailable gets the raw JSON
                // string and onNoUpdateAvailable shows an up-to-date toast.
                PgyUpdateManager.register(PersernalMessageSettingActivity.this,
                        "YOUR_PGYER_APP_ID",
                        new UpdateManagerListener() {

                            @Override
                            public void onUpdateAvailable(final String result) {
                                new AlertDialog.Builder(PersernalMessageSettingActivity.this)
                                .setTitle("更新")
                                .setMessage("有新应用版本，是否更新？")
                                .setNegativeButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                // 启动下载任务
                                                try {
                                                    JSONObject jsonData = new JSONObject(result);
                                                    // Only a "code" of "0" leads to a download, using
                                                    // data.downloadURL. Any other code does nothing, and
                                                    // a malformed body is only logged in the catch, with
                                                    // no message to the user.
                                                    if ("0".equals(jsonData.getString("code"))) {
                                                        String url = jsonData.getJSONObject("data").getString("downloadURL");
                                                        startDownloadTask(PersernalMessageSettingActivity.this,url);
                                                    }
                                                }
                                                catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                        .setPositiveButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    // Closing the dialog is left to the framework; this
                                                    // button takes no other action.
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                    }
                                                }).show();
                            }

                            @Override
                            public void onNoUpdateAvailable() {
                                Helper.showToast(mContext, "您当前已为最新版本");
                            }
                        });
                break;
            case R.id.feedback_ly:

                // The feedback, rating and about rows only show a toast and do nothing else.
                Helper.showToast(mContext, "开发中...");// 弹型框 开发中
                break;
            case R.id.judge_score_ly:
                Helper.showToast(mContext, "开发中...");// 弹型框 开发中
                break;
            case R.id.about_changxue_ly:
                Helper.showToast(mContext, "开发中...");// 弹型框 开发中
                break;
            case R.id.login_out_button:
                // App state is cleared first. If stopAllDownload then throws a DbException, it is
                // only logged, and finish still runs, so logout always closes the screen.
                BaseApp.getInstance().clear();
                try {
                    downloadManager.stopAllDownload();
                }
                catch (DbException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            default:
                break;
        }
    }
}
