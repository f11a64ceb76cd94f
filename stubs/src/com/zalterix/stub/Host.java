package com.zalterix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalterix.config.ConfigService;
import com.zalterix.util.http.ApiService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric, which stands in for the device: it starts the stub
 * API server (pointing the app's API setting at it when it is not on the default port), registers
 * the feed's videos with ShadowMediaPlayer (the device's player: 10 s long, ready after 100 ms, a
 * first frame at once), switches Wi-Fi, and lets the main looper run while background work goes on.
 */
public class Host {
    public static final int VIDEO_LENGTH_MS = 10000;

    public static ApiStubServer start(int port) throws IOException {
        ApiStubServer server = new ApiStubServer(port);
        Application app = RuntimeEnvironment.getApplication();
        if (port != ApiStubServer.DEFAULT_PORT) {
            app.getSharedPreferences(ConfigService.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(ApiService.PREF_BASE_URL, server.address + "/api/").commit();
        }
        for (JsonNode blog : server.data.get("blogs")) {
            for (JsonNode media : blog.get("mediaList")) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(VIDEO_LENGTH_MS, 100);
                info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(media.get("url").asText())), info);
            }
        }
        return server;
    }

    public static void setWifi(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock in step with real time, for ms. */
    public static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until done holds, for 10 s at most; gives done's last value. */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (int t = 0; t < 10000 && !done.getAsBoolean(); t += 20) {
            runFor(20);
        }
        return done.getAsBoolean();
    }
}
