/*
 * Shows the demo image for a tag: the clicked view's tag is a String key into the activity's
 * demoImages map, and the Integer value found there goes to showImageDialog; unknown tags are
 * ignored.
 */
package cn.net.caldaria.photoupload.activity;

import android.view.View;

class PhotoTagClickListener implements View.OnClickListener {

    final PhotoActivityV2 activity;

    PhotoTagClickListener(PhotoActivityV2 photoActivity) {
        super();
        activity = photoActivity;
    }

    @Override
    public void onClick(View v) {
        // 按标签显示对应图片
        String type = (String) v.getTag();
        if (activity.demoImages.containsKey(type)) {
            int res = (Integer) activity.demoImages.get(type);
            activity.showImageDialog(res);
        }
    }

}
