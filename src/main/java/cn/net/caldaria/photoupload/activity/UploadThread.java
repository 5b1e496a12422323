/*
 * Uploads one photo off the UI thread by creating a new Uploader for the activity and calling
 * upload on it; each thread handles exactly one file.
 */
package cn.net.caldaria.photoupload.activity;

import cn.net.caldaria.photoupload.c.UploadFile;
import cn.net.caldaria.photoupload.d.Uploader;

class UploadThread extends Thread {

    final PhotoActivityV2 activity;
    final UploadFile photo;

    UploadThread(PhotoActivityV2 photoActivity, UploadFile photo) {
        super();
        activity = photoActivity;
        this.photo = photo;
    }

    @Override
    public void run() {
        new Uploader(activity).upload(photo);
    }

}
