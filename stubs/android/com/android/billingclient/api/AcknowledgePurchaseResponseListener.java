package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's listener of acknowledged purchases.
 */
public interface AcknowledgePurchaseResponseListener {
  void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
