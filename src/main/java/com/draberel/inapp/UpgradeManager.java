/*
 * Wraps a PurchaseManager behind a process-wide singleton to track one upgrade product and a
 * second origin product, whose price serves as the undiscounted reference. getInstance returns
 * null until initialize has run. The constructor registers both product ids from the shared config
 * and starts the purchase manager only when in-app purchases are enabled; otherwise
 * purchaseManager stays null and isUpgraded reports true. Purchase callbacks are forwarded to one
 * optional listener. deInitialize detaches and stops the purchase manager and clears the
 * singleton.
 */
package com.draberel.inapp;

import android.app.Activity;
import android.content.Context;

import com.draberel.basegallery.config;
import com.draberel.ma_purchases.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

public class UpgradeManager
{
	private static UpgradeManager instance;

	private PurchaseManager purchaseManager;
	private UpgradeManagerListener listener;
	/**
	 * Set once the purchase manager reports that purchases are loaded, and never reset on this
	 * instance.
	 */
	private boolean loaded = false;

	private PurchaseManager.PurchaseManagerListener purchasesListener;

	public static void initialize(Context context)
	{
		instance = new UpgradeManager(context);
	}

	public static UpgradeManager getInstance()
	{
		return instance;
	}

	private UpgradeManager(Context context)
	{
		if (isInAppPurchasesEnabled())
		{
			List<String> purchases = new ArrayList<>();
			purchases.add(getPurchaseName());
			purchases.add(getOriginPurchaseName());

			purchaseManager = new PurchaseManager(context, purchases);

			purchasesListener = new PurchaseManager.PurchaseManagerListener()
			{
				@Override
				public void onPurchasesLoaded()
				{
					loaded = true;
					if (listener != null)
					{
						listener.onPurchasesLoaded();
					}
				}

				@Override
				public void onPurchasesDetailsLoaded()
				{
					if (listener != null)
					{
						listener.onPurchasesDetailsLoaded();
					}
				}

				@Override
				public void onPurchaseError()
				{

				}

				@Override
				public void onPurchaseFinished()
				{
					if (listener != null)
					{
						listener.onUpgradeFinish();
					}
				}

				@Override
				public void onCancel()
				{

				}
			};

			purchaseManager.addListener(purchasesListener);
			purchaseManager.start();
		}
	}

	public void deInitialize()
	{
		if (purchaseManager != null)
		{
			purchaseManager.removeListener(purchasesListener);
			purchaseManager.stop();
			purchaseManager = null;
		}

		instance = null;
	}

	public void setListener(UpgradeManagerListener listener)
	{
		// Only one listener is held: a later call replaces the earlier one, and null silences the
		// callbacks.
		this.listener = listener;
	}

	public boolean isUpgraded()
	{
		if (!isInAppPurchasesEnabled())
		{
			return true;
		}

		return purchaseManager.isPurchased(getPurchaseName());
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	String getUpgradePrice()
	{
		return purchaseManager.getPurchaseCurrentPrice(getOriginPurchaseName());
	}

	String getDiscountedPrice()
	{
		return purchaseManager.getPurchaseCurrentPrice(getPurchaseName());
	}

	long getDiscount()
	{
		long originAmount = purchaseManager.getPurchaseAmount(getOriginPurchaseName());
		long discountedAmount = purchaseManager.getPurchaseAmount(getPurchaseName());

		// Example: an origin amount of 1000 and a discounted amount of 700 give a ratio of 0.7, so
		// (1 - 0.7) * 100 is about 30 and the cast truncates it to 30. A discounted amount above
		// the origin amount yields a negative value.
		double discounted = (float) discountedAmount / originAmount;
		double discount = (1 - discounted) * 100;

		return (long)discount;
	}

	public boolean hasPremium()
	{
		// Premium counts as present whenever the config names a nonempty articles database.
		return !config.sharedConfig().getArticlesDB_Name().isEmpty();
	}

	private String getPurchaseName()
	{
		return config.sharedConfig().getUpgradeInAppId();
	}

	private String getOriginPurchaseName()
	{
		return config.sharedConfig().getUpgradeOriginInAppId();
	}

	private boolean isInAppPurchasesEnabled()
	{
		return config.sharedConfig().getInAppFlag();
	}

	void makeUpgrade(Activity activity)
	{
		if (isInAppPurchasesEnabled())
		{
			purchaseManager.showPurchaseFlow(activity, getPurchaseName());
		}
	}

	public interface UpgradeManagerListener
	{
		void onPurchasesDetailsLoaded();
		void onUpgradeFinish();
		void onPurchasesLoaded();
	}
}
