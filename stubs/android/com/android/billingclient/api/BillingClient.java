package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client (not served by any registry), with only the members the
 * app calls. It answers as a store where nothing was bought: the connection and the product
 * details come back OK, no purchase is owned, and a launched purchase flow never completes, so the
 * listener given to the builder is never called.
 */
public class BillingClient {

  public interface BillingResponseCode {
    int OK = 0;
  }

  public interface SkuType {
    String INAPP = "inapp";
  }

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public void startConnection(BillingClientStateListener listener) {
    listener.onBillingSetupFinished(new BillingResult());
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
    final List<SkuDetails> skuDetailsList = new ArrayList<>();
    for (String sku : params.skusList) {
      skuDetailsList.add(new SkuDetails(sku));
    }
    listener.onSkuDetailsResponse(new BillingResult(), skuDetailsList);
  }

  public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
    listener.onQueryPurchasesResponse(new BillingResult(), Collections.<Purchase>emptyList());
  }

  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    return new BillingResult();
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
    listener.onAcknowledgePurchaseResponse(new BillingResult());
  }

  public static class Builder {
    public Builder setListener(PurchasesUpdatedListener listener) {
      return this;
    }

    public Builder enablePendingPurchases() {
      return this;
    }

    public BillingClient build() {
      return new BillingClient();
    }
  }
}
