package com.draberel.basegallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.draberel.basegallery.articles.ArticlesListActivity;
import com.draberel.inapp.UpgradeDialogPresenter;
import com.draberel.inapp.UpgradeManager;

/**
 * The gallery's main screen. It starts UpgradeManager, listens to it and holds the presenter that
 * decides when the upgrade dialog appears. App builds subclass it and install their config first.
 */
public class DatabaseViewActivity extends AppCompatActivity implements UpgradeManager.UpgradeManagerListener {

    /**
     * The dialog appears on every third check while the app is not upgraded.
     */
    private static final int UPGRADE_DIALOG_ACTIONS_COUNT = 3;

    private UpgradeDialogPresenter upgradeDialogPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UpgradeManager.initialize(this);
        UpgradeManager.getInstance().setListener(this);
        upgradeDialogPresenter = new UpgradeDialogPresenter(this, UPGRADE_DIALOG_ACTIONS_COUNT);

        setContentView(R.layout.database_view);
        findViewById(R.id.articles_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DatabaseViewActivity.this, ArticlesListActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpgradeManager.getInstance().deInitialize();
    }

    protected UpgradeDialogPresenter getUpgradeDialogPresenter() {
        return upgradeDialogPresenter;
    }

    @Override
    public void onPurchasesLoaded() {
        upgradeDialogPresenter.showUpgradeDialogIfNeeded();
    }

    @Override
    public void onPurchasesDetailsLoaded() {
    }

    @Override
    public void onUpgradeFinish() {
    }
}
