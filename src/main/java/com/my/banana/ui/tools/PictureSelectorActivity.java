/*
 * Runs the system picker once, then reads the chosen image twice through the content resolver:
 * first for its size, then scaled down. It cuts out the centred part that matches the requested
 * aspect and writes it as JPEG. The caller supplies xaxis, yaxis and image_name as extras and
 * reads result 1008 as success; any other outcome closes the screen without setting a result.
 */
package com.my.banana.ui.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.my.banana.base.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture, cuts its middle to the aspect xaxis:yaxis (the grid of the cover)
 * and saves it as JPEG to the path in "image_name"; finishes with result code 1008 when saved.
 */
public class PictureSelectorActivity extends BaseActivity {
    /**
     * Request code that ties the picker's answer to this activity's request.
     */
    private static final int PICK = 1;
    /**
     * Longest side, in pixels, the decoded image may keep before cutting.
     */
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity, for example after rotation, gets a saved state and is still
        // waiting on the first picker, so a second picker is not opened.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or empty data skips saving and just closes, leaving the result unset.
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                save(data.getData());
                setResult(1008);
            } catch (Exception e) {
                toast("图片读取失败");
            }
        }
        finish();
    }

    private void save(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // loaded; the stream is then spent, hence the second open below.
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits MAX_SIDE: a 5000×3000 image tries
        // 5000, 2500, then 1250, ending at inSampleSize 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        int xaxis = getIntent().getIntExtra("xaxis", 1);
        int yaxis = getIntent().getIntExtra("yaxis", 1);
        int width = bitmap.getWidth();
        // Keeps the full width and derives the height from the aspect, or keeps the full height if
        // that is too tall. A 1250×750 bitmap at 3:1 is cut to 1250×416 starting 167 rows down; at
        // the default 1:1 it is cut to 750×750 starting 250 columns in.
        int height = width * yaxis / xaxis;
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = height * xaxis / yaxis;
        }
        Bitmap cut = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        File target = new File(getIntent().getStringExtra("image_name"));
        // Creates missing folders so the output stream can open the file.
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            // JPEG quality 95 out of 100.
            cut.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }
}
