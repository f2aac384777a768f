package com.draberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.draberel.basegallery.R;
import com.draberel.basegallery.articles.ArticlesListActivity;
import com.draberel.inapp.UpgradeManager;
import com.draberel.louvrefree.MainActivity;
import com.draberel.ma_purchases.PurchaseManager;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as its user would, and plays the parts of the Play Store and of the push service:
 * their answers reach the app through the listener methods that their libraries call.
 */
public final class TestApp {

    public static final String UPGRADE_ID = "com.draberel.louvrefree.upgrade";
    public static final String ORIGIN_ID = "com.draberel.louvrefree.upgrade.origin";

    public static MainActivity startMain() {
        // Static state outlives a test here; a new start of the app has sent no tags yet.
        OneSignal.taskQueueWaitingForInit.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the activity that {@code from} asked for last, after checking that it is a {@code type}. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        return setupNext(from, type).get();
    }

    /** As startNext, but the test drives the rest of the activity's life. */
    public static <T extends Activity> ActivityController<T> setupNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The list opened by the main screen's button, once its background load has ended. */
    public static ListView openArticles(Activity main) throws InterruptedException {
        main.findViewById(R.id.articles_button).performClick();
        ArticlesListActivity activity = startNext(main, ArticlesListActivity.class);
        // Background work runs in order, so this task ends after the load that onCreate started.
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.execute(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.articles_list);
    }

    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static PurchaseManager purchaseManager() throws ReflectiveOperationException {
        Field field = UpgradeManager.class.getDeclaredField("purchaseManager");
        field.setAccessible(true);
        return (PurchaseManager) field.get(UpgradeManager.getInstance());
    }

    public static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /** The store's answer to the query of owned purchases. */
    public static void loadPurchases(Purchase... owned) throws ReflectiveOperationException {
        purchaseManager().onQueryPurchasesResponse(result(BillingResponseCode.OK), Arrays.asList(owned));
    }

    /** The store's details of the discounted product and of the full-price one. */
    public static void loadDetails(long upgradeMicros, long originMicros) throws Exception {
        purchaseManager().onSkuDetailsResponse(result(BillingResponseCode.OK),
                Arrays.asList(details(UPGRADE_ID, upgradeMicros), details(ORIGIN_ID, originMicros)));
    }

    public static String price(long micros) {
        return String.format(Locale.US, "$%.2f", micros / 1e6);
    }

    private static SkuDetails details(String productId, long micros) throws Exception {
        return new SkuDetails(new JSONObject().put("productId", productId).put("type", "inapp")
                .put("price", price(micros)).put("price_amount_micros", micros)
                .put("price_currency_code", "USD").toString());
    }

    /** The store's purchase states: paid, and pending (not paid yet). */
    public static final int PAID = 0, PENDING = 4;

    public static Purchase purchase(String productId, int purchaseState) throws Exception {
        return new Purchase(new JSONObject().put("productId", productId).put("purchaseState", purchaseState)
                .put("purchaseToken", "token-" + productId).toString(), "signature");
    }

    /** The names of the PurchaseManager callbacks that its listeners hear from now on. */
    public static List<String> listenToPurchases() throws ReflectiveOperationException {
        List<String> heard = new ArrayList<>();
        purchaseManager().addListener((PurchaseManager.PurchaseManagerListener) Proxy.newProxyInstance(
                TestApp.class.getClassLoader(), new Class<?>[]{PurchaseManager.PurchaseManagerListener.class},
                (proxy, method, args) -> heard.add(method.getName())));
        return heard;
    }

    /** Opens a notification as OneSignal does when the user taps it. */
    public static void openPush(JSONObject additionalData) throws Exception {
        JSONObject custom = new JSONObject().put("i", "notification-1");
        if (additionalData != null) {
            custom.put("a", additionalData);
        }
        JSONArray data = new JSONArray().put(new JSONObject().put("custom", custom.toString()));
        Method open = OneSignal.class.getDeclaredMethod("runNotificationOpenedCallback", JSONArray.class, boolean.class, boolean.class);
        open.setAccessible(true);
        open.invoke(null, data, true, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tags that OneSignal holds until it is set up, oldest first. */
    public static List<JSONObject> queuedTags() throws ReflectiveOperationException {
        List<JSONObject> tags = new ArrayList<>();
        for (Runnable pending : OneSignal.taskQueueWaitingForInit) {
            Field inner = pending.getClass().getDeclaredField("innerTask");
            inner.setAccessible(true);
            Object task = inner.get(pending);
            for (Field field : task.getClass().getDeclaredFields()) {
                if (field.getType() == JSONObject.class) {
                    field.setAccessible(true);
                    tags.add((JSONObject) field.get(task));
                }
            }
        }
        return tags;
    }

    public static String lastTag(String key) throws ReflectiveOperationException {
        List<JSONObject> tags = queuedTags();
        return tags.isEmpty() ? null : tags.get(tags.size() - 1).optString(key, null);
    }
}
