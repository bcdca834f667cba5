package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Stand-in for Google Play Billing's purchase. The stand-in client never makes one, since nothing
 * is bought.
 */
public abstract class Purchase {

  public interface PurchaseState {
    int PURCHASED = 1;
    int PENDING = 2;
  }

  public abstract int getPurchaseState();

  public abstract boolean isAcknowledged();

  public abstract String getPurchaseToken();

  public abstract ArrayList<String> getSkus();
}
