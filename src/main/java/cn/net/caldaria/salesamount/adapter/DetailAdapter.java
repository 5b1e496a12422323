/*
 * Binds SalesSummary items from the base list to history_item rows. A row and its DetailHolder are
 * inflated only when no recycled view is passed, and otherwise the holder is read back from the
 * view's tag. Each row shows the amount text, the required materials and an optional remark.
 */
package cn.net.caldaria.salesamount.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.net.caldaria.R;
import cn.net.caldaria.photoupload.adapter.ListAdapterBase;
import cn.net.caldaria.salesamount.model.SalesSummary;

public class DetailAdapter extends ListAdapterBase {

	public DetailAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		DetailHolder holder = null;
		// The cast requires every list item to be a SalesSummary. A null item leaves a recycled
		// row showing its previous content.
		SalesSummary sale = (SalesSummary) items.get(index);
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.history_item,
					null);
			holder = new DetailHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.list_sales_title);
			holder.materials = (TextView) convertView
					.findViewById(R.id.list_sales_data);
			holder.remark = (TextView) convertView
					.findViewById(R.id.list_sales_remark);
			convertView.setTag(holder);
		} else {
			holder = (DetailHolder) convertView.getTag();
		}
		if (sale != null) {
			holder.title.setText(sale.getAmountDisplay());
			holder.materials.setText(sale.getRequiredMaterials());
			// Visibility is set in both branches because a recycled row keeps whatever state its
			// last item left. A null or empty remark hides it.
			if (sale.getRemark() != null && !"".equals(sale.getRemark())) {
				holder.remark.setText(sale.getRemark());
				holder.remark.setVisibility(View.VISIBLE);
			} else {
				holder.remark.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

}
