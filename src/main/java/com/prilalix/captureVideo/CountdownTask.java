/*
 * Background timer for one recording: while the activity's recording flag holds, it lowers the
 * shared countdown once a second and posts UPDATE, and at zero clears the flag and posts STOP.
 */
package com.prilalix.captureVideo;

class CountdownTask implements Runnable {
        final MediaRecorderActivity activity;

        CountdownTask(MediaRecorderActivity activity) {
            this.activity = activity;
        }

        public void run() {
            while (activity.recording) {
                // The first decrement comes before any sleep, so with maxDuration 30 the timer
                // shows 30, then 29 at once, and STOP is posted about 29 seconds later.
                activity.countdown--;
                activity.handler.sendEmptyMessage(UiHandler.UPDATE);
                if (activity.countdown > 0) {
                    try {
                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    activity.countdown = 0;
                    activity.recording = false;
                    activity.handler.sendEmptyMessage(UiHandler.STOP);
                    break;

                }
            }

        }
    }
