/*
 * Stand-in for the payment (billing) service that the pay screen hands an order to; the real one
 * can't be had here. Every payment answers unpaid, unless a test's own call to answerPaid(true)
 * made it answer paid.
 */
package payment;

import android.app.Activity;

public class PaymentService {

    public interface Callback {
        void onResult(boolean paid);
    }

    private static boolean answerPaid;

    /** For tests only: whether the payments that follow answer paid. */
    public static void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static void pay(Activity activity, String channel, String orderNumber, int amountFen, Callback callback) {
        callback.onResult(answerPaid);
    }
}
