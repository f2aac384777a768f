/*
 * Takes an image id from the intent's list at the given index and looks up that image's path in
 * the gallery database named by the shared config. It loads the images server's URL followed by
 * that path into a web view, with the author's name from the intent as the subtitle.
 */
package com.draberel.basegallery;

import android.database.Cursor;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.draberel.dbcommon.DBConnection;
import com.draberel.dbcommon.DBHelper;

/**
 * Shows one image of IMAGES_LIST, the one at IMAGE_INDEX, from the images server, with the author's
 * name as the subtitle.
 */
public class ImagesViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.images_view);
        WebView imageView = findViewById(R.id.image_view);

        int[] images = getIntent().getIntArrayExtra("IMAGES_LIST");
        // IMAGE_INDEX defaults to 0, so a missing index shows the list's first image; the list
        // itself must be present and must hold that index.
        int imageId = images[getIntent().getIntExtra("IMAGE_INDEX", 0)];

        config conf = config.sharedConfig();
        DBConnection connection = new DBConnection(conf.getDB_Name(), this);
        Cursor cursor = connection.sql().rawQuery("select * from images where _id == ?", new String[]{String.valueOf(imageId)});
        cursor.moveToFirst();
        String imagePath = DBHelper.dataFromCursor(cursor).get("imagePath");
        cursor.close();
        connection.close();

        imageView.loadUrl(conf.getImagesServerURL() + imagePath);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(getIntent().getStringExtra("AUTHOR_NAME"));
        }
    }
}
