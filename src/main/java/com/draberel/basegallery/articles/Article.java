/*
 * Article joins one row of the articles table with the image and author rows looked up for it, and
 * answers localized lookups by building a per-locale key with DBHelper.makeKeyForLocale. It is
 * Serializable so the list screen can pass it whole to the viewer as an Intent extra.
 */
package com.draberel.basegallery.articles;

import com.draberel.dbcommon.DBHelper;

import java.io.Serializable;
import java.util.Map;

class Article implements Serializable {

    /**
     * Both maps are keyed by column name as DBHelper.dataFromCursor builds them, so a key that is
     * absent makes the getters return null.
     */
    private Map<String, String> imageData, authorData;
    private ArticleRaw raw;

    Article(ArticleRaw rawData, Map<String, String> imageData, Map<String, String> authorData) {
        this.imageData = imageData;
        this.authorData = authorData;
        this.raw = rawData;
    }

    /**
     * Callers use it as the image number and as the list item id.
     */
    int getImageId() {
        return raw.getImageId();
    }

    String getAuthorName(String locale) {
        return authorData.get(DBHelper.makeKeyForLocale("name", locale));
    }

    String getImageName(String locale) {
        return imageData.get(DBHelper.makeKeyForLocale("name", locale));
    }

    String getImagePath() {
        // The image path is read from one column, with no per-locale key.
        return imageData.get("imagePath");
    }

    String getArticleId() { return raw.getArticleId(); }

    boolean isPremiumOnly() { return raw.isPremiumOnly(); }
}
