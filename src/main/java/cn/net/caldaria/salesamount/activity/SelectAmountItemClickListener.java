package cn.net.caldaria.salesamount.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.net.caldaria.salesamount.model.SalesSummary;

class SelectAmountItemClickListener implements AdapterView.OnItemClickListener{
	
	final SelectAmountActivity activity;
	
	SelectAmountItemClickListener(SelectAmountActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// position indexes amountList directly, so the list must follow the row order. The tapped
		// row's mark becomes currentMark and drives the photo fetch.
		SalesSummary summary = (SalesSummary) activity.amountList.get(position);
		activity.currentMark = summary.getMark();
		activity.startPhotoRequest(summary.getMark());
	}
	

}
