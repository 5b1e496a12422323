package com.prilalix.capture;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The camera's part in the tests: takePicture hands the JPEG callback the photo the test holds up. */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
    public static byte[] photo;
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        jpeg.onPictureTaken(photo, camera);
    }
}
