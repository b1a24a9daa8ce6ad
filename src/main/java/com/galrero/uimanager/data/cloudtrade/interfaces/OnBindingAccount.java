/*
 * Implementers receive no result arguments, only the notification.
 */
package com.galrero.uimanager.data.cloudtrade.interfaces;

/**
 * Told when a cloud-trade account binding has finished.
 */
public interface OnBindingAccount {
    void onAccountBound();
}
