package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's result: every answer of the stand-in client is OK.
 */
public class BillingResult {
  public int getResponseCode() {
    return BillingClient.BillingResponseCode.OK;
  }
}
