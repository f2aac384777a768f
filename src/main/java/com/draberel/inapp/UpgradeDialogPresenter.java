/*
 * Decides when to show the upgrade dialog by counting calls in the activity's private preferences,
 * so the count persists across launches. On an app that is not upgraded, each call to
 * showUpgradeDialogIfNeeded increments the stored count until it reaches the threshold given at
 * construction. It then resets the count to 1 and shows the dialog.
 */
package com.draberel.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class UpgradeDialogPresenter
{
	private int actionsCountBeforePresent;
	private Activity activity;
	private static final String ACTIONS_COUNT_KEY = "upgrade_message_times";

	public UpgradeDialogPresenter(Activity activity, int inAppActionCount)
	{
		this.activity = activity;
		this.actionsCountBeforePresent = inAppActionCount;
	}

	public void showUpgradeDialogIfNeeded()
	{
		if (isConditionsMet())
		{
			resetActionsCount();
			showUpgradeDialog();
		}
	}

	public void showUpgradeDialog()
	{
		UpgradeDialog.showUpgradeDialogFromActivity(activity);
	}

	/**
	 * Storing the threshold itself makes the very next showUpgradeDialogIfNeeded call pass the
	 * check.
	 */
	public void showNextTime()
	{
		setActionsCount(actionsCountBeforePresent);
	}

	private boolean isConditionsMet()
	{
		UpgradeManager upgradeManager = UpgradeManager.getInstance();

		if (upgradeManager.isUpgraded())
		{
			return false;
		}

		// Example: with a threshold of 3, the stored count goes from 1 to 2 and then from 2 to 3
		// over two silent calls, and the third call shows the dialog.
		int actionsCount = getActionsCount();
		if (actionsCount < actionsCountBeforePresent)
		{
			setActionsCount(actionsCount + 1);
			return false;
		}

		return true;
	}

	private SharedPreferences getPreferences()
	{
		return activity.getPreferences(Context.MODE_PRIVATE);
	}

	private void resetActionsCount()
	{
		setActionsCount(1);
	}

	private void setActionsCount(int actionsCount)
	{
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt(ACTIONS_COUNT_KEY, actionsCount);
		editor.apply();
	}

	private int getActionsCount()
	{
		return getPreferences().getInt(ACTIONS_COUNT_KEY, 1);
	}

}
