/*
 * ArticlesDataSource loads the articles for one locale from the articles database and joins each
 * to its image and author rows from the main database, over two connections opened in the
 * constructor and closed by destroy. load builds a new list in loadedArticles, and showLoaded
 * publishes it as articles, which getCount and getArticleAtIndex read. The calls must come in that
 * order, with destroy last.
 */
package com.draberel.basegallery.articles;

import android.content.Context;
import android.database.Cursor;

import com.draberel.basegallery.config;
import com.draberel.dbcommon.DBConnection;
import com.draberel.dbcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ArticlesDataSource {

    private DBConnection dbConnection;
    private DBConnection articlesConnection;
    private String locale;
    /**
     * Starts empty, so getCount returns 0 until the first showLoaded.
     */
    private List<Article> articles;
    /**
     * Stays null until a load finishes; showLoaded must follow a finished load, or articles
     * becomes null.
     */
    private List<Article> loadedArticles;

    ArticlesDataSource(Context context, String locale) {
        config conf = config.sharedConfig();
        this.dbConnection = new DBConnection(conf.getDB_Name(), context);
        this.articlesConnection = new DBConnection(conf.getArticlesDB_Name(), context);
        this.locale = locale;
        this.articles = new ArrayList<>();
    }

    void destroy() {
        dbConnection.close();
        articlesConnection.close();
    }

    /**
     * Builds a new list, which showLoaded swaps in, so getCount and getArticleAtIndex keep
     * returning the old list until then.
     */
    void load() {
        Cursor cursor = articlesConnection.sql().rawQuery(articlesRequest(), null);
        List<Article> articles = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ArticleRaw articleRaw = articleRawFromCursor(cursor);

                // Only the first row of each lookup is used, since _id selects a single image or
                // author.
                Cursor cursorImages = dbConnection.sql().rawQuery(imageWithIdRequest(articleRaw.getImageId()), null);
                cursorImages.moveToFirst();
                Map<String, String> imageData = DBHelper.dataFromCursor(cursorImages);
                cursorImages.close();

                // The image row's "authors" column holds the author _id. If that column is absent
                // or not numeric, parseInt throws, the whole load stops, and loadedArticles keeps
                // its previous value.
                int authorId = Integer.parseInt(imageData.get("authors"));
                Cursor cursorAuthors = dbConnection.sql().rawQuery(authorWithIdRequest(authorId), null);
                cursorAuthors.moveToFirst();
                Map<String, String> authorData = DBHelper.dataFromCursor(cursorAuthors);
                cursorAuthors.close();

                Article article = new Article(articleRaw, imageData, authorData);

                articles.add(article);
            }
            cursor.close();
        }

        this.loadedArticles = articles;
    }

    /**
     * Swaps in the list that load built. A list view's adapter must change on the UI thread, right
     * before it is notified.
     */
    void showLoaded() {
        this.articles = loadedArticles;
    }

    private String articlesRequest() {
        // The locale is placed inside double quotes: for "en" the query reads select * from
        // articles where language == "en".
        return String.format("select * from articles where language == \"%s\"", locale);
    }

    private String imageWithIdRequest(int imageId) {
        // For image id 12 the query is select * from images where _id == 12.
        return "select * from images" + " where " + "_id" + " == " + imageId;
    }

    private String authorWithIdRequest(int authorId) {
        return "select * from authors" + " where " + "_id" + " == " + authorId;
    }

    private ArticleRaw articleRawFromCursor(Cursor cursor) {
        Map<String, String> data = DBHelper.dataFromCursor(cursor);

        // Missing numeric columns default to "0" so parseInt gets a number. The id column gets no
        // default and may be null.
        String strIndex = data.get("index");
        if (strIndex == null) {
            strIndex = "0";
        }
        String strImageId = data.get("image_id");
        if (strImageId == null) {
            strImageId = "0";
        }
        String strPremium = data.get("premiumOnly");
        if (strPremium == null) {
            strPremium = "0";
        }

        int index = Integer.parseInt(strIndex);
        String articleId = data.get("id");
        int imageId = Integer.parseInt(strImageId);
        // Only "1" marks an article as premium; "true", "2" or a missing column all give false.
        boolean premiumOnly = strPremium.equalsIgnoreCase("1");

        return new ArticleRaw(index, articleId, imageId, premiumOnly);
    }

    int getCount() {
        return articles.size();
    }

    Article getArticleAtIndex(int index) {
        return articles.get(index);
    }
}
