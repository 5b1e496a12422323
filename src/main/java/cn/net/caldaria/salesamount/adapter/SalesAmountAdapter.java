/*
 * Binds SalesInfo items to sales_item rows. A SalesAmountHolder is stored in each new row's tag
 * and read back when a view is recycled. The title is set as plain text and the description from
 * the item's display text.
 */
package cn.net.caldaria.salesamount.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.caldaria.R;
import cn.net.caldaria.photoupload.adapter.ListAdapterBase;
import cn.net.caldaria.salesamount.model.SalesInfo;

public class SalesAmountAdapter extends ListAdapterBase {

	public SalesAmountAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		SalesAmountHolder holder = null;
		// The cast requires every list item to be a SalesInfo.
		SalesInfo sale = (SalesInfo) items.get(index);
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.sales_item,
					null);
			holder = new SalesAmountHolder();
			holder.title = (TextView) convertView.findViewById(R.id.list_sales_title);
			holder.description = (TextView) convertView.findViewById(R.id.list_sales_desc);
			convertView.setTag(holder);
		} else {
			holder = (SalesAmountHolder) convertView.getTag();
		}
		// A null item leaves a recycled row showing its previous item's title and description.
		if (sale != null) {
			holder.title.setText(sale.getTitle());
			// The display text is rendered as HTML, so any markup in it is interpreted rather than
			// shown literally.
			holder.description.setText(Html.fromHtml(sale.getDisplayText()));
		}
		return convertView;
	}

}
