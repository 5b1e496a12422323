/*
 * Marks playback finished when the MediaPlayer reaches the end: setting playState to STOP makes
 * the next play/pause click send message 7, which starts the clip again, and the button shows the
 * play image.
 */
package com.prilalix.captureVideo;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.prilalix.framework.DrawableIds;

class PlaybackCompletionListener implements OnCompletionListener {
        final MediaRecorderActivity activity;

        PlaybackCompletionListener(MediaRecorderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            activity.playState = PlayState.STOP;
            activity.playPauseButton
                    .setBackgroundResource(DrawableIds.btnplay);
        }
    }
