/*
 * ArticleViewActivity shows one article. onCreate reads the Article from the Intent under
 * ARTICLE_KEY, sets its localized image name as the action bar subtitle, and loads the article's
 * Google Docs mobile page in a WebView. A progress dialog follows the load. The show_picture menu
 * item opens ImagesViewActivity on the article's picture. currentLocale, set once in onCreate, is
 * shared by the subtitle and the picture screen.
 */
package com.draberel.basegallery.articles;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.draberel.basegallery.ImagesViewActivity;
import com.draberel.basegallery.R;
import com.draberel.basegallery.config;
import com.draberel.common.LocalizationManager;

public class ArticleViewActivity extends AppCompatActivity {

    /**
     * ArticlesListActivity.showArticle writes the extra under this same key, so both sides must
     * keep using this field.
     */
    static String ARTICLE_KEY = "article";

    private WebView mainView;
    private Article article;
    private String currentLocale;
    private ProgressDialog pDialog;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.article_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.show_picture) {
            showArticlePicture();
            return true;
        }

        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.article_view);
        mainView = findViewById(R.id.article_view);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        // The user cannot dismiss the dialog; it goes away only when progress reaches 100 or in
        // onDestroy.
        pDialog.setCancelable(false);

        Intent intent = getIntent();
        article = (Article) intent.getSerializableExtra(ArticleViewActivity.ARTICLE_KEY);

        config conf = config.sharedConfig();
        currentLocale = LocalizationManager.currentLocalization(this, conf.getSupportedLocalizations(), conf.getDefaultLocale());

        updateSubtitle(article.getImageName(currentLocale));

        String URL = "https://docs.google.com/document/d/" + article.getArticleId() + "/mobilebasic";

        mainView.loadUrl(URL);
        mainView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keep navigation inside this WebView
                view.loadUrl(url);
                return true;
            }
        });
        mainView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every event below 100 shows the dialog and exactly 100 dismisses it, so a link
                // followed inside the WebView brings the dialog back until that page loads.
                if (newProgress < 100) {
                    pDialog.show();
                }

                if (newProgress == 100) {
                    pDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The page may still be loading: its progress must not reach the dialog of a closed screen.
        mainView.setWebChromeClient(null);
        pDialog.dismiss();
        super.onDestroy();
    }

    private void updateSubtitle(String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    private void showArticlePicture() {
        Intent intent = new Intent(this, ImagesViewActivity.class);
        // The image screen takes a list and a start position; a one-element list at index 0 shows
        // only this article's picture.
        int[] list = {article.getImageId()};
        intent.putExtra("IMAGES_LIST", list);
        intent.putExtra("IMAGE_INDEX", 0);
        String authorName = article.getAuthorName(currentLocale);
        intent.putExtra("AUTHOR_NAME", authorName);
        startActivity(intent);
    }
}
