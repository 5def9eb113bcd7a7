/*
 * Runs a unit test screen. It reads the QuizModel passed under "quizlist", requests its question
 * list, and shows a swipeable pager with a back button and an answer-sheet button. The pager's
 * pages come from the list built in onCreate. getQuestionList runs asynchronously; on success it
 * joins the returned question ids into a bracketed, quoted string in questionIds and then calls
 * getQuiz. getQuiz posts to a fixed address and only logs the reply. quiz_id and target_id must be
 * taken from the extra before getQuestionList runs, because the request reads them.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.R;
import com.garlavel.changxue.adapter.UnitTestPageAdapter;
import com.garlavel.changxue.model.QlistAndQuizModel;
import com.garlavel.changxue.model.QuestionModel;
import com.garlavel.changxue.model.QuizModel;
import com.garlavel.changxue.model.UnitTestModel;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitTestActivity extends FragmentActivity {
    private ActionBar actionBar;
    private ViewPager mPager;
    private UnitTestPageAdapter MyAdapter;
    private List<UnitTestModel> list;
    private ViewPager viewPager; // 声明ViewPager
    private List<View> viewList;
    private View view1, view2;//声明要滑动的View
    private ImageView btn_back; // 返回的图片
    private LinearLayout ll_answersheet;
    QuizModel quizEntity;
    private String target_id;
    private String quiz_id;
    /**
     * Set only after a non-empty question list arrives, for example ids 12 and 34 give
     * ["12","34"]; null before that.
     */
    private String questionIds;//存储讲下题目的ID ，让[]包住

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_test);

        actionBar = getActionBar();
        actionBar.hide();
        //获得传过来的数据，此数据为章让实体quizEntity
        quizEntity = (QuizModel) getIntent().getExtras().getSerializable("quizlist");
        quiz_id = quizEntity.getQuiz_id();
        target_id = quizEntity.getTarget_id();
        Log.i("quiz_id++++++", quiz_id);
        Log.i("target_id+++++", target_id);
        getQuestionList();
        list = new ArrayList<>();
        // 测试用的占位数据
        for (int i = 0; i < 10; i++) {
            UnitTestModel u = new UnitTestModel();
            u.setQuestion("sdfsdfsdfsdfsdf");
            list.add(u);
        }

        // One more empty model is appended after the ten built in the loop, giving 11 pages in
        // all.
        list.add(new UnitTestModel());
        // The pages are fragments handled by the support FragmentManager, which is why this class
        // extends FragmentActivity.
        MyAdapter = new UnitTestPageAdapter(getSupportFragmentManager(), list);

        mPager = (ViewPager) findViewById(R.id.viewpager_unitTest);
        mPager.setAdapter(MyAdapter);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // 点击跳转到答题卡
        ll_answersheet = (LinearLayout) findViewById(R.id.ll_answersheet);
        ll_answersheet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the answer sheet without passing any quiz data.
                Intent intent = new Intent(UnitTestActivity.this, AnswerSheetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取题目列表
     */
    private void getQuestionList() {
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
                ApiCodeEnum.QUIZ_QUESTION_LIST);
        // A one-element array lets the anonymous handler append to the string, because a captured
        // local can't be reassigned.
        final String[] ids = {""};
        req.put("quiz_id", quiz_id);
        req.put("target_id", target_id);
        ApiUtil.get(req, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("quiz_question_list", response.toString());
                Log.i("req++++", req.toString());
                try {
                    if (response.getString("returncode").equals("000000")) {
                        QlistAndQuizModel qlistAndQuizModel = JSON.parseObject(response.getString("record"), QlistAndQuizModel.class);
                        // An empty question list has no ids to join, and stops here before getQuiz.
                        if (qlistAndQuizModel.getQuestion_list().isEmpty()) {
                            return;
                        }
                        Log.i("nodng de ++++++", qlistAndQuizModel.getQuestion_list().get(0).getQuestion_id());
                        // Each id is quoted and followed by a comma; for ids 12 and 34 this builds
                        // "12","34", with a trailing comma.
                        for (QuestionModel q : qlistAndQuizModel.getQuestion_list()) {
                            ids[0] += "\"" + q.getQuestion_id() + "\",";
                        }
                        // This cut holds only because an empty list returned above: at least one
                        // id means at least one trailing comma to drop.
                        ids[0] = ids[0].substring(0, ids[0].length() - 1);
                        questionIds = "[" + ids[0] + "]";
                        Log.i("question_id", questionIds);
                        // The second request is chained only after a successful, non-empty
                        // question list.
                        getQuiz();

                    } else {
                        Helper.showToast(UnitTestActivity.this, response.getString("returnmessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /**
     * Sends a POST with xUtils HttpUtils to the fixed address string below and logs the
     * ResponseInfo object; failures are ignored.
     */
    private void getQuiz() {
        HttpUtils http = new HttpUtils();
        String getQuiz = "http%3a%2f%2fexambank.example%2fqlist2%3fid%3d%5b%223555%22%2c%223556%22%2c%223557%22%2c%223558%22%2c%223559%22%2c%223560%22%2c%223561%22%2c%223562%22%2c%223563%22%2c%223564%22%2c%223565%22%2c%223566%22%2c%223567%22%2c%223568%22%2c%223569%22%2c%223570%22%2c%223571%22%2c%223572%22%2c%223573%22%2c%223574%22%2c%223575%22%2c%223576%22%2c%223577%22%2c%223578%22%5d";
        http.send(HttpRequest.HttpMethod.POST, getQuiz, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("quizinfo:++======", "" + responseInfo);
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
}
