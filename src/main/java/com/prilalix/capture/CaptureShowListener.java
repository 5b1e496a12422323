package com.prilalix.capture;

/**
 * Set on QDCaptureImageView, which calls it on every draw before drawing.
 */
public interface CaptureShowListener {
    /**
     * Invoked when the view draws its image.
     */
    void onShow();
}
