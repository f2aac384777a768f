/*
 * Robolectric tests that open the articles list from the main screen and check its rows in each
 * device language, the premium labels, and the article and picture screens. They also check how
 * the background load, its cursors and an article's progress dialog behave when the list or an
 * article is left. Some tests hold the app's AsyncTask work in a list, so they can choose when,
 * and on which thread, it runs.
 */
package com.draberel.basegallery.articles;

import static com.draberel.TestApp.openArticles;
import static com.draberel.TestApp.row;
import static com.draberel.TestApp.setupNext;
import static com.draberel.TestApp.startMain;
import static com.draberel.TestApp.startNext;
import static com.draberel.TestApp.tap;
import static com.draberel.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.draberel.basegallery.ImagesViewActivity;
import com.draberel.basegallery.R;
import com.draberel.dbcommon.DBConnection;
import com.draberel.louvrefree.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /** The app's background work, held here until a test runs it. */
    private final List<Runnable> background = new ArrayList<>();

    /**
     * AsyncTask's default executor is static and outlives a test, and tests that hold the load
     * swap it for the list's add, so it is set back to the serial executor for the next test.
     */
    @After
    public void releaseBackgroundWork() {
        AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Test
    public void listsTheArticlesOfTheDeviceLanguage() throws Exception {
        ListView list = openArticles(startMain());

        // The shipped English data gives four articles: row 0 is free and row 1 is premium.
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
        ArticleViewActivity article = openFirstArticle().get();

        WebView document = article.findViewById(R.id.article_view);
        assertEquals("https://docs.google.com/document/d/1MonaLisaArticleEn/mobilebasic", shadowOf(document).getLastLoadedUrl());
        assertEquals("Mona Lisa", article.getSupportActionBar().getSubtitle());
    }

    @Test
    public void showPictureOpensTheArticlesImage() throws Exception {
        ArticleViewActivity article = openFirstArticle().get();
        RoboMenu menu = new RoboMenu(article);
        article.onCreateOptionsMenu(menu);
        assertEquals("Show picture", menu.findItem(R.id.show_picture).getTitle().toString());

        // The menu item starts the picture screen for the article's image, whose URL is the images
        // server's address followed by the image's stored path.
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
        // The table holds only some of the columns, and the ones it lacks must take defaults
        // without failing the load.
        db.execSQL("create table articles (id text, image_id integer, premiumOnly text, language text)");
        db.execSQL("insert into articles values ('a', 1, '1', 'en'), ('b', 2, 'true', 'en'), ('c', 3, '2', 'en'), ('d', 4, null, 'en')");
        db.close();

        ListView list = openArticles(main);

        assertEquals(4, list.getAdapter().getCount());
        // Of the premiumOnly values '1', 'true', '2' and null, only '1' shows the premium label,
        // so 'true' and any other number count as free.
        int[] expected = {View.VISIBLE, View.GONE, View.GONE, View.GONE};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], row(list, i).findViewById(R.id.article_premium_label).getVisibility());
        }
    }

    @Test
    public void theListChangesOnlyWhenTheUiThreadIsTold() throws Exception {
        ListView list = openArticlesHoldingTheLoad().get().findViewById(R.id.articles_list);

        // The held load runs on its own thread; the adapter is still empty after that thread ends,
        // and it fills with four rows only once the main looper runs what the load posted.
        Thread load = new Thread(background.remove(0));
        load.start();
        load.join();
        assertEquals(0, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void leavingTheListWhileItLoadsLetsTheLoadEnd() throws Exception {
        // The list is destroyed before its load runs; the held work then runs to its end, and the
        // test passes only if none of it throws.
        openArticlesHoldingTheLoad().pause().stop().destroy();

        for (Runnable work : background) {
            work.run();
        }
    }

    @Test
    public void loadingClosesEveryCursorItOpens() throws Exception {
        ArticlesDataSource source = new ArticlesDataSource(startMain(), "en");
        // Reaches the source's connection to the images database and swaps its database for one
        // whose cursor factory records every cursor it makes.
        Field field = ArticlesDataSource.class.getDeclaredField("dbConnection");
        field.setAccessible(true);
        DBConnection images = (DBConnection) field.get(source);
        Field database = DBConnection.class.getDeclaredField("database");
        database.setAccessible(true);
        List<Cursor> opened = new ArrayList<>();
        // The first database is closed before the swap, so no handle to it stays open.
        images.close();
        database.set(images, SQLiteDatabase.openDatabase(images.sql().getPath(), (db, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            opened.add(cursor);
            return cursor;
        }, SQLiteDatabase.OPEN_READONLY));

        source.load();
        source.destroy();

        // On the shipped data the English load opens eight cursors, and each must be closed once
        // load and destroy have returned.
        assertEquals(8, opened.size());
        for (Cursor cursor : opened) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void leavingAnArticleWhileItLoadsClosesItsProgressDialog() throws Exception {
        ActivityController<ArticleViewActivity> article = openFirstArticle();
        WebView document = article.get().findViewById(R.id.article_view);
        // A progress report of 10 out of 100 makes the activity show its progress dialog.
        shadowOf(document).getWebChromeClient().onProgressChanged(document, 10);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Destroying the activity must both dismiss the dialog and clear the web view's chrome
        // client.
        article.pause().stop().destroy();

        assertFalse(loading.isShowing());
        // The page's later progress reaches no one that could show the dialog again.
        assertNull(shadowOf(document).getWebChromeClient());
    }

    /**
     * Opens the list, taps the free first row and returns the article's controller, so that a test
     * can still drive the article's life.
     */
    private ActivityController<ArticleViewActivity> openFirstArticle() throws Exception {
        ListView list = openArticles(startMain());
        tap(list, 0);
        return setupNext((Activity) list.getContext(), ArticleViewActivity.class);
    }

    /** The articles list, with its load held among the background work. */
    private ActivityController<ArticlesListActivity> openArticlesHoldingTheLoad() {
        MainActivity main = startMain();
        // From here on, the app's AsyncTask work is only added to the list, so the load that the
        // list's onCreate starts waits there as its first entry.
        AsyncTask.setDefaultExecutor(background::add);
        main.findViewById(R.id.articles_button).performClick();
        return setupNext(main, ArticlesListActivity.class);
    }
}
