/*
 * When a radio button is checked, stores its String tag, parsed by parseIntSafe, in the activity's
 * selections under the group's tag, so each group keeps only its latest choice.
 */
package cn.net.caldaria.salesamount.activity;

import android.widget.RadioButton;
import android.widget.RadioGroup;

class SelectResourcesCheckListener implements RadioGroup.OnCheckedChangeListener {
	
	final SelectResourcesActivity activity;
	
	SelectResourcesCheckListener(SelectResourcesActivity activity){
		this.activity = activity;
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
		// 以分组的 tag 为键记录被选中按钮的 tag 值
		int photoNo = activity.parseIntSafe((String)radioButton.getTag());

		activity.selections.put("" + group.getTag(), photoNo);

	}
}
