/*
 * Robolectric tests of the premium upgrade: the offer dialog on a premium article, its text with
 * and without the store's discount, and which purchase answers unlock the premium articles and
 * send the ads_free tag. The store's answers are fed straight into the PurchaseManager that
 * UpgradeManager holds, through the helpers in TestApp.
 */
package com.draberel.inapp;

import static com.draberel.TestApp.ORIGIN_ID;
import static com.draberel.TestApp.PAID;
import static com.draberel.TestApp.PENDING;
import static com.draberel.TestApp.UPGRADE_ID;
import static com.draberel.TestApp.lastTag;
import static com.draberel.TestApp.latestDialog;
import static com.draberel.TestApp.listenToPurchases;
import static com.draberel.TestApp.loadDetails;
import static com.draberel.TestApp.loadPurchases;
import static com.draberel.TestApp.openArticles;
import static com.draberel.TestApp.purchase;
import static com.draberel.TestApp.purchaseManager;
import static com.draberel.TestApp.result;
import static com.draberel.TestApp.row;
import static com.draberel.TestApp.startMain;
import static com.draberel.TestApp.startNext;
import static com.draberel.TestApp.tap;
import static com.draberel.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.draberel.basegallery.R;
import com.draberel.basegallery.articles.ArticleViewActivity;
import com.draberel.louvrefree.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void aPremiumArticleOffersTheUpgradeWhileUnpaid() throws Exception {
        ListView list = openArticles(startMain());

        tap(list, 1);

        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Premium upgrade", text(dialog.getWindow().getDecorView(), R.id.upgrade_dialog_title));
        // No product details are loaded yet, so the price comes back as an empty text: the message
        // reads "for ." and the button reads "Upgrade for ".
        assertEquals("Remove the ads and open every premium article for .", message(dialog).getText().toString());
        assertEquals("Upgrade for ", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void theOfferShowsThePriceOrTheDiscountTheStoreGives() throws Exception {
        MainActivity main = startMain();

        // The upgrade's price equals the full price, so there is no discount and the message gives
        // only $1.99.
        loadDetails(1990000, 1990000);
        UpgradeDialog.showUpgradeDialogFromActivity(main);
        assertEquals("Remove the ads and open every premium article for $1.99.", message(latestDialog()).getText().toString());

        loadDetails(1990000, 4990000);
        UpgradeDialog.showUpgradeDialogFromActivity(main);
        TextView message = message(latestDialog());
        // Against a full price of $4.99, the $1.99 price saves $3.00, about 60.1 percent, shown as
        // 60% off, and the message takes the discounted colour.
        assertEquals("60% off: remove the ads and open every premium article for $1.99 instead of $4.99.", message.getText().toString());
        assertEquals(main.getColor(R.color.discounted_text), message.getCurrentTextColor());
        assertEquals("Upgrade for $1.99", latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void aFinishedPurchaseUnlocksThePremiumArticles() throws Exception {
        ListView list = openArticles(startMain());
        loadDetails(1990000, 4990000);
        List<String> heard = listenToPurchases();

        tap(list, 1);
        // The details are loaded, so the positive button reaches the billing client instead of
        // failing for missing details.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper delivers the billing client's answer to the listeners.
        shadowOf(Looper.getMainLooper()).idle();
        // No store runs here, so the purchase flow fails at once.
        assertEquals(Collections.singletonList("onPurchaseError"), heard);
        assertFalse(UpgradeManager.getInstance().isUpgraded());

        // The store's answer of a paid upgrade records it as owned. The app then counts as
        // upgraded, queues the ads_free tag as true and hides the premium label, and the same row
        // opens the article instead of the dialog.
        purchaseManager().onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase(UPGRADE_ID, PAID)));

        assertTrue(UpgradeManager.getInstance().isUpgraded());
        assertEquals("true", lastTag("ads_free"));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.article_premium_label).getVisibility());
        tap(list, 1);
        startNext((Activity) list.getContext(), ArticleViewActivity.class);
    }

    @Test
    public void onlyAPaidPurchaseOfTheUpgradeUnlocks() throws Exception {
        startMain();
        List<String> heard = listenToPurchases();

        purchaseManager().onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        purchaseManager().onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
        // A pending upgrade is skipped when purchases are recorded, and a paid full-price product
        // does not count as the upgrade. So the OK answer is still heard as finished, but the app
        // stays unupgraded.
        purchaseManager().onPurchasesUpdated(result(BillingResponseCode.OK),
                Arrays.asList(purchase(UPGRADE_ID, PENDING), purchase(ORIGIN_ID, PAID)));

        assertEquals(Arrays.asList("onCancel", "onPurchaseError", "onPurchaseFinished"), heard);
        assertFalse(UpgradeManager.getInstance().isUpgraded());
    }

    @Test
    public void theOfferNeverShowsOnceUpgraded() throws Exception {
        startMain();

        // Four answers of an owned upgrade in a row; none of them may bring up the offer, and the
        // app must report upgraded with the ads_free tag true.
        for (int check = 0; check < 4; check++) {
            loadPurchases(purchase(UPGRADE_ID, PAID));
        }

        assertTrue(UpgradeManager.getInstance().isUpgraded());
        assertEquals("true", lastTag("ads_free"));
        assertNull(latestDialog());
    }

    /**
     * The message is a view in the dialog's custom layout, so it is found by its id.
     */
    private static TextView message(AlertDialog dialog) {
        return dialog.findViewById(R.id.upgrade_dialog_message);
    }
}
