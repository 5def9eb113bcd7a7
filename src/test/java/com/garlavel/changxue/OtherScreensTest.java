/*
 * Covers the unit quiz, course-finishing and web-page screens under Robolectric, with
 * StandInServer reset before each test. Tests move from screen to screen by clicking buttons and
 * building each started activity with followStarted. confirmLatestDialog presses the positive
 * button of the newest AlertDialog and then idles the main looper, so whatever the click sets off
 * has run before the next step.
 */
package com.garlavel.changxue;

import static com.garlavel.changxue.AppTestSupport.followStarted;
import static com.garlavel.changxue.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridLayout;

import com.garlavel.changxue.activity.AnswerSheetActivity;
import com.garlavel.changxue.activity.ApplyForFinishing;
import com.garlavel.changxue.activity.FinishCoursePageActivity;
import com.garlavel.changxue.activity.TeachingFeedback;
import com.garlavel.changxue.activity.TestResultActivity;
import com.garlavel.changxue.activity.TestWebview;
import com.garlavel.changxue.activity.UnitTestActivity;
import com.garlavel.changxue.model.QuizModel;

import backend.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @org.junit.Before
    public void setUp() {
        StandInServer.start();
    }

    private static void confirmLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle, work the click posts to the main looper would still be pending when
        // followStarted runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unitQuizLoadsItsQuestionsAndTheAnswerSheetSubmitsToTheResult() {
        QuizModel quiz = new QuizModel();
        quiz.setQuiz_id("q1");
        quiz.setTarget_id("ch1_1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnitTestActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("quizlist", quiz);
        intent.putExtras(bundle);
        UnitTestActivity unitTest = Robolectric.buildActivity(UnitTestActivity.class, intent).setup().get();
        // The question ids are checked through the app's log under the tag question_id. The server
        // answers quiz_question_list with the whole quiz object stored for q1.
        idleUntil(() -> ShadowLog.getLogsForTag("question_id").stream().anyMatch(log -> log.msg.equals("[\"3555\",\"3556\"]")));
        // The pager holds one page more than the 10 numbers on the answer sheet checked below.
        assertEquals(11, ((ViewPager) unitTest.findViewById(R.id.viewpager_unitTest)).getAdapter().getCount());

        unitTest.findViewById(R.id.ll_answersheet).performClick();
        AnswerSheetActivity sheet = (AnswerSheetActivity) followStarted();
        GridLayout numbers = (GridLayout) sheet.findViewById(R.id.gl);
        assertEquals(10, numbers.getChildCount());
        assertEquals("10", ((Button) numbers.getChildAt(9)).getText().toString());
        sheet.findViewById(R.id.btn_submit_anw).performClick();
        confirmLatestDialog();
        TestResultActivity result = (TestResultActivity) followStarted();
        result.findViewById(R.id.btn_back).performClick();
        assertTrue(result.isFinishing());

        // start() resets the running server to its seed data and returns it, so only q1's
        // questions are cleared here. The same intent then loads a quiz whose question_list is
        // empty, which shows up in the quiz_question_list log.
        StandInServer.start().state().getJSONObject("quizzes").getJSONObject("q1").getJSONArray("question_list").clear();
        Robolectric.buildActivity(UnitTestActivity.class, intent).setup();
        idleUntil(() -> ShadowLog.getLogsForTag("quiz_question_list").stream().anyMatch(log -> log.msg.contains("\"question_list\":[]")));
    }

    @Test
    public void applyingForFinishingLeadsToTheFinishPageAndFeedback() {
        ApplyForFinishing apply = Robolectric.buildActivity(ApplyForFinishing.class).setup().get();
        apply.findViewById(R.id.btn_apply).performClick();
        confirmLatestDialog();
        FinishCoursePageActivity finish = (FinishCoursePageActivity) followStarted();
        finish.findViewById(R.id.btn_doFeedback).performClick();
        TeachingFeedback feedback = (TeachingFeedback) followStarted();
        feedback.findViewById(R.id.btn_back).performClick();
        finish.findViewById(R.id.btn_back).performClick();
        apply.findViewById(R.id.btn_back).performClick();
        // Robolectric does not pop finished activities, so each back button is checked through
        // isFinishing on its own activity.
        assertTrue(feedback.isFinishing() && finish.isFinishing() && apply.isFinishing());
    }

    @Test
    public void testWebviewOpensItsPage() {
        TestWebview page = Robolectric.buildActivity(TestWebview.class).setup().get();
        // The activity's content is a WebView, found as the first child of android.R.id.content.
        assertTrue(((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
        assertFalse(page.isFinishing());
    }
}
