/*
 * Caches a history row's three text views so DetailAdapter skips lookups on reuse.
 */
package cn.net.caldaria.salesamount.adapter;

import android.widget.TextView;

class DetailHolder {
	public TextView title;
	public TextView materials;
	public TextView remark;
}
