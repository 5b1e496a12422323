/*
 * Runs on the main looper, so every UI change and every recorder or player call triggered by a
 * message happens on the UI thread, even when CountdownTask posts from its own thread. Codes 1 to
 * 4 are named constants; 5, 6 and 7 are literals sent by onClick for the play/pause button: pause,
 * resume, and start again after playback completed. Each case reads or writes activity fields
 * directly, so the popups and buttons built in showPopups must exist before UPDATE, STOP or PLAY
 * arrive.
 */
package com.prilalix.captureVideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.prilalix.framework.DrawableIds;
import com.prilalix.framework.ViewIds;

class UiHandler extends Handler {
        final static int STOP = 0x02;
        final static int UPDATE = 0x01;
        final static int STARTRECORD = 0x03;
        final static int PLAY = 0x04;

        final MediaRecorderActivity activity;

        UiHandler(MediaRecorderActivity activity, Looper mainLooper) {
            super(mainLooper);
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case UPDATE:
                activity.timerText = (TextView) activity.recordPopup
                        .getContentView().findViewById(
                                ViewIds.media_tmp_chronometer2);
                // Pads one-digit counts: 7 shows "00:00:07" and 30 shows "00:00:30"; only seconds
                // are shown.
                if (activity.countdown < 10) {
                    activity.timerText
                            .setText("00:00:0" + activity.countdown);
                } else {
                    activity.timerText.setText("00:00:" + activity.countdown);
                }
                break;
            case STOP:
                activity.stopRecording();

                activity.playButton.setVisibility(View.VISIBLE);
                activity.finishButton.setVisibility(View.VISIBLE);
                break;
            case STARTRECORD:
                // finishButton is null until showPopups has run.
                if (activity.finishButton != null) {
                    activity.finishButton.setVisibility(View.GONE);
                }
                activity.startRecording();
                break;
            case PLAY:
                activity.playButton.setVisibility(View.GONE);
                activity.playPauseButton
                        .setBackgroundResource(DrawableIds.btnstopplay);
                activity.startPlayback();
                break;
            case 5:
                activity.playPauseButton
                        .setBackgroundResource(DrawableIds.btnplay);
                activity.pausePlayback();
                break;
            case 6:
                activity.playPauseButton
                        .setBackgroundResource(DrawableIds.btnstopplay);
                if (activity.mediaPlayer != null)
                    activity.mediaPlayer.start();
                break;
            case 7:
                if (activity.mediaPlayer != null)
                    activity.mediaPlayer.start();
                break;
            default:
                break;
            }
        }
    }
