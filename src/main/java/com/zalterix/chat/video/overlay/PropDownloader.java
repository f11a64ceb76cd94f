/*
 * Downloads prop files into a "props" folder on a background thread and reports each prop's status
 * by its id. Running downloads keep their progress in loading, and ids whose last try failed are
 * kept in failed. A download writes to a ".part" file and renames it when finished, so a file
 * under the prop's id means a complete download.
 */
package com.zalterix.chat.video.overlay;

import android.content.Context;

import com.zalterix.util.Log;
import com.zalterix.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a prop's file into the app's files folder on a background thread.
 */
public class PropDownloader {
    private final File folder;
    /**
     * Concurrent maps, because the download thread writes them while the main thread reads them
     * through getStatus.
     */
    private final Map<String, Float> loading = new ConcurrentHashMap<>();
    private final Set<String> failed = ConcurrentHashMap.newKeySet();

    public PropDownloader(Context context) {
        folder = new File(context.getFilesDir(), "props");
    }

    public static class DownloadStatusInfo {
        /** -1 error, 0 not downloaded, 1 downloading, 2 done, 3 waiting for the server */
        public int downloadStatus;
        /** 0..1 */
        public float progress;

        public DownloadStatusInfo(int downloadStatus, float progress) {
            this.downloadStatus = downloadStatus;
            this.progress = progress;
        }
    }

    public File getFile(PropInfo prop) {
        return new File(folder, prop.id);
    }

    public DownloadStatusInfo getStatus(PropInfo prop) {
        Float progress = loading.get(prop.id);
        // The checks run in this order: a user-created avatar whose server task is neither done
        // (3) nor failed (9) reports waiting (3), even if a file or a download exists.
        if (prop.isUserCreated() && prop.taskStatus != 3 && prop.taskStatus != 9) {
            return new DownloadStatusInfo(3, 0);
        } else if (progress != null) {
            return new DownloadStatusInfo(1, progress);
        } else if (getFile(prop).exists()) {
            return new DownloadStatusInfo(2, 1);
        }
        // With no download running and no file, a recorded failure gives -1 and anything else
        // gives 0.
        return new DownloadStatusInfo(failed.contains(prop.id) ? -1 : 0, 0);
    }

    /**
     * Starts the download unless one runs; onChange runs on the main thread as the status moves.
     */
    public void download(PropInfo prop, Runnable onChange) {
        // A null URL returns without calling onChange. putIfAbsent claims the id in one step, so a
        // second call while a download runs returns early.
        if (prop.resourceUrl == null || loading.putIfAbsent(prop.id, 0f) != null) {
            return;
        }
        // Clears an old failure so the prop no longer reports an error while it downloads again.
        failed.remove(prop.id);
        new Thread(() -> {
            File file = getFile(prop);
            File part = new File(folder, prop.id + ".part");
            try {
                folder.mkdirs();
                URLConnection connection = new URL(prop.resourceUrl).openConnection();
                // The length is -1 when the server does not send it. Progress is then never posted
                // until the end.
                long length = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    long posted = 0;
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // each change rebinds the picker's items, so it is posted once a percent
                        if (length > 0 && 100 * done / length > posted) {
                            posted = 100 * done / length;
                            loading.put(prop.id, (float) done / length);
                            Utils.post(onChange);
                        }
                    }
                }
                // The final file appears only after the whole body is written, so getStatus never
                // reports a partial file as done.
                if (!part.renameTo(file)) {
                    throw new IOException("cannot move " + part);
                }
            } catch (IOException e) {
                Log.w("prop " + prop.id + " download failed: " + e);
                failed.add(prop.id);
            }
            // Runs after a success or a failure. Removing the progress makes getStatus fall back
            // to the file or to the failed mark, and a final onChange reports that.
            loading.remove(prop.id);
            Utils.post(onChange);
        }).start();
    }
}
