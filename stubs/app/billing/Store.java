// Stand-in for the app store's billing service (not served by Maven Central): see README.
// It answers every purchase unpaid. Only a test's own call to setPaid makes purchases succeed.
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;

public class Store {
    // the user did not pay
    public static final int UNPAID = 1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean paid = false;
    private static final ArrayList<String> purchases = new ArrayList<String>();

    public interface Listener {
        void onPaid(String orderId, String purchaseToken);

        void onFailed(int code);
    }

    // For tests only.
    public static void setPaid(boolean paidPurchases) {
        paid = paidPurchases;
    }

    // Answers on the main thread.
    public static void purchase(Activity activity, final String productId, final Listener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    String token = UUID.randomUUID().toString();
                    purchases.add(productId);
                    listener.onPaid("order-" + productId + "-" + purchases.size(), token);
                } else {
                    listener.onFailed(UNPAID);
                }
            }
        });
    }

    // The store holds a purchase of this user.
    public static boolean hasPurchase() {
        return !purchases.isEmpty();
    }
}
