/*
 * Stand-in for the native AR engine's screen (com.jq.arenglish.activity.ar.ARShowActivity): the
 * engine, a JNI renderer that scans book pages with the camera, isn't rebuilt. This plain screen
 * opens with the extras the shelf puts ("path" = the book's unzipped folder, "bookid"), shows which
 * book it was handed and that folder's files; tapping a video plays it full screen in
 * MediaPlayer_Video, as the engine's full-screen action does. nativeSetFullScreenStatu is a plain
 * static here (no native library).
 */
package com.jq.arenglish.activity.ar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jq.arenglish.opengl.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ARShowActivity extends Activity {
    /** The full-screen status last handed to the engine. */
    public static boolean fullScreenStatu;

    public static void nativeSetFullScreenStatu(boolean statu) {
        fullScreenStatu = statu;
    }

    private String path;
    private final List<String> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        String[] names = path == null ? null : new File(path).list();
        if (names != null) {
            Collections.addAll(files, names);
            Collections.sort(files);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("AR " + getIntent().getStringExtra("bookid") + "\n" + path);
        layout.addView(title);
        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = files.get(position);
                if (name.toLowerCase().endsWith(".mp4")) {
                    AppConfig.goFullScreen = false;
                    nativeSetFullScreenStatu(false);
                    Intent intent = new Intent(ARShowActivity.this, MediaPlayer_Video.class);
                    intent.putExtra("path", new File(path, name).getPath());
                    startActivity(intent);
                }
            }
        });
        layout.addView(lv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
