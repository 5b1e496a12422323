/*
 * Holds a sales row's title and description views so SalesAmountAdapter reuses them without
 * lookups.
 */
package cn.net.caldaria.salesamount.adapter;

import android.widget.TextView;

class SalesAmountHolder {
	public TextView title;
	public TextView description;
}
