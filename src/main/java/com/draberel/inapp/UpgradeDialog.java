/*
 * Builds and shows an upgrade offer over the given activity, filling a custom layout with a title
 * and a price message read from the UpgradeManager singleton. The title depends on whether premium
 * content is configured. The message switches to a discount wording whenever the computed discount
 * percentage is nonzero. The positive button, labelled with the discounted price, starts the
 * purchase flow, and the negative button only dismisses. UpgradeManager must already be
 * initialized with purchases enabled, because the price getters read its purchase manager
 * directly.
 */
package com.draberel.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draberel.basegallery.R;

import java.util.Locale;

public class UpgradeDialog
{
	public static void showUpgradeDialogFromActivity(final Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		final UpgradeManager upgradeManager = UpgradeManager.getInstance();

		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated without a parent; the dialog becomes its container through setView.
		View dialogView = inflater.inflate(R.layout.upgrade_dialog, null);
		builder.setView(dialogView);

		TextView titleTextView = dialogView.findViewById(R.id.upgrade_dialog_title);
		TextView messageTextView = dialogView.findViewById(R.id.upgrade_dialog_message);

		boolean hasPremium = UpgradeManager.getInstance().hasPremium();

		if (hasPremium)
		{
			titleTextView.setText(R.string.inapp_premium);
		}
		else
		{
			titleTextView.setText(R.string.inapp);
		}

		String discountedPrice = upgradeManager.getDiscountedPrice();

		long discount = upgradeManager.getDiscount();

		// Example: an origin amount of 1000 and a discounted amount of 700 give a discount of 30,
		// so the discount string is formatted with 30, the discounted price and the origin price,
		// in that order. A discount of zero, which includes equal prices, takes the plain message
		// instead.
		if (discount != 0)
		{
			String discountMessage = String.format(Locale.getDefault(),
					activity.getString(R.string.inapp_upgrade_message_with_discount), discount,
					discountedPrice,
					upgradeManager.getUpgradePrice());

			messageTextView.setText(discountMessage);
			messageTextView.setTextColor(activity.getResources().getColor(R.color.discounted_text));
		}
		else
		{
			int resourceId = hasPremium ? R.string.inapp_premium_upgrade_message : R.string.inapp_upgrade_message;
			String message = String.format(Locale.getDefault(), activity.getString(resourceId), discountedPrice);

			messageTextView.setText(message);
		}

		String upgradeButton = String.format(Locale.getDefault(), activity.getString(R.string.upgrade_button_inapp), discountedPrice);

		builder.setPositiveButton(upgradeButton, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				UpgradeManager.getInstance().makeUpgrade(activity);
			}
		});

		builder.setNegativeButton(activity.getString(R.string.close_button), null);

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
