/*
 * Drives the expansions screen opened from the board screen's menu. A box for an unbought
 * expansion stays unchecked and starts the store purchase. A purchase delivered through the
 * screen's billing listener checks the box, and the play button restarts the board screen with the
 * checked race in the reserve. paidPurchase builds the Purchase that the test hands straight to
 * that listener, so no store is reached.
 */
package com.jb.hive.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.jb.hive.utils.Color;
import com.jb.hive.utils.Race;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Expansions are bought before they can be chosen; a chosen one is in the new game's reserve.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionsActivityTest {

    /** A purchase as the store would deliver it once paid; only tests make one. */
    private static Purchase paidPurchase(final String sku) {
        // Overrides just the purchase state, the acknowledgement flag, the token and the SKU list;
        // the token is derived from the SKU, e.g. "token-ladybug".
        return new Purchase() {
            @Override
            public int getPurchaseState() {
                return PurchaseState.PURCHASED;
            }

            @Override
            public boolean isAcknowledged() {
                return false;
            }

            @Override
            public String getPurchaseToken() {
                return "token-" + sku;
            }

            @Override
            public ArrayList<String> getSkus() {
                // A new mutable list holding the one SKU, as the ArrayList return type needs.
                return new ArrayList<>(Collections.singletonList(sku));
            }
        };
    }

    @Test
    public void onlyBoughtExpansionCanBeCheckedAndJoinsTheNewGame() {
        // Seeds the board screen's preferences before it starts, so neither the tutorial nor the
        // announcement covers the menu.
        RuntimeEnvironment.getApplication().getSharedPreferences(LocalPlayActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("computerLevel", "AUTOPLAY").putString("tutorial", "false").putBoolean("anncar", false).commit();
        final LocalPlayActivity play = Robolectric.buildActivity(LocalPlayActivity.class).setup().get();
        shadowOf(play).clickMenuItem(R.id.expansions);
        // The menu click only records an intent; building ExpansionsActivity with that intent is
        // what opens the screen.
        final ExpansionsActivity expansions = Robolectric.buildActivity(ExpansionsActivity.class, shadowOf(play).getNextStartedActivity()).setup().get();
        final CheckBox ladybug = expansions.findViewById(R.id.ladybug);
        final CheckBox mosquito = expansions.findViewById(R.id.mosquito);

        // Not bought: the box stays unchecked and the purchase flow is launched (not the "no store" path).
        mosquito.performClick();
        // An unbought box is not checked by the click.
        assertFalse(mosquito.isChecked());
        // No "no connection" toast shows that the purchase path, not the missing-store path, ran.
        assertFalse(ShadowToast.showedToast(expansions.getString(R.string.no_connection_to_playstore)));

        // The listener is read from the screen's private field, and calling it delivers the
        // purchase the way the billing client's callback would.
        final PurchasesUpdatedListener storeListener = ReflectionHelpers.getField(expansions, "purchasesUpdatedListener");
        storeListener.onPurchasesUpdated(new BillingResult(), Collections.singletonList(paidPurchase("ladybug")));
        // A paid ladybug purchase checks its box without a click.
        assertTrue(ladybug.isChecked());
        ladybug.performClick();
        // Once bought, clicks toggle the box: off, then on again.
        assertFalse(ladybug.isChecked());
        ladybug.performClick();
        assertTrue(ladybug.isChecked());

        // The tutorials open from here and return to this screen.
        ((ViewGroup) mosquito.getParent()).getChildAt(1).performClick();
        final Intent tutorialIntent = shadowOf(expansions).getNextStartedActivity();
        // The second child of the mosquito row starts TutorialActivity with tutorial id 2.
        assertEquals(2, tutorialIntent.getIntExtra(TutorialActivity.TUTORIAL_ID, -1));
        final TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        // Back finishes the tutorial, which leaves the expansions screen on top.
        tutorial.onBackPressed();
        assertTrue(tutorial.isFinishing());

        // The fifth child of expansions_parent is the button row, and its first button starts the
        // game.
        final ViewGroup buttons = (ViewGroup) ((ViewGroup) expansions.findViewById(R.id.expansions_parent)).getChildAt(4);
        buttons.getChildAt(0).performClick();
        final Intent game = shadowOf(expansions).getNextStartedActivity();
        assertTrue(game.getBooleanExtra("shouldRestart", false));
        // Building the board screen from that intent sets up the new game that the asserts below
        // read.
        Robolectric.buildActivity(LocalPlayActivity.class, game).setup();
        // The board is static, so it is read after the restart: white's reserve has the bought
        // ladybug, and black's lacks the mosquito that was never bought.
        assertTrue(ParentPlayActivity.getBoard().getPlayerPawns(Color.WHITE).getNotCompleteRaceMap().containsKey(Race.LADYBUG));
        assertFalse(ParentPlayActivity.getBoard().getPlayerPawns(Color.BLACK).getNotCompleteRaceMap().containsKey(Race.MOSQUITO));
    }
}
