/*
 * Handles province picks: colours the selected item's text with maincolor, stores the name in
 * selectedProvince, rebuilds the city spinner from that province's string array and attaches a
 * fresh city listener. selectedCity is not cleared here, so it keeps its earlier value until the
 * city spinner reports a selection.
 */
package cn.net.caldaria.salesamount.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.net.caldaria.R;

class WriteInformationProvinceListener implements AdapterView.OnItemSelectedListener {

	final WriteInformationActivity activity;

	WriteInformationProvinceListener(WriteInformationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		((TextView) view).setTextColor(activity.getResources().getColor(
				R.color.maincolor));
		// The name must be a key in provinceCityArrays, because the looked-up Integer is unboxed
		// to an int.
		activity.selectedProvince = activity.provinceSpinner.getSelectedItem()
				.toString();
		activity.setSpinnerOptions(activity.citySpinner, activity.cityAdapter,
				(Integer) activity.provinceCityArrays.get(activity.selectedProvince));

		activity.citySpinner
				.setOnItemSelectedListener(new WriteInformationCityListener(
						this));

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
