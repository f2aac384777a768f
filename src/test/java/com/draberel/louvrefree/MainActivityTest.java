/*
 * Robolectric tests that start MainActivity through TestApp helpers, simulate purchase loads and
 * push openings, then inspect the newest dialog and push tags. Purchase loading drives both the
 * upgrade offer and the ads_free tag, and a discount push either shows the offer at once or waits
 * for the next load.
 */
package com.draberel.louvrefree;

import static com.draberel.TestApp.lastTag;
import static com.draberel.TestApp.latestDialog;
import static com.draberel.TestApp.loadPurchases;
import static com.draberel.TestApp.openPush;
import static com.draberel.TestApp.startMain;
import static com.draberel.TestApp.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.draberel.basegallery.R;
import com.draberel.basegallery.articles.ArticlesListActivity;
import com.draberel.basegallery.config;
import com.draberel.inapp.UpgradeManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsUnpaidAndOpensTheArticles() {
        MainActivity activity = startMain();

        assertTrue(config.sharedConfig() instanceof AmazonGalleryConfig);
        UpgradeManager upgradeManager = UpgradeManager.getInstance();
        // Before any purchase load, the singleton reports neither loaded nor upgraded.
        assertFalse(upgradeManager.isLoaded());
        assertFalse(upgradeManager.isUpgraded());

        activity.findViewById(R.id.articles_button).performClick();
        startNext(activity, ArticlesListActivity.class);
    }

    @Test
    public void loadedPurchasesTagThePushAndOfferTheUpgradeOnEveryThirdCheck() throws Exception {
        startMain();

        loadPurchases();
        assertTrue(UpgradeManager.getInstance().isLoaded());
        // The tag holds the string "false", matching the not-upgraded state.
        assertEquals("false", lastTag("ads_free"));
        loadPurchases();
        // Two loads so far and still no dialog.
        assertNull(latestDialog());

        // The third load is the first that produces a dialog.
        loadPurchases();
        AlertDialog shown = latestDialog();
        assertTrue(shown.isShowing());

        loadPurchases();
        loadPurchases();
        // The fourth and fifth loads leave the same instance as latest, so they create no new
        // dialog.
        assertSame(shown, latestDialog());
    }

    @Test
    public void discountPushShowsTheOfferOnceThePurchasesAreLoaded() throws Exception {
        startMain();
        loadPurchases();

        openPush(new JSONObject().put("DiscountActionNotification", "TRUE"));

        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void discountPushBeforeThePurchasesPrimesTheNextCheck() throws Exception {
        startMain();

        // Lowercase "true" counts like "TRUE" above, but no dialog appears while purchases are
        // unloaded.
        openPush(new JSONObject().put("DiscountActionNotification", "true"));
        assertNull(latestDialog());

        // The first load after that push shows the offer immediately, not on the third check.
        loadPurchases();
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void pushWithoutTheDiscountKeyIsOnlyLogged() throws Exception {
        startMain();
        loadPurchases();

        openPush(new JSONObject().put("campaign", "spring"));
        // A null payload, like one without the discount key, shows nothing.
        openPush(null);

        assertNull(latestDialog());
    }
}
