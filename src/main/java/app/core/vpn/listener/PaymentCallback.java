/*
 * Gets a PaymentManager purchase result: the order id and token, or an error code.
 */
package app.core.vpn.listener;

public interface PaymentCallback {
    void onPurchaseSuccess(String transactionId, String purchaseToken);

    void onPurchaseFailed(int errorCode);
}
