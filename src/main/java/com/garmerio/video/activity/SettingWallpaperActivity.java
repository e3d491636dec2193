/*
 * Builds two parallel lists, names for what is stored and labels for what is shown. The default
 * entry is at index 0, followed by every file in the files folder that decodes as a picture, in
 * name order. A click maps the row to its name, and choose stores that name, broadcasts it as an
 * extra and closes the screen.
 */
package com.garmerio.video.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.orhanobut.hawk.Hawk;
import com.garmerio.video.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import decoder.StringDecoder;

/**
 * The background screen that OtherActivity opens: the default background and each picture in the app's
 * files folder, where the home screens read the background from. The choice is stored and broadcast to
 * the home screens the way OtherActivity broadcasts it ("" is the default background).
 */
public class SettingWallpaperActivity extends BaseActivity {
    public ListView wallpaperList;
    public final List<String> names = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wallpaper);
        findViewById(R.id.wallpaper_root).setBackgroundResource(R.drawable.settings_background);
        // names and labels always get the same adds in the same order, so a row position indexes
        // both.
        List<String> labels = new ArrayList<>();
        names.add("");
        labels.add(getString(R.string.wallpaper_default));
        File[] files = getFilesDir().listFiles();
        if (files != null) {
            // File sorts by pathname, so rows appear in name order, for example "a.png" before
            // "b.jpg".
            Arrays.sort(files);
            for (File file : files) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the header is decoded, so no pixels are allocated; outWidth rises above
                // zero only for a picture BitmapFactory can read, and every other file is left
                // out.
                options.inJustDecodeBounds = true;
                try (FileInputStream in = new FileInputStream(file)) {
                    BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    // A file that cannot be opened is skipped rather than ending the scan.
                    continue;
                }
                if (options.outWidth > 0) {
                    names.add(file.getName());
                    labels.add(file.getName());
                }
            }
        }
        wallpaperList = findViewById(R.id.wallpaper_list);
        wallpaperList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        wallpaperList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(names.get(position));
            }
        });
    }

    public final void choose(String name) {
        Hawk.put(StringDecoder.decode("", ""), name);
        Intent intent = new Intent();
        intent.setAction(StringDecoder.decode("", ""));
        intent.putExtra(StringDecoder.decode("", ""), name);
        sendBroadcast(intent);
        finish();
    }
}
