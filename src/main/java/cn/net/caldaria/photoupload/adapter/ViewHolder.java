/*
 * Caches a photo row's four child views so recycled rows in PhotoAdapter skip the lookups.
 */
package cn.net.caldaria.photoupload.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder {
	public ImageView photo;
	public ImageView statusIcon;
	public TextView label;
	public ProgressBar progressBar;
}
