/*
 * Shows an image fetched from a URL on a background thread, and can paint a translucent white
 * triangle centred over it. The url field is the state the paths share: setImageUrl sets it, the
 * loading thread's posted callback compares against it, and setImageResource clears it. This means
 * a download that finishes late cannot replace a newer URL or a resource image.
 */
package com.zalterix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalterix.util.Log;
import com.zalterix.util.Utils;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that loads its image from a URL, and draws a play mark unless hidePlayButton.
 */
public class NVImageView extends ImageView {
    /**
     * True by default, so the mark is drawn only once this is set false; onDraw reads it, so a
     * change shows at the next draw.
     */
    public boolean hidePlayButton = true;
    private String url;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path playMark = new Path();

    public NVImageView(Context context) {
        this(context, null);
    }

    public NVImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xCCFFFFFF);
    }

    /**
     * Clears the image, then shows the one at url once it has loaded on a background thread. The
     * url already shown or loading is not loaded again.
     */
    public void setImageUrl(final String url) {
        // A null url never counts as a repeat, so each null call clears the image again.
        if (url != null && url.equals(this.url)) {
            return;
        }
        this.url = url;
        setImageDrawable(null);
        if (url == null) {
            return;
        }
        // Each call that gets past the checks starts its own thread; stale results are dropped by
        // the check below rather than by stopping older threads.
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w("image " + url + " failed: " + e);
            }
            final Bitmap loaded = bitmap;
            Utils.post(() -> {
                // Runs on the thread Utils.post targets. The bitmap is applied only if no other
                // setImageUrl or setImageResource call replaced url in the meantime.
                if (url.equals(this.url)) {
                    if (loaded != null) {
                        setImageBitmap(loaded);
                    } else {
                        // Forgetting a url that failed lets a later call with the same url load
                        // again, instead of returning early at the repeat check.
                        this.url = null;
                    }
                }
            });
        }).start();
    }

    @Override
    public void setImageResource(int resId) {
        url = null;
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hidePlayButton) {
            // The triangle's side span is a quarter of the shorter side. For a 200x100 view, size
            // is 25 and the centre is (100, 50), so the points are (87.5, 37.5), (112.5, 50) and
            // (87.5, 62.5).
            float size = Math.min(getWidth(), getHeight()) / 4f;
            float x = getWidth() / 2f;
            float y = getHeight() / 2f;
            playMark.reset();
            playMark.moveTo(x - size / 2, y - size / 2);
            playMark.lineTo(x + size / 2, y);
            playMark.lineTo(x - size / 2, y + size / 2);
            playMark.close();
            canvas.drawPath(playMark, paint);
        }
    }
}
