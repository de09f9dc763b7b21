/*
 * Reads the active videos once in onCreate and shows their titles in a plain list; tapping a title
 * plays that video in the WebView.
 */
package com.example.elite.portal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.Video;
import com.ironspruce.solutions.sentinel.main.R;

import java.util.ArrayList;
import java.util.List;

/***
 * Lists the active videos by title; a tap plays one by loading its embed code into the player
 */
public class VideoListDemoActivity extends AppCompatActivity {
    WebView videoPlayer;
    ListView videoList;
    List<Video> videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        setTitle("Videos");

        videoPlayer = findViewById(R.id.video_player);
        // Enabled before any embed code is loaded, so the scripts in that HTML can run.
        videoPlayer.getSettings().setJavaScriptEnabled(true);
        videoList = findViewById(R.id.video_list);

        // Read only once, so videos added or deactivated later show only when the activity is
        // created again.
        videos = new AppDatabaseHelper(this).getActiveVideos();
        List<String> titles = new ArrayList<>();
        // titles is built in the order of videos, so a list position is also the index of its
        // video in onItemClick.
        for (Video video : videos) titles.add(video.getTitle());
        videoList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // cms_embed_code is the HTML that the portal gives for embedding the video.
                videoPlayer.loadData(videos.get(position).getEmbedCode(), "text/html", "utf-8");
            }
        });
    }
}
