/*
 * Shadows MediaRecorder for the recorder tests; tests set cameraBusy and noData beforehand and
 * read lastClip after a successful stop.
 */
package com.prilalix.captureVideo;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The recorder's part in the tests: stopping a recording leaves the clip in the output file. A
 * busy camera makes prepare fail; a clip that got no data makes stop throw, as on a device.
 */
@Implements(MediaRecorder.class)
public class RecorderDevice extends ShadowMediaRecorder {
    public static String lastClip;
    public static boolean cameraBusy;
    public static boolean noData;

    @Implementation
    @Override
    protected void prepare() {
        if (cameraBusy) {
            throw new IllegalStateException("camera busy");
        }
        super.prepare();
    }

    @Implementation
    @Override
    protected void stop() {
        // The checks come before the parent's stop, so a failed stop leaves the recorder state and
        // lastClip untouched.
        if (getState() != STATE_RECORDING || noData) {
            throw new RuntimeException("stop failed");
        }
        super.stop();
        try {
            // A short text body is enough for the file to exist; lastClip is set only after the
            // write and close succeed.
            FileOutputStream out = new FileOutputStream(getOutputPath());
            out.write(("clip " + getOutputPath()).getBytes());
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        lastClip = getOutputPath();
    }
}
