/*
 * ArticlesListActivity lists the articles for the current locale. onCreate builds an
 * ArticlesDataSource and an ArticlesListAdapter over it and starts a background load, whose result
 * is published on the UI thread. Tapping a row opens ArticleViewActivity with that Article. If the
 * article is premium-only and UpgradeManager reports no upgrade, the upgrade dialog opens instead.
 */
package com.draberel.basegallery.articles;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.draberel.basegallery.R;
import com.draberel.basegallery.config;
import com.draberel.common.LocalizationManager;
import com.draberel.inapp.UpgradeDialog;
import com.draberel.inapp.UpgradeManager;

public class ArticlesListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ArticlesListAdapter adapter;
    private ArticlesDataSource source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        config conf = config.sharedConfig();
        String locale = LocalizationManager.currentLocalization(this, conf.getSupportedLocalizations(), conf.getDefaultLocale());

        setContentView(R.layout.articles_list);

        ListView listView = findViewById(R.id.articles_list);
        // The source and the adapter get the same locale, so the rows queried and the names shown
        // use one language.
        source = new ArticlesDataSource(this, locale);
        adapter = new ArticlesListAdapter(this, source, locale);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        reloadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes both database connections once a load that is still running has ended: background
        // work runs in order. The source must not be used after this.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                source.destroy();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Article article = (Article) adapter.getItem(position);
        // This is the same test the adapter uses to hide the premium label, so a row without the
        // label always opens.
        if (!article.isPremiumOnly() || UpgradeManager.getInstance().isUpgraded()) {
            showArticle(article);
        } else {
            UpgradeDialog.showUpgradeDialogFromActivity(this);
        }
    }

    private void showArticle(Article article) {
        Intent intent = new Intent(this, ArticleViewActivity.class);
        // The Article travels as a Serializable extra, carrying its image and author maps with it.
        intent.putExtra(ArticleViewActivity.ARTICLE_KEY, article);
        startActivity(intent);
    }

    private void reloadData() {
        // source.load() runs on a pool thread. The new list is swapped in and notifyDataSetChanged
        // called on the UI thread, so both are posted back.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                source.load();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        source.showLoaded();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
