package com.draberel.ma_purchases;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-app products over Google Play Billing. start() connects; once connected it loads the owned
 * in-app purchases and the store's details of the given products. The billing library answers
 * through the listener methods below, and this tells its own listeners.
 */
public class PurchaseManager implements BillingClientStateListener, PurchasesResponseListener,
		SkuDetailsResponseListener, PurchasesUpdatedListener
{
	private final BillingClient billingClient;
	private final List<String> productIds;
	private final List<PurchaseManagerListener> listeners = new ArrayList<>();
	private final Set<String> ownedProducts = new HashSet<>();
	private final Map<String, SkuDetails> productsDetails = new HashMap<>();

	public PurchaseManager(Context context, List<String> productIds)
	{
		this.productIds = productIds;
		billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
	}

	public void addListener(PurchaseManagerListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(PurchaseManagerListener listener)
	{
		listeners.remove(listener);
	}

	public void start()
	{
		billingClient.startConnection(this);
	}

	public void stop()
	{
		billingClient.endConnection();
	}

	public boolean isPurchased(String productId)
	{
		return ownedProducts.contains(productId);
	}

	/**
	 * The store's formatted price, or an empty text while the product's details are not loaded.
	 */
	public String getPurchaseCurrentPrice(String productId)
	{
		SkuDetails details = productsDetails.get(productId);
		return details != null ? details.getPrice() : "";
	}

	/**
	 * The price in micros, or 0 while the product's details are not loaded.
	 */
	public long getPurchaseAmount(String productId)
	{
		SkuDetails details = productsDetails.get(productId);
		return details != null ? details.getPriceAmountMicros() : 0;
	}

	/**
	 * The store's purchase screen. Its result, a refusal to show it too, arrives through
	 * onPurchasesUpdated; without the product's details the listeners hear onPurchaseError at once.
	 */
	public void showPurchaseFlow(Activity activity, String productId)
	{
		SkuDetails details = productsDetails.get(productId);
		if (details == null)
		{
			notifyListeners(PurchaseManagerListener::onPurchaseError);
			return;
		}
		billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult)
	{
		if (billingResult.getResponseCode() == BillingResponseCode.OK)
		{
			billingClient.queryPurchasesAsync(SkuType.INAPP, this);
			billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(productIds).setType(SkuType.INAPP).build(), this);
		}
	}

	@Override
	public void onBillingServiceDisconnected()
	{

	}

	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
	{
		if (billingResult.getResponseCode() == BillingResponseCode.OK)
		{
			recordPurchases(purchases);
			notifyListeners(PurchaseManagerListener::onPurchasesLoaded);
		}
	}

	@Override
	public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
	{
		if (billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null)
		{
			for (SkuDetails details : skuDetailsList)
			{
				productsDetails.put(details.getSku(), details);
			}
			notifyListeners(PurchaseManagerListener::onPurchasesDetailsLoaded);
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
	{
		int responseCode = billingResult.getResponseCode();
		if (responseCode == BillingResponseCode.OK && purchases != null)
		{
			recordPurchases(purchases);
			notifyListeners(PurchaseManagerListener::onPurchaseFinished);
		}
		else if (responseCode == BillingResponseCode.USER_CANCELED)
		{
			notifyListeners(PurchaseManagerListener::onCancel);
		}
		else
		{
			notifyListeners(PurchaseManagerListener::onPurchaseError);
		}
	}

	/**
	 * A purchase counts as owned once it is paid (not while pending), and is then acknowledged.
	 */
	private void recordPurchases(List<Purchase> purchases)
	{
		for (Purchase purchase : purchases)
		{
			if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
			{
				continue;
			}
			ownedProducts.addAll(purchase.getSkus());
			if (!purchase.isAcknowledged())
			{
				AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener()
				{
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult)
					{

					}
				});
			}
		}
	}

	private void notifyListeners(Notification notification)
	{
		// A copy, so that a listener may remove itself while it is told.
		for (PurchaseManagerListener listener : new ArrayList<>(listeners))
		{
			notification.send(listener);
		}
	}

	private interface Notification
	{
		void send(PurchaseManagerListener listener);
	}

	public interface PurchaseManagerListener
	{
		void onPurchasesLoaded();
		void onPurchasesDetailsLoaded();
		void onPurchaseError();
		void onPurchaseFinished();
		void onCancel();
	}
}
