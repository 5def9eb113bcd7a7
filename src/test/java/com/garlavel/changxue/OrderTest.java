/*
 * Exercises the order flow under Robolectric: confirming a course, creating and paying an order,
 * coupons, the order list and detail, and the user's owned and favourite course lists. setUp
 * resets StandInServer to its seed data and logs in through CourseDetailTest.logIn, so each test
 * starts signed in on fresh server state. tearDown sets PaymentService.answerPaid back to false,
 * because paidPaymentMarksTheOrderPaidAndLeadsToTheCourse sets it to true. Tests write into
 * server.state() to seed orders and links, and read it back to check what the app's requests
 * changed.
 */
package com.garlavel.changxue;

import static com.garlavel.changxue.AppTestSupport.failing;
import static com.garlavel.changxue.AppTestSupport.followStarted;
import static com.garlavel.changxue.AppTestSupport.idleUntil;
import static com.garlavel.changxue.AppTestSupport.lastToast;
import static com.garlavel.changxue.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garlavel.changxue.activity.CourseDetailActivity;
import com.garlavel.changxue.activity.HomeActivity;
import com.garlavel.changxue.activity.LoginActivity;
import com.garlavel.changxue.activity.MyStoreListActivity;
import com.garlavel.changxue.activity.OrderConfirmActivity;
import com.garlavel.changxue.activity.OrderDetailActivity;
import com.garlavel.changxue.activity.OrderPayActivity;
import com.garlavel.changxue.activity.PayFailureActivity;
import com.garlavel.changxue.activity.PaySuccessActivity;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.model.MyOrderModel;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.VerifyCode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.StandInServer;
import payment.PaymentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * The running server returned by start(). state() hands out the live JSON object the server
     * answers from, so edits made through it are seen by the app's next request, and changes made
     * by the app show up in it.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        CourseDetailTest.logIn();
    }

    @After
    public void tearDown() {
        PaymentService.answerPaid(false);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds OrderConfirmActivity as a caller would, with a CourseModel serialized under the
     * activity's class name. Prices are in hundredths: 9900 is shown as "99.0". The server's
     * order_add looks resource_id up among its courses and answers a failure when it finds none.
     */
    private static OrderConfirmActivity confirm(String courseId) {
        CourseModel course = new CourseModel();
        course.setResource_id(courseId);
        course.setResource_type("0");
        course.setName("Java入门");
        course.setImage("img_c1");
        course.setPrice(9900);
        course.setOriginal_price(19900);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(OrderConfirmActivity.class.getName(), course);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
    }

    /**
     * Clicking pay on a fresh confirmation for c1 makes the server create an order copying the
     * course price into actual_price, with pay_state 0. The next activity starts only once that
     * answer is handled, so the test waits for it before building OrderPayActivity with
     * followStarted.
     */
    private OrderPayActivity createOrderAndOpenPay() {
        OrderConfirmActivity confirm = confirm("c1");
        confirm.findViewById(R.id.order_pay_btn).performClick();
        idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        return (OrderPayActivity) followStarted();
    }

    @Test
    public void confirmChecksThePhoneSavesItAndCreatesTheOrder() {
        OrderConfirmActivity confirm = confirm("c1");
        assertEquals("Java入门", text(confirm, R.id.order_course_title));
        assertEquals("99.0", text(confirm, R.id.order_course_price));
        assertEquals("李同学", text(confirm, R.id.order_account_name));

        ((TextView) confirm.findViewById(R.id.order_tel_num)).setText("12345");
        // "12345" fails the phone-number format check: the toast says so, and the orders array is
        // still empty, so no order reached the server.
        confirm.findViewById(R.id.order_pay_btn).performClick();
        assertEquals("手机号格式不正确", lastToast());
        assertEquals(0, server.state().getJSONArray("orders").size());

        ((TextView) confirm.findViewById(R.id.order_tel_num)).setText("13912345678");
        confirm.findViewById(R.id.order_pay_btn).performClick();
        // peekNextStartedActivity leaves the intent in place, so nextStarted below can still take
        // it.
        idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent pay = nextStarted();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        MyOrderModel order = (MyOrderModel) pay.getExtras().getSerializable(OrderPayActivity.class.getName());
        assertEquals("c1", order.getResource_id());
        // 9900 is the course price copied by order_add, because no coupon has been applied yet.
        assertEquals(9900, order.getActual_price());
        // The typed phone number is also written to the user record on the server. That change is
        // waited for on its own instead of being asserted at once.
        idleUntil(() -> "13912345678".equals(server.state().getJSONArray("users").getJSONObject(0).getString("mobile_phone")));
    }

    @Test
    public void anOrderTheServerMarksPaidClosesTheConfirmation() {
        // With count 1 the only seeded order is also the last one, so it is paid (pay_state 1) and
        // for c5. It is then moved to c2. order_add finds this paid order for the same user and
        // course and returns it without adding a new one. The confirmation then closes with the
        // 支付成功 (payment succeeded) toast.
        seedOrders(1);
        server.state().getJSONArray("orders").getJSONObject(0).put("resource_id", "c2");
        OrderConfirmActivity confirm = confirm("c2");
        confirm.findViewById(R.id.order_pay_btn).performClick();
        idleUntil(confirm::isFinishing);
        assertEquals("支付成功", lastToast());
    }

    @Test
    public void unpaidPaymentShowsFailureWhoseButtonsGoToOrdersAndHome() {
        OrderPayActivity pay = createOrderAndOpenPay();
        assertEquals(server.state().getJSONArray("orders").getJSONObject(0).getString("order_number"), text(pay, R.id.order_pay_order_num));
        assertEquals("99.0", text(pay, R.id.order_pay_you_pay));
        // answerPaid(true) is not set here, so the payment is expected to come back unpaid and the
        // flow is expected to go to PayFailureActivity.
        pay.findViewById(R.id.order_pay_confirm_btn).performClick();
        PayFailureActivity failure = (PayFailureActivity) followStarted();
        assertEquals("99.0", text(failure, R.id.pay_failure_price));
        failure.findViewById(R.id.pay_failure_to_ordercenter_btn).performClick();
        assertEquals(MyOrderActivity.class.getName(), nextStarted().getComponent().getClassName());
        failure.getActionBar().getCustomView().findViewById(R.id.back_btn).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, server.state().getJSONArray("orders").getJSONObject(0).getIntValue("pay_state"));
    }

    @Test
    public void paidPaymentMarksTheOrderPaidAndLeadsToTheCourse() {
        OrderPayActivity pay = createOrderAndOpenPay();
        // answerPaid(true) is set after the order exists and before confirming, so only this
        // payment is answered as paid. tearDown turns it off again.
        PaymentService.answerPaid(true);
        pay.findViewById(R.id.order_pay_path_weixin_cb).performClick();
        pay.findViewById(R.id.order_pay_confirm_btn).performClick();
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        PaySuccessActivity success = (PaySuccessActivity) followStarted();
        JSONObject order = server.state().getJSONArray("orders").getJSONObject(0);
        // When order_update receives pay_state 1, the server runs paid(). paid() stamps
        // pay_time_str and adds a role-1 user_resources link for the order's user and course,
        // which the next assertion looks for with c1.
        idleUntil(() -> order.getIntValue("pay_state") == 1);
        assertTrue(server.state().getJSONArray("user_resources").stream().map(JSONObject.class::cast)
                .anyMatch(link -> "c1".equals(link.getString("resource_id")) && link.getIntValue("role") == 1));
        success.findViewById(R.id.pay_success_to_course_de_btn).performClick();
        idleUntil(() -> shadowOf(success).peekNextStartedActivity() != null);
        Intent detail = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The course detail takes its CourseModel under the key com.garlavel.changxue.CourseModel.
        // The order screens key their extras by their own class name instead.
        assertEquals("c1", ((CourseModel) detail.getExtras().getSerializable("com.garlavel.changxue.CourseModel")).getResource_id());
    }

    @Test
    public void aCouponWithTheRightVerifyCodeLowersTheAmount() {
        OrderPayActivity pay = createOrderAndOpenPay();
        // The coupon form is a Dialog, not an activity, so it is reached through
        // ShadowDialog.getLatestDialog and its fields are filled directly.
        pay.findViewById(R.id.order_add_coupon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.coupon_num_et)).setText("XSJ2015");
        ((TextView) dialog.findViewById(R.id.coupon_verift_et)).setText("wrong");
        dialog.findViewById(R.id.coupon_add_confirm_btn).performClick();
        assertEquals("验证码错误！", lastToast());

        ((TextView) dialog.findViewById(R.id.coupon_verift_et)).setText(VerifyCode.getInstance().getCode());
        // This time the verify code is the one VerifyCode's instance currently holds, so the
        // coupon XSJ2015 goes on to the server.
        dialog.findViewById(R.id.coupon_add_confirm_btn).performClick();
        // order_use_voucher marks the coupon used and subtracts its price from actual_price,
        // clamping at 0. From 9900 to 8900 the coupon is worth 1000, shown as "89.0" to pay and
        // "10.0" cut. The same 1000 is added to the order's voucher_count.
        idleUntil(() -> "89.0".equals(text(pay, R.id.order_pay_you_pay)));
        assertEquals("10.0", text(pay, R.id.order_couponinfo_cut));
        assertEquals(View.GONE, pay.findViewById(R.id.order_add_coupon).getVisibility());
        assertEquals(8900, server.state().getJSONArray("orders").getJSONObject(0).getIntValue("actual_price"));
    }

    /**
     * Appends count orders for user u1001 at 1990 each, with ids s0… and numbers N0… in insertion
     * order. Only the last one (index count-1) is paid and for c5. All the others are unpaid, for
     * c1, with state 1.
     */
    private void seedOrders(int count) {
        JSONArray orders = server.state().getJSONArray("orders");
        for (int i = 0; i < count; i++) {
            orders.add(new JSONObject().fluentPut("id", "s" + i).fluentPut("user_id", "u1001").fluentPut("order_number", "N" + i)
                    .fluentPut("resource_id", i == count - 1 ? "c5" : "c1").fluentPut("resource_name", "课程" + i)
                    .fluentPut("pay_state", i == count - 1 ? 1 : 0).fluentPut("state", 1).fluentPut("actual_price", 1990)
                    .fluentPut("price", 1990).fluentPut("pay_time_str", "").fluentPut("voucher_count", 0));
        }
    }

    /**
     * getRefreshableView returns the ListView inside the PullToRefreshListView. That inner list's
     * adapter is the one the tests count and click through.
     */
    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    @Test
    public void myOrdersPageAndOpenCourseOrDetailWhereCancelShows() {
        // 21 orders are one more than the first page, so a second page is needed for the last one.
        seedOrders(21);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.my_layout).performClick();
        idleUntil(() -> home.findViewById(R.id.jump_my_order) != null);
        home.findViewById(R.id.jump_my_order).performClick();
        MyOrderActivity orders = (MyOrderActivity) followStarted();
        ListView rows = list(orders, R.id.my_order_ls);
        // Orders between the pull-to-refresh header and footer: a page of 20, then one more.
        idleUntil(() -> rows.getAdapter().getCount() == 22);
        // Pull-up asks for page 2. The server's page() slices from (2-1)*20 = 20 up to min(40, 21)
        // = 21, so exactly one order is added.
        orders.onPullUpToRefresh(null);
        idleUntil(() -> rows.getAdapter().getCount() == 23);

        // The newest order comes first: s20, the paid one.
        View paid = rows.getAdapter().getView(1, null, rows);
        assertEquals("已付款", ((TextView) paid.findViewById(R.id.item_my_order_pay_state)).getText().toString());
        assertEquals("19.9", ((TextView) paid.findViewById(R.id.item_my_order_price)).getText().toString());
        // Clicking this paid row is expected to open the course detail rather than the order
        // detail.
        rows.performItemClick(paid, 1, 1);
        idleUntil(() -> shadowOf(orders).peekNextStartedActivity() != null);
        assertEquals(CourseDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Position 2 is s19, the newest unpaid order, whose number is N19.
        View unpaid = rows.getAdapter().getView(2, null, rows);
        assertEquals("未付款", ((TextView) unpaid.findViewById(R.id.item_my_order_pay_state)).getText().toString());
        rows.performItemClick(unpaid, 2, 2);
        // The detail is started for a result, so its intent comes from
        // getNextStartedActivityForResult and the activity is built here by hand. Its result is
        // fed back to the list further down.
        Intent detailIntent = shadowOf(orders).getNextStartedActivityForResult().intent;
        ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class, detailIntent).setup();
        assertEquals("N19", text(detail.get(), R.id.order_detail_order_num));
        detail.get().findViewById(R.id.order_detail_cancel_btn).performClick();
        idleUntil(() -> "订单取消成功".equals(lastToast()));
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.order_detail_ly5_inner3).getVisibility());
        // Index 19 in the server's array is s19, so this checks that the cancel request set that
        // order's state to 3.
        assertEquals(3, server.state().getJSONArray("orders").getJSONObject(19).getIntValue("state"));
        // This delivers the detail's result intent to the list activity. After that, row 2 is
        // expected to read 已取消 (cancelled).
        shadowOf(orders).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail.get()).getResultIntent());
        View cancelled = rows.getAdapter().getView(2, null, rows);
        assertEquals("已取消", ((TextView) cancelled.findViewById(R.id.item_my_order_paybtn)).getText().toString());
    }

    @Test
    public void orderDetailPaysAndBuysAgain() {
        seedOrders(1);
        // The single seeded order starts as a paid c5 order. Here it becomes an unpaid order for
        // c1.
        server.state().getJSONArray("orders").getJSONObject(0).fluentPut("pay_state", 0).put("resource_id", "c1");
        // Only id, resource and order number are filled in. The price and validity shown come from
        // order_info, which answers the listing of the course named by the server-side order's
        // resource_id.
        MyOrderModel order = new MyOrderModel();
        order.setId("s0");
        order.setResource_id("c1");
        order.setOrder_number("N0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(OrderDetailActivity.class.getName(), order);
        intent.putExtras(bundle);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        idleUntil(() -> "99.0".equals(text(detail, R.id.order_detail_course_price)));
        assertEquals("365天", text(detail, R.id.order_detail_course_validity));
        // The pay and buy-again clicks are read straight away with nextStarted, without an
        // idleUntil.
        detail.findViewById(R.id.order_detail_pay_btn).performClick();
        Intent pay = nextStarted();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("s0", ((MyOrderModel) pay.getExtras().getSerializable(OrderPayActivity.class.getName())).getId());
        detail.findViewById(R.id.order_detail_buy_again_btn).performClick();
        Intent again = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("c1", ((CourseModel) again.getExtras().getSerializable("com.garlavel.changxue.CourseModel")).getResource_id());
    }

    @Test
    public void myCoursesListTheUsersCoursesThatOpenTheirDetail() {
        // The seed data gives the logged-in user one owned course, c5, checked at the end of this
        // test.
        MyCourseListActivity courses = Robolectric.buildActivity(MyCourseListActivity.class).setup().get();
        ListView rows = list(courses, R.id.course_listview);
        // One course between the pull-to-refresh header and footer.
        idleUntil(() -> rows.getAdapter().getCount() == 3);
        // Position 1 is the first row after the header. A null view is passed because only the
        // position matters for the click here.
        rows.performItemClick(null, 1, 1);
        idleUntil(() -> shadowOf(courses).peekNextStartedActivity() != null);
        assertEquals("c5", ((CourseModel) nextStarted().getExtras().getSerializable("com.garlavel.changxue.CourseModel")).getResource_id());
    }

    @Test
    public void favouritesNeedLoginAndOpenTheirDetail() {
        // With the session cleared there is no current user, so the favourites entry is expected
        // to start LoginActivity instead of the list.
        BaseApp.getInstance().clear();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.my_layout).performClick();
        idleUntil(() -> home.findViewById(R.id.jump_store_course) != null);
        home.findViewById(R.id.jump_store_course).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        CourseDetailTest.logIn();
        // Role 0 marks a favourite (user_resource_add writes role 0, and course details report it
        // as is_store), so this adds c3 to u1001's favourites.
        server.state().getJSONArray("user_resources").add(new JSONObject().fluentPut("user_id", "u1001").fluentPut("resource_id", "c3").fluentPut("role", 0));
        home.findViewById(R.id.jump_store_course).performClick();
        MyStoreListActivity store = (MyStoreListActivity) followStarted();
        ListView rows = list(store, R.id.store_listview);
        idleUntil(() -> rows.getAdapter().getCount() == 3);
        rows.performItemClick(null, 1, 1);
        assertEquals("c3", ((CourseModel) nextStarted().getExtras().getSerializable("com.garlavel.changxue.CourseModel")).getResource_id());
        assertTrue(store.findViewById(R.id.nil_layout).getVisibility() != View.VISIBLE);

        // failing() is given the API, and the URL it returns is set back right after the failed
        // refresh, so the following requests reach the server again.
        String url = failing(ApiCodeEnum.STORE_COURSE_LIST);
        store.onPullDownToRefresh(null);
        idleUntil(() -> "请求服务器失败，请检查网络或服务器！".equals(lastToast()));
        ApiCodeEnum.STORE_COURSE_LIST.setServerUrl(url);
        // Dropping every role-0 link leaves no favourites. The next refresh is expected to show
        // nil_layout, with only the header and footer (2) left in the adapter.
        server.state().getJSONArray("user_resources").removeIf(link -> ((JSONObject) link).getIntValue("role") == 0);
        store.onPullDownToRefresh(null);
        idleUntil(() -> store.findViewById(R.id.nil_layout).getVisibility() == View.VISIBLE);
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void myCoursesReportAFailedLoadThenPullUpAndEmptyOnRefresh() {
        // The first load fails because USER_RESOURCE_LIST's URL is swapped by failing(). Its URL
        // is restored once the failure toast has appeared.
        String url = failing(ApiCodeEnum.USER_RESOURCE_LIST);
        MyCourseListActivity courses = Robolectric.buildActivity(MyCourseListActivity.class).setup().get();
        idleUntil(() -> "请求服务器失败，请检查网络或服务器！".equals(lastToast()));
        ApiCodeEnum.USER_RESOURCE_LIST.setServerUrl(url);
        ListView rows = list(courses, R.id.course_listview);
        // After the failed first load, a pull-up still brings in the one owned course (3 rows with
        // header and footer).
        courses.onPullUpToRefresh(null);
        idleUntil(() -> rows.getAdapter().getCount() == 3);

        // Clearing every link makes user_resource_list answer an empty page.
        server.state().getJSONArray("user_resources").clear();
        courses.onPullDownToRefresh(null);
        idleUntil(() -> courses.findViewById(R.id.nil_layout).getVisibility() == View.VISIBLE);
        assertEquals(2, rows.getAdapter().getCount());
    }
}
