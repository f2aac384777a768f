/*
 * Installs the gallery config before the base activity's onCreate runs, so the base setup reads
 * these values, and then starts OneSignal push handling. Opening a notification whose additional
 * data flags a discount shows the upgrade dialog at once if purchases are loaded. Otherwise it
 * primes the presenter to show the dialog on its next check. Purchase callbacks inherited from the
 * base activity also publish the upgrade state as an ads_free OneSignal tag.
 */
package com.draberel.louvrefree;

import android.os.Bundle;

import com.draberel.basegallery.DatabaseViewActivity;
import com.draberel.basegallery.config;
import com.draberel.inapp.UpgradeManager;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MainActivity extends DatabaseViewActivity
{
	private static final String PUSH_NOTIFICATION_DISCOUNT_DATA_KEY = "DiscountActionNotification";
	private static final String PUSH_NOTIFICATION_TAG_KEY_ADS_FREE = "ads_free";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		config.setSharedConfig(new AmazonGalleryConfig());

		super.onCreate(savedInstanceState);

		try
		{
			OneSignal.startInit(this)
			     .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler()
			     {
				     @Override
				     public void notificationOpened(OSNotificationOpenResult result)
				     {
					     try
					     {
						     JSONObject data = result.notification.payload.additionalData;
						     // Missing data or a missing key throws into the catch below, so such
						     // notifications are ignored; the comparison ignores letter case.
						     String value = data.getString(PUSH_NOTIFICATION_DISCOUNT_DATA_KEY).toLowerCase();
						     if (value.equals("true"))
						     {
							     showUpgradeDialog();
						     }
					     }
					     catch (Exception e)
					     {
						     e.printStackTrace();
					     }
				     }
			     })
			     .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
			     .unsubscribeWhenNotificationsAreDisabled(true)
			     .init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showUpgradeDialog()
	{

		if (UpgradeManager.getInstance().isLoaded())
		{
			getUpgradeDialogPresenter().showUpgradeDialog();
		}
		else
		{
			getUpgradeDialogPresenter().showNextTime();
		}
	}

	@Override
	public void onPurchasesLoaded()
	{
		super.onPurchasesLoaded();
		OneSignal.sendTag(PUSH_NOTIFICATION_TAG_KEY_ADS_FREE, UpgradeManager.getInstance()
		                                                                     .isUpgraded() ? "true" : "false");
	}

	@Override
	public void onUpgradeFinish()
	{
		super.onUpgradeFinish();
		// Only a confirmed upgrade sets the tag here; a flow that finishes without the purchase
		// leaves the earlier value in place.
		if (UpgradeManager.getInstance().isUpgraded())
		{
			OneSignal.sendTag(PUSH_NOTIFICATION_TAG_KEY_ADS_FREE, "true");
		}
	}
}
