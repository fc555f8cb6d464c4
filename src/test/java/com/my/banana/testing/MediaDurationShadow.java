/*
 * Shadows MediaMetadataRetriever for tests that list it in their Config. It remembers the path
 * given to setDataSource and answers only the duration key, by probing that file with the host's
 * ffprobe.
 */
package com.my.banana.testing;

import android.media.MediaMetadataRetriever;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric's MediaMetadataRetriever knows no real files: this one reads the duration with the host's ffprobe. */
@Implements(MediaMetadataRetriever.class)
public class MediaDurationShadow {
    /**
     * The path from the last setDataSource call, which extractMetadata probes.
     */
    private String path;

    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION || path == null) {
            return null;
        }
        MediaInformation info = FFprobe.getMediaInformation(path);
        // ffprobe reports the duration in seconds as a decimal string, and it is rounded to whole
        // milliseconds. For example "2.5" gives "2500".
        return info == null || info.getDuration() == null ? null
                : String.valueOf(Math.round(Double.parseDouble(info.getDuration()) * 1000));
    }

    /**
     * Nothing is held open, so there is nothing to free.
     */
    @Implementation
    protected void release() {
    }
}
