package com.draberel.basegallery.articles;

import static com.draberel.TestApp.openArticles;
import static com.draberel.TestApp.row;
import static com.draberel.TestApp.startMain;
import static com.draberel.TestApp.startNext;
import static com.draberel.TestApp.tap;
import static com.draberel.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.draberel.basegallery.ImagesViewActivity;
import com.draberel.basegallery.R;
import com.draberel.louvrefree.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @Test
    public void listsTheArticlesOfTheDeviceLanguage() throws Exception {
        ListView list = openArticles(startMain());

        assertEquals(4, list.getAdapter().getCount());
        View free = row(list, 0);
        assertEquals("Mona Lisa", text(free, R.id.article_image_name));
        assertEquals("Leonardo da Vinci", text(free, R.id.article_image_author));
        assertNotNull(((ImageView) free.findViewById(R.id.article_image)).getDrawable());
        assertEquals(View.GONE, free.findViewById(R.id.article_premium_label).getVisibility());
        View premium = row(list, 1);
        assertEquals("Théodore Géricault", text(premium, R.id.article_image_author));
        assertEquals(View.VISIBLE, premium.findViewById(R.id.article_premium_label).getVisibility());
    }

    @Test
    @Config(qualifiers = "ru")
    public void listsTheRussianArticlesInRussian() throws Exception {
        ListView list = openArticles(startMain());

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Мона Лиза", text(row(list, 0), R.id.article_image_name));
        assertEquals("Леонардо да Винчи", text(row(list, 0), R.id.article_image_author));
    }

    @Test
    @Config(qualifiers = "ko")
    public void anUnsupportedLanguageFallsBackToEnglish() throws Exception {
        ListView list = openArticles(startMain());

        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Mona Lisa", text(row(list, 0), R.id.article_image_name));
    }

    @Test
    public void tappingAFreeArticleOpensItsDocument() throws Exception {
        ArticleViewActivity article = openFirstArticle();

        WebView document = article.findViewById(R.id.article_view);
        assertEquals("https://docs.google.com/document/d/1MonaLisaArticleEn/mobilebasic", shadowOf(document).getLastLoadedUrl());
        assertEquals("Mona Lisa", article.getSupportActionBar().getSubtitle());
    }

    @Test
    public void showPictureOpensTheArticlesImage() throws Exception {
        ArticleViewActivity article = openFirstArticle();
        RoboMenu menu = new RoboMenu(article);
        article.onCreateOptionsMenu(menu);
        assertEquals("Show picture", menu.findItem(R.id.show_picture).getTitle().toString());

        shadowOf(article).clickMenuItem(R.id.show_picture);

        ImagesViewActivity picture = startNext(article, ImagesViewActivity.class);
        WebView image = picture.findViewById(R.id.image_view);
        assertEquals("https://gallery.example/pic/LouvreHD_2040/leonardo/mona_lisa.jpg", shadowOf(image).getLastLoadedUrl());
        assertEquals("Leonardo da Vinci", picture.getSupportActionBar().getSubtitle());
    }

    @Test
    public void missingColumnsTakeDefaultsAndOnlyOneMarksAPremiumArticle() throws Exception {
        MainActivity main = startMain();
        // The list opens this copy, as it would a copy made from the shipped asset.
        SQLiteDatabase db = main.openOrCreateDatabase("articles.sqlite", Activity.MODE_PRIVATE, null);
        db.execSQL("create table articles (id text, image_id integer, premiumOnly text, language text)");
        db.execSQL("insert into articles values ('a', 1, '1', 'en'), ('b', 2, 'true', 'en'), ('c', 3, '2', 'en'), ('d', 4, null, 'en')");
        db.close();

        ListView list = openArticles(main);

        assertEquals(4, list.getAdapter().getCount());
        int[] expected = {View.VISIBLE, View.GONE, View.GONE, View.GONE};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], row(list, i).findViewById(R.id.article_premium_label).getVisibility());
        }
    }

    private ArticleViewActivity openFirstArticle() throws Exception {
        ListView list = openArticles(startMain());
        tap(list, 0);
        return startNext((Activity) list.getContext(), ArticleViewActivity.class);
    }
}
