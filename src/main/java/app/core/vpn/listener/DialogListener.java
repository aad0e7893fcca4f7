/*
 * Callback for the confirm and cancel buttons of ConfirmDialog.
 */
package app.core.vpn.listener;

public interface DialogListener {
    void onConfirm();

    void onCancel();
}
