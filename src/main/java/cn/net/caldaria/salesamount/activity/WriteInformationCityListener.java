/*
 * Handles city picks: colours the selected item's text with maincolor and stores the spinner's
 * selected item text in selectedCity, which submit checks and saves. A new instance is attached on
 * every province selection and reaches the activity through that province listener.
 */
package cn.net.caldaria.salesamount.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.net.caldaria.R;

class WriteInformationCityListener implements AdapterView.OnItemSelectedListener {

	final WriteInformationProvinceListener parent;

	WriteInformationCityListener(WriteInformationProvinceListener parent) {
		this.parent = parent;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position,
			long id) {
		((TextView) view).setTextColor(parent.activity.getResources().getColor(
				R.color.maincolor));
		parent.activity.selectedCity = parent.activity.citySpinner
				.getSelectedItem().toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

}
