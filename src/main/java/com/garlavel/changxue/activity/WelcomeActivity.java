/*
 * Shows a splash screen that waits 1500 ms, then compares the installed version code with the one
 * BaseApp has stored. On a match it goes to HomeActivity, first starting a refresh of the stored
 * user if one exists. On a mismatch it saves the new code and goes to GuideActivity instead. The
 * refresh posts the user id to the user-info API. On success it writes the returned user back
 * through BaseApp and marks it logged in; on failure it marks it logged out.
 */
package com.garlavel.changxue.activity;

import android.os.Bundle;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.R;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.UserModel;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面,判断是否需要跳到引导界面
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Kept so that onDestroy can cancel the pending delayed jump.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_welcome);

        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int versionCode = Helper.getVersionCode(WelcomeActivity.this);
                int versionCodeFromsp = BaseApp.getInstance().getVersionCodeFromSp();
                // A stored code that differs from the installed one sends the user to the guide,
                // and saving the new code makes the next launch go home.
                if (versionCode == versionCodeFromsp) {
                    UserModel user = BaseApp.getInstance().getUserInfoFromSp();
                    if (user != null) {
                        // The request is not awaited: the jump and finish below happen right away,
                        // so the reply arrives after this activity has finished, and its toast
                        // therefore uses the application context.
                        user_info(user.getId());
                    }
                    Helper.jump(WelcomeActivity.this, HomeActivity.class);
                } else {
                    BaseApp.getInstance().saveVersionCodeToSp(versionCode);
                    Helper.jump(WelcomeActivity.this, GuideActivity.class);
                }
                // Finishing in both branches keeps the splash off the back stack.
                finish();
            }
        }, 1500);
    }

    //获取用户信息
    private void user_info(String user_id) {
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
                ApiCodeEnum.USER_INFO);
        req.put("user_id", user_id);
        req.put("site_id", "54c9f19cd2302836d1a3a735");
        ApiUtil.post(req, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    if (response.getString("returncode").equals("000000")) {
                        String user_str = response.getJSONObject("record")
                                .toString();
                        UserModel curUser = JSON.parseObject(user_str,
                                UserModel.class);
                        // 存到Sp
                        BaseApp.getInstance().saveUserInfoToSp(JSON.toJSONString(curUser).toString());
                        // 在Application中更新
                        BaseApp.getInstance().setLogin(true);
                        BaseApp.getInstance().setUser(curUser);
                    } else {

                        Helper.showToast(
                                WelcomeActivity.this.getApplicationContext(),
                                response.getString("returnmessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {

                Logger.i("onFailure-->statusCode", "" + statusCode);
                if (errorResponse != null) {
                    Logger.i("autoLogin", errorResponse.toString());
                }
                // Any failure marks the session logged out, even though a stored user exists.
                BaseApp.getInstance().setLogin(false);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A null token removes every callback and message on this handler, so a splash closed
        // within 1500 ms never jumps.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
