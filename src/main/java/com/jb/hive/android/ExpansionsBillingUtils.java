package com.jb.hive.android;

import com.jb.hive.utils.Race;

import java.util.HashMap;
import java.util.Map;

/**
 * Utils class to find the expansion ({@link com.jb.hive.utils.Race} or carbon) bound to a sku id
 * <br>
 */
public class ExpansionsBillingUtils {

  /**
   * Keys are SKU ids, equal to the lowercased bug full names used in initSkuDetails. Carbon maps
   * to its own SKU string.
   */
  private static Map<String, Object> skuIdToExpansions = new HashMap<>();

  static {
    skuIdToExpansions.put("ladybug", Race.LADYBUG);
    skuIdToExpansions.put("mosquito", Race.MOSQUITO);
    skuIdToExpansions.put("pillbug", Race.PILLBUG);
    skuIdToExpansions.put(ExpansionsActivity.carbonSku, ExpansionsActivity.carbonSku);
  }

  /**
   * Returns null for an unknown SKU.
   */
  static Object getExpansionForSku(String sku) {
    return skuIdToExpansions.get(sku);
  }

}
