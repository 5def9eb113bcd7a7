/*
 * Configures the Dplus analytics SDK and records a "用户访问" event when the screen is created. It
 * then forwards each pause and resume to both StatService and Dplus after the superclass call.
 */
package com.garlavel.changxue.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.cnzz.sdk.dplus.Dplus;
import com.cnzz.sdk.dplus.DplusConfig;
import com.garlavel.changxue.R;
import com.garlavel.changxue.application.BaseApp;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity {



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        //设置统计服务的token
        DplusConfig.setToken(this, "YOUR_DPLUS_TOKEN");

        // 设置app版本渠道，如baidu
        DplusConfig.setChannel("changxue");

        // All configuration calls come before the track call below.
        DplusConfig.setSendModel(101);

        //两次生命周期启动间隔超过该时长（秒）时生成新的sessionId
        DplusConfig.setSession_timeout(20*60);
        // Event properties; the user id is null when BaseApp has no current user.
        Map<String, Object> properry = new HashMap<String, Object> ();
        properry.put("xb_name", "用户访问");
        properry.put("xb_user_id", BaseApp.getInstance().getCurrentUser()==null?null:BaseApp.getInstance().getCurrentUser().getId());
        properry.put("xb_site_id", "YOUR_SITE_ID");
        Dplus.track("用户访问", properry);
    }
    /**
     * Pause and resume are reported to StatService first, then Dplus.
     */
    protected void onPause(){
        super.onPause();
        StatService.onPause(this);
        Dplus.onPause(this);
    }
    protected void onResume( ){
        super.onResume();
        StatService.onResume(this);
        Dplus.onResume(this);
    }
}
