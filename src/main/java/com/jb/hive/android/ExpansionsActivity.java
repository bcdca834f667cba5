package com.jb.hive.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.jb.hive.android.settings.ExpansionsSettings;
import com.jb.hive.utils.Race;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Screen for choosing expansion bugs and the carbon option. A checkbox can only stay checked once
 * GooglePlay reports its expansion as bought; otherwise checking it starts the purchase flow.
 */
public class ExpansionsActivity extends SecondaryActivity {
  public static final String CALLED_BY_EXPANSION_ACTIVITY =
      "calledByExpansionActivity";

  private static final String TAG = "ExpansionsActivity";
  static String carbonSku = "carbon";
  /**
   * Static, so it outlives the activity; setupViews rebinds every entry to the current views. Keys
   * are Race values or carbonSku, the same objects ExpansionsBillingUtils returns.
   */
  private static Map<Object, CheckBox> expansionsToCheckBox = new HashMap<>();
  private BillingClient billingClient;
  private CheckBox carbonCheckBox;
  private boolean calledByLobbyActivity = false;
  private boolean billingClientConnected = false;
  /**
   * Purchases arriving here come from a finished billing flow, so their checkboxes are checked for
   * the player.
   */
  private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> handlePurchases(billingResult, purchases, true);
  /**
   * List of skuDetails associated to expansions that can be bought
   */
  private List<SkuDetails> skuDetailsList = new ArrayList<>();
  /**
   * Expansions already bought and thus playable
   */
  private Set<Object> ownedExpansions = new HashSet<>();

  /**
   * Acknowledge the purchase parameter. To be closer to the GooglePlay conventions, this method
   * should be called only when {@link Purchase#getPurchaseState()} turn to
   * {@link Purchase.PurchaseState#PURCHASED}.
   *
   * @param purchase the purchase bought.
   */
  private void acknowledgePurchaseIfNeeded(Purchase purchase) {
    // Only unacknowledged purchases are sent to GooglePlay.
    if (purchase.isAcknowledged()) {
      return;
    }
    AcknowledgePurchaseParams acknowledgePurchaseParams =
        AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.getPurchaseToken())
            .build();
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
        billingResult -> {
          // no code on purpose
        };
    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
        acknowledgePurchaseResponseListener);
  }

  /**
   * Create listener that keeps a checkbox unchecked while its expansion is not owned, and launches
   * the GooglePlay billing flow to buy it instead.<br>
   *
   * @param expansion to which this checkbox is bound. It's either an {@link Race} or
   * {@link #carbonSku}.
   * @return the created listener.
   */
  @NonNull
  private CompoundButton.OnCheckedChangeListener createExpansionCheckBoxListener(
      Object expansion) {
    return new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
          return;
        }
        if (ownedExpansions.contains(expansion)) {
          return;
        }
        // case: allow buying expansion as it was not bought (neither locally nor with GooglePlay)
        buttonView.setChecked(false);
        String name;
        if (expansion instanceof Race) {
          // The SKU id of a bug is its lowercased full name, matching initSkuDetails and the keys
          // in ExpansionsBillingUtils.
          name = ((Race) expansion).getFullName().toLowerCase();
        } else {
          name = carbonSku;
        }

        // The list is null or empty until querySkuDetailsAsync answers. Reconnecting reruns that
        // query, and the user has to tap again.
        if (null == ExpansionsActivity.this || null == ExpansionsActivity.this.skuDetailsList
            || ExpansionsActivity.this.skuDetailsList.isEmpty()) {
          //case: skuList not instantiated yet as no connection to GooglePlay
          startConnection();
          ToastUtils.longToast(getApplicationContext(),
              ExpansionsActivity.this.getResources().getString(R.string.no_connection_to_playstore));
          return;
        }
        // Throws IllegalArgumentException if GooglePlay returned no details for this SKU.
        SkuDetails skuDetails = findCorrespondingSkuDetails(name);
        BillingFlowParams billingFlowParams =
            BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        int responseCode = billingClient.launchBillingFlow(ExpansionsActivity.this,
            billingFlowParams).getResponseCode();
        // 0 is BillingResponseCode.OK; any other code is thrown rather than shown to the user.
        if (0 != responseCode) {
          throw new IllegalArgumentException(
              "something went wrong while launching the billing flow. Response code is: "
                  + responseCode);
        }
      }
    };
  }

  /**
   * Find in the {@link #skuDetailsList} the {@link SkuDetails#getSku()} equal to the parameter. <br>
   *
   * @param sku to look for in {@link #skuDetailsList}
   * @return the found skuDetails
   * @throws IllegalArgumentException if sku does not match any known skuDetails in
   * {@link #skuDetailsList}
   */
  private SkuDetails findCorrespondingSkuDetails(String sku) {
    for (SkuDetails skuDetails : skuDetailsList) {
      if (skuDetails.getSku().equals(sku)) {
        return skuDetails;
      }
    }
    throw new IllegalArgumentException(
        sku + " does not match any skuDetails in the skuDetailsList of size:" + skuDetailsList.size());
  }

  /**
   * Handle a purchase. <br>
   *
   * @param purchase bought
   */
  private void handlePurchase(Purchase purchase, boolean shouldCheckCorrespondingCheckBox) {
    // A pending purchase grants nothing yet. It is handled again once it arrives as PURCHASED.
    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
      // case: disregard pending purchase.
      return;
    }
    // Ownership is kept only in memory. It is rebuilt from queryPurchasesAsync on each successful
    // connection and on each resume.
    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
      //acknowledge purchase if not done yet
      acknowledgePurchaseIfNeeded(purchase);
      for(String sku : purchase.getSkus()) {
        Object expansion = ExpansionsBillingUtils.getExpansionForSku(sku);
        if (null != expansion) {
          ownedExpansions.add(expansion);
          if (shouldCheckCorrespondingCheckBox) {
            checkCorrespondingCheckBox(expansion);
          }
        } else {
          Log.d(TAG, "Unknown sku: " + sku);
        }

      }
    }
  }

  /**
   * Handle receiving purchases from GooglePlay. <br>
   *
   * @param billingResult received
   * @param purchases received
   * @param shouldCheckCorrespondingCheckBox false in case of call to
   * {@link BillingClient#queryPurchasesAsync}, true when new purchases come from
   * {@link #purchasesUpdatedListener}.
   */
  private void handlePurchases(@NotNull BillingResult billingResult,
      @NotNull List<Purchase> purchases, boolean shouldCheckCorrespondingCheckBox) {
    // On any non-OK result the purchases are ignored and ownedExpansions is left unchanged.
    if (BillingClient.BillingResponseCode.OK == billingResult.getResponseCode()
        && null != purchases) {
      handlePurchases(purchases, shouldCheckCorrespondingCheckBox);
    } else {
      billingResult.getResponseCode();
    }
  }

  /**
   * Restored purchases do not check any box, so the in-game choices set in setupViews stay as
   * saved.
   */
  private void initOwnedExpansions(@NotNull BillingResult billingResult,
      @NotNull List<Purchase> purchases) {
    handlePurchases(billingResult, purchases, false);
  }

  private void initSkuDetails() {
    List<String> skuList = new ArrayList<>();
    for (Race race : ExpansionsSettings.getExpansionBugs()) {
      skuList.add(race.getFullName().toLowerCase());
    }
    skuList.add(carbonSku);
    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
    // Replaces the whole list. A failed query can leave it null or empty, which the checkbox
    // listener handles by reconnecting.
    billingClient.querySkuDetailsAsync(params.build(),
        (billingResult, skuDetailsList) -> ExpansionsActivity.this.skuDetailsList = skuDetailsList);
  }

  /**
   * Close the page without saving the checkBox changes.
   */
  public void cancel(View view) {
    finish();
  }

  public void checkCorrespondingCheckBox(Object expansion) {
    // Expansions without a bound checkbox are ignored.
    if (expansionsToCheckBox.containsKey(expansion)) {
      expansionsToCheckBox.get(expansion).setChecked(true);
    }
  }

  public void displayCarbonInfo(View button) {
    ToastUtils.shortToast(getApplicationContext(), getResources().getString(R.string.carbon_info));
  }

  @Override
  protected void configureLayout() {
    layoutId = R.layout.activity_expansions;
    parentId = R.id.expansions_parent;
  }

  @Override
  protected void setupViews() {

    carbonCheckBox = findViewById(R.id.carbon);
    // Set before the listener is bound, so restoring the saved value does not launch the billing
    // flow.
    carbonCheckBox.setChecked(ExpansionsSettings.isCarbon());
    carbonCheckBox.setOnCheckedChangeListener(
        createExpansionCheckBoxListener(carbonSku)
    );

    // first set cached value for checkbox, and only then bind the listeners
    expansionsToCheckBox.put(Race.LADYBUG, (CheckBox) findViewById(R.id.ladybug));
    expansionsToCheckBox.put(Race.MOSQUITO, (CheckBox) findViewById(R.id.mosquito));
    expansionsToCheckBox.put(Race.PILLBUG, (CheckBox) findViewById(R.id.pillbug));
    expansionsToCheckBox.put(carbonSku, carbonCheckBox);
    // Every race from getExpansionBugs must be one of the three keys put above, or get returns
    // null here. The saved state is set before the listener is bound, so restoring it does not
    // start a purchase.
    for (Race bug : ExpansionsSettings.getExpansionBugs()) {
      expansionsToCheckBox.get(bug).setChecked(
          ExpansionsSettings.isInGame(bug));
      expansionsToCheckBox.get(bug)
          .setOnCheckedChangeListener(createExpansionCheckBoxListener(bug));
    }
    Bundle extras = getIntent().getExtras();
    if (null != extras) {
      calledByLobbyActivity = extras.getBoolean("calledByLobbyActivity");
    }
    // The billing library requires enablePendingPurchases before build.
    billingClient = BillingClient.newBuilder(this)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build();
    startConnection();
  }

  private void openTutorial(int numOfTuto) {
    DrawUtils.setViewFromWhite(true);
    Intent tutoActivity = new Intent(this, TutorialActivity.class);
    tutoActivity.putExtra("tutorialId",
        numOfTuto /*pass tuto to be called*/);
    tutoActivity.putExtra(CALLED_BY_EXPANSION_ACTIVITY, true);
    startActivity(tutoActivity);
  }

  private void queryPurchasesAsync() {
    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
        (billingResult, purchases) -> initOwnedExpansions(billingResult, purchases));
  }

  /**
   * Start connection to GooglePlay. <br>
   * onSuccess: fill skuDetailsList for this activity and query the owned purchases.
   */
  private void startConnection() {
    // A successful setup loads product details and re-queries purchases. A failure leaves
    // billingClientConnected false, so onResume tries again.
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          billingClientConnected = true;
          // current purchases are needed to determine which check box should be unchecked
          initSkuDetails();
          queryPurchasesAsync();
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        billingClientConnected = false;
        // the connection is restarted on the next resume or purchase attempt
      }
    });
  }

  /**
   * Try at each on resume to start billing client if failed at the first opening of Expansion page
   * (no internet connection and so GooglePlay could not provide pending purchases). <br>
   */
  @Override
  protected void onResume() {
    super.onResume();
    // While connected only purchases are re-queried; skuDetailsList is kept.
    if (billingClientConnected) {
      queryPurchasesAsync();
    } else {
      startConnection();
    }
  }

  public void openTutoLadybug(View button) {
    openTutorial(1);
  }

  public void openTutoMosquito(View button) {
    openTutorial(2);
  }

  public void openTutoPillbug(View button) {
    openTutorial(3);
  }

  /**
   * Check if a new game needs to be pop. <br>
   * If there are differences between modified and old checkBox state, a new game will be popped.
   */
  public void play(View view) {
    boolean somethingInGameChanged = false;
    // SHARED PREF SETTINGS
    SharedPreferences pref = getSharedPreferences(LocalPlayActivity.class.getSimpleName(),
        MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    // somethingInGameChanged tracks only the bugs; changing carbon alone does not request a
    // restart.
    for (Race race : ExpansionsSettings.getExpansionBugs()) {
      boolean isInExtension = expansionsToCheckBox.get(race).isChecked();
      if (ExpansionsSettings.isInGame(race) != isInExtension) {
        somethingInGameChanged = true;
      }
      ExpansionsSettings.setIsInGame(race, isInExtension);
      // Stored under the race's full name as is, not the lowercased SKU id.
      edit.putBoolean(race.getFullName(), isInExtension);
    }
    ExpansionsSettings.setCarbon(carbonCheckBox.isChecked());
    edit.putBoolean("carbon", carbonCheckBox.isChecked());
    edit.apply();

    DrawUtils.computeHorizontalMarginBetweenOutOfGamePawn();
    // When opened from the lobby, the settings are saved and the activity returns without starting
    // a local game.
    if (calledByLobbyActivity) {
      // return to the calling lobby
      finish();
      return;
    }

    Intent localPlay = new Intent(this, LocalPlayActivity.class);
    // LocalPlayActivity restarts only if the selection of bugs changed.
    localPlay.putExtra("shouldRestart", somethingInGameChanged);
    startActivity(localPlay);
    finish();
  }

  /**
   * Handle at once all purchases received.
   *
   * @param purchases list of purchases received at once
   */
  private void handlePurchases(@NotNull List<Purchase> purchases,
      boolean shouldCheckCorrespondingCheckBox) {
    for (Purchase purchase : purchases) {
      handlePurchase(purchase, shouldCheckCorrespondingCheckBox);
    }
  }

}
