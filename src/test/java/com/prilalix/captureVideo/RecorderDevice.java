package com.prilalix.captureVideo;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The recorder's part in the tests: stopping a recording leaves the clip in the output file. */
@Implements(MediaRecorder.class)
public class RecorderDevice extends ShadowMediaRecorder {
    public static String lastClip;

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try {
            FileOutputStream out = new FileOutputStream(getOutputPath());
            out.write(("clip " + getOutputPath()).getBytes());
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        lastClip = getOutputPath();
    }
}
