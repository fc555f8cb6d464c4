// Stand-in for MediaPicker (com.dmcbig.mediapicker) picker screen: a plain list of the device's media of the asked type; a tap returns it as "select_result".
package com.dmcbig.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dmcbig.mediapicker.entity.Media;

import java.io.File;
import java.util.ArrayList;

public class PickerActivity extends Activity {
    public static final int PICKER_IMAGE = 100;
    public static final int PICKER_IMAGE_VIDEO = 101;
    public static final int PICKER_VIDEO = 102;

    private final ArrayList<Media> media = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mode = getIntent().getIntExtra("select_mode", PICKER_IMAGE_VIDEO);
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + (mode == PICKER_IMAGE ? "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : mode == PICKER_VIDEO ? "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : " IN (" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + "," + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")");
        String[] columns = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns._ID};
        ArrayList<String> names = new ArrayList<>();
        try (Cursor c = getContentResolver().query(MediaStore.Files.getContentUri("external"), columns, selection, null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                File parent = path == null ? null : new File(path).getParentFile();
                media.add(new Media(path, c.getString(1), c.getLong(2), c.getInt(3), c.getLong(4), c.getInt(5), parent == null ? "" : parent.getName()));
                names.add(c.getString(1));
            }
        }
        // Only display names are shown as plain text. MediaPicker shows a grid of thumbnails with
        // a folder choice.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // One tap ends the screen with a single item. MediaPicker lets the user select several
        // items, up to a maximum count, and confirm them.
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<Media> picked = new ArrayList<>();
            picked.add(media.get(position));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", picked));
            finish();
        });
        setContentView(list);
    }
}
