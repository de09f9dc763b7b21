/*
 * Checks VideoListDemoActivity. Of three saved videos, only the two whose third argument is "1"
 * are listed by title, with Fire safety second. Tapping a row loads that video's stored iframe
 * HTML into the WebView player.
 */
package com.example.elite.portal;

import android.webkit.WebView;
import android.widget.ListView;

import com.example.elite.dhvtsu.database.AppDatabaseHelper;
import com.example.elite.dhvtsu.model.Video;
import com.ironspruce.solutions.sentinel.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.example.elite.portal.PortalTestSupport.storeUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListDemoActivityTest {

    @Test
    public void listsActiveVideosAndPlaysTheTappedOne() {
        AppDatabaseHelper database = storeUser("Maria");
        database.saveVideo(new Video(1, "<iframe src=\"https://video.portal.test/embed/a\"></iframe>", "1", "Orientation"));
        database.saveVideo(new Video(2, "<iframe src=\"https://video.portal.test/embed/b\"></iframe>", "0", "Old campus tour"));
        database.saveVideo(new Video(3, "<iframe src=\"https://video.portal.test/embed/c\"></iframe>", "1", "Fire safety"));
        VideoListDemoActivity videos = Robolectric.buildActivity(VideoListDemoActivity.class).setup().get();
        assertEquals("Videos", videos.getTitle().toString());
        ListView list = videos.findViewById(R.id.video_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Fire safety", list.getAdapter().getItem(1));

        // performItemClick with a null view and position 1 picks the second listed video, Fire
        // safety. The player must then have loaded its iframe as data.
        list.performItemClick(null, 1, 1);
        WebView player = videos.findViewById(R.id.video_player);
        assertEquals("<iframe src=\"https://video.portal.test/embed/c\"></iframe>", shadowOf(player).getLastLoadData().data);
    }
}
