package com.zalterix.chat.p2a;

import com.zalterix.app.NVContext;
import com.zalterix.chat.video.overlay.PropDownloader;
import com.zalterix.chat.video.overlay.PropInfo;

/**
 * Progress of user-created avatars (P2A).
 */
public class P2AHelper {
    public P2AHelper(NVContext context) {
    }

    /**
     * How far the server's avatar task has come, by time from its start toward its estimated
     * time, 0..1.
     */
    public float getAvatarDownloadProgress(PropInfo prop) {
        long total = prop.getEstimatedTime().getTime() - prop.createdTime;
        if (total <= 0) {
            return 1;
        }
        return Math.max(0, Math.min(1, (float) (System.currentTimeMillis() - prop.createdTime) / total));
    }

    /**
     * The download's progress while downloading, else the server task's.
     */
    public float getAvatarDownloadProgress(PropInfo prop, PropDownloader.DownloadStatusInfo status) {
        return status != null && status.downloadStatus == 1 ? status.progress : getAvatarDownloadProgress(prop);
    }
}
