package com.zalterix.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeUtils {
    private static final Pattern VIDEO_ID = Pattern.compile(
            "(?:youtube\\.com/watch\\?(?:.*&)?v=|youtu\\.be/|youtube\\.com/embed/)([\\w-]+)");

    /**
     * The video id of a youtube.com/watch?v=, youtu.be/ or /embed/ link, else null.
     */
    public static String getYoutubeVideoIdFromUrl(String url) {
        Matcher matcher = url == null ? null : VIDEO_ID.matcher(url);
        return matcher != null && matcher.find() ? matcher.group(1) : null;
    }
}
