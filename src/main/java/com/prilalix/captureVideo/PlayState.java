/*
 * Playback state; decides which message the play/pause button sends.
 */
package com.prilalix.captureVideo;

enum PlayState {
    PLAY, PAUSS, STOP
}
