/*
 * Starts store purchases and passes each outcome, paid with order id and token or failed with a
 * code, to the single callback held here. setCallback has to be called before a purchase is
 * answered.
 */
package app.core.vpn.billing;

import android.app.Activity;

import app.core.vpn.listener.PaymentCallback;
import billing.Store;

public class PaymentManager {
    private static PaymentManager instance;

    // a purchase is under way
    public boolean purchasing = false;
    /**
     * Only one callback is held, so a later setCallback takes over results for purchases still
     * pending.
     */
    private PaymentCallback callback;

    public static PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    // Buys the product through the store; the answer goes to the callback.
    public void purchase(Activity activity, String productId, boolean consumable) {
        purchasing = true;
        Store.purchase(activity, productId, new Store.Listener() {
            @Override
            public void onPaid(String orderId, String purchaseToken) {
                // The field is read when the store answers, so whichever callback is current at
                // that moment gets the result.
                callback.onPurchaseSuccess(orderId, purchaseToken);
            }

            @Override
            public void onFailed(int code) {
                callback.onPurchaseFailed(code);
            }
        });
    }
}
