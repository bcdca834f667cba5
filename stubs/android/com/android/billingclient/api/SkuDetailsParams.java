package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's product details query: the product ids asked for.
 */
public class SkuDetailsParams {
  final List<String> skusList;

  private SkuDetailsParams(List<String> skusList) {
    this.skusList = skusList;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private List<String> skusList;

    public Builder setSkusList(List<String> skusList) {
      this.skusList = skusList;
      return this;
    }

    /**
     * Ignores the product type, which Play Billing's SkuDetailsParams keeps.
     */
    public Builder setType(String type) {
      return this;
    }

    public SkuDetailsParams build() {
      return new SkuDetailsParams(skusList);
    }
  }
}
