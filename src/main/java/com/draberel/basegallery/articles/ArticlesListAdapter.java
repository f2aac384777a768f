/*
 * ArticlesListAdapter renders each article row from the data source. A row shows a thumbnail from
 * the app assets, the localized author and image names, and a premium label that appears only for
 * premium-only articles while the app is not upgraded. Rows reuse convertView when the list offers
 * one.
 */
package com.draberel.basegallery.articles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberel.basegallery.R;
import com.draberel.inapp.UpgradeManager;

import java.io.InputStream;

/**
 * A thin view over ArticlesDataSource that holds no copy. Counts and items change as soon as
 * showLoaded() swaps the list.
 */
class ArticlesListAdapter extends BaseAdapter {

    Context context;
    ArticlesDataSource dataSource;
    String locale;
    LayoutInflater inflater;

    ArticlesListAdapter(Context context, ArticlesDataSource dataSource, String locale) {
        this.context = context;
        this.dataSource = dataSource;
        this.locale = locale;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataSource.getCount();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getArticleAtIndex(position);
    }

    @Override
    public long getItemId(int position) {
        // The image id doubles as the row id, so two articles on the same image share an id.
        return dataSource.getArticleAtIndex(position).getImageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when there is no view to reuse. Every field below is set
        // again because a reused view still holds the previous row's values.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.article_cell, parent, false);
        }

        Article article = dataSource.getArticleAtIndex(position);

        ImageView imageView = convertView.findViewById(R.id.article_image);
        TextView authorView = convertView.findViewById(R.id.article_image_author);
        TextView nameView = convertView.findViewById(R.id.article_image_name);
        TextView premiumLabel = convertView.findViewById(R.id.article_premium_label);

        // A missing thumbnail is logged, and the row shows none rather than the one a recycled
        // ImageView had before.
        try {
            imageView.setImageDrawable(getImageDrawable(article.getImagePath()));
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageDrawable(null);
        }
        authorView.setText(article.getAuthorName(locale));
        nameView.setText(article.getImageName(locale));
        boolean isPremiumLabelHidden = !article.isPremiumOnly() || UpgradeManager.getInstance().isUpgraded();
        premiumLabel.setVisibility(isPremiumLabelHidden ? View.GONE : View.VISIBLE);

        return convertView;
    }

    private Drawable getImageDrawable(String path) throws Exception {
        // try-with-resources closes the asset stream once decoding ends, even when it fails. A
        // missing thumbnail makes open throw, and getView catches that.
        try (InputStream inputStream = context.getAssets().open(getImageThumbPath(path))) {
            return Drawable.createFromStream(inputStream, null);
        }
    }

    private String getImageThumbPath(String path) {
        // For "cat.jpg" this gives "thumbs/cat_thumb.jpg". Every ".jpg" in the path is replaced,
        // and a null path throws here, which getView also catches.
        return "thumbs/" + path.replace(".jpg", "_thumb.jpg");
    }
}
