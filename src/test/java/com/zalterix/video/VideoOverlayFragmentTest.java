/*
 * Exercises the video overlay over MainActivity's feed against the ApiStubServer, with Wi-Fi
 * switched on before each test. After each test the static isMute is set back to true, so a test
 * that unmutes does not carry over into the next. launch waits until the SharedVideoView reports
 * state 4 and rendering start, and playing reads the last path segment of its URI. Entries under
 * the LoggingService and StatisticsService tags are read through ShadowLog.
 */
package com.zalterix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalterix.amino.R;
import com.zalterix.app.MainActivity;
import com.zalterix.model.Blog;
import com.zalterix.model.Media;
import com.zalterix.stub.ApiStubServer;
import com.zalterix.stub.Host;
import com.zalterix.util.logging.LoggingService;
import com.zalterix.util.statistics.StatisticsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VideoOverlayFragmentTest {
    private ApiStubServer server;
    private MainActivity activity;
    private ListView list;
    private SharedVideoView video;

    @Before
    public void start() throws Exception {
        server = Host.start(0);
        Host.setWifi(true);
    }

    @After
    public void stop() {
        server.stop();
        VideoOverlayFragment.isMute = true;
    }

    private void launch() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.feed_list);
        video = activity.findViewById(R.id.video_overlay_video);
        assertTrue(Host.runUntil(() -> video.getCurrentState() == 4 && video.isRenderingStart()));
    }

    private String playing() {
        return video.getVideoURI().getLastPathSegment();
    }

    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private int volumeIcon() {
        ImageView icon = activity.findViewById(R.id.video_overlay_volume);
        // Compares the icon by the resource id its drawable was created from, as recorded by
        // Robolectric's shadow.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstVideoPlaysMutedAndScrollingSwitchesAndLogsIt() throws Exception {
        // Registers beach.mp4 with ShadowMediaPlayer: a duration of 20000 ms, a preparation delay
        // of 100 ms, and rendering start reported 1 ms in.
        ShadowMediaPlayer.MediaInfo beach = new ShadowMediaPlayer.MediaInfo(20000, 100);
        beach.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.address + "/files/beach.mp4"), beach);
        launch();
        assertEquals("skate.mp4", playing());
        assertEquals(R.drawable.ic_volume_off, volumeIcon());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_overlay_bg).getVisibility());
        Host.runFor(1000);

        // Scrolling 150 px switches playback to beach and logs the skate video that stopped.
        // Scrolling back logs beach as blog2, whose length 20000 matches the registered duration.
        list.scrollListBy(150);
        assertTrue(Host.runUntil(() -> "beach.mp4".equals(playing()) && video.getCurrentState() == 4));
        String played = log(LoggingService.TAG).get(0);
        assertTrue(played, played.startsWith("VideoPlayed [ndcId, 7, eventOrigin, Headline, objectId, blog1, objectType, 1, duration, 0, "
                + "likeCount, 12, commentCount, 3, blogType, 0, layout, 2, url, " + server.address + "/files/skate.mp4"));
        assertTrue(played, played.contains("length, 10000"));
        list.scrollListBy(-150);
        assertTrue(Host.runUntil(() -> "skate.mp4".equals(playing()) && video.getCurrentState() == 4));
        played = log(LoggingService.TAG).get(1);
        assertTrue(played, played.contains("objectId, blog2") && played.contains("length, 20000"));

        activity.findViewById(R.id.video_overlay_volume).performClick();
        assertEquals(R.drawable.ic_volume_on, volumeIcon());
        assertFalse(VideoOverlayFragment.isMute);

        // Turning Wi-Fi off is expected to move the video to state 5 at once.
        Host.setWifi(false);
        assertEquals(5, video.getCurrentState());
    }

    @Test
    public void tapOnAVideoCellPlaysItFullScreen() throws Exception {
        launch();
        // A tap on the first cell's image starts the fullscreen player with the skate URL, and
        // that player reaches state 4 itself.
        list.getChildAt(0).findViewById(R.id.feed_image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.address + "/files/skate.mp4", intent.getStringExtra("url"));

        FullscreenVideoPlayerActivity player = Robolectric.buildActivity(FullscreenVideoPlayerActivity.class, intent).setup().get();
        SharedVideoView fullscreen = (SharedVideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(Host.runUntil(() -> fullscreen.getCurrentState() == 4));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void theVideoNearestThirtyPercentOfTheHeightPlays() throws Exception {
        launch();
        assertEquals("beach.mp4", playing());
    }

    @Test
    public void autoplayStatisticIsSentOnceAfterTwoSeconds() throws Exception {
        launch();
        // No statistic after 1.5 s, and exactly one after 4.5 s in total.
        Host.runFor(1500);
        assertTrue(log(StatisticsService.TAG).isEmpty());
        Host.runFor(3000);
        assertEquals(1, log(StatisticsService.TAG).size());
    }

    @Test
    public void setMuteOffSwitchesSoundOnOnce() throws Exception {
        launch();
        // The first call switches sound on and returns true; a second call finds it already on and
        // returns false.
        assertTrue(VideoOverlayFragment.setMuteOff());
        assertEquals(R.drawable.ic_volume_on, volumeIcon());
        assertFalse(VideoOverlayFragment.setMuteOff());
    }

    @Test
    public void aCellWithoutVideoHasItsTagsAndClickCleared() throws Exception {
        launch();
        View cell = list.getChildAt(0);
        Media image = new Media();
        image.type = Media.TYPE_IMAGE;
        // Image media clears the url and attachment tags, sets the view id tag to 0, and leaves
        // the image not clickable.
        VideoOverlayFragment.markVideoCell(cell, R.id.feed_image, image, true, new Blog(), true);
        assertNull(cell.getTag(R.id.video_tag_url));
        assertNull(cell.getTag(R.id.video_tag_attach_fid));
        assertEquals(0, cell.getTag(R.id.video_tag_view_id));
        assertFalse(cell.findViewById(R.id.feed_image).isClickable());
    }
}
