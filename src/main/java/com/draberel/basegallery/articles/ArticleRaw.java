/*
 * ArticleRaw holds the parsed fields of one articles row, as built by
 * ArticlesDataSource.articleRawFromCursor.
 */
package com.draberel.basegallery.articles;

import java.io.Serializable;

class ArticleRaw implements Serializable {
    /**
     * index and imageId are 0, and premiumOnly is false, when their columns are missing from the
     * row.
     */
    private int index, imageId;
    private boolean premiumOnly;
    private String articleId;

    ArticleRaw(int index, String articleId, int imageId, boolean premiumOnly) {
        this.index = index;
        this.articleId = articleId;
        this.imageId = imageId;
        this.premiumOnly = premiumOnly;
    }

    int getIndex() {
        return index;
    }

    String getArticleId() {
        return articleId;
    }

    int getImageId() {
        return imageId;
    }

    boolean isPremiumOnly() { return premiumOnly; }
}
