/*
 * Confirm callback that hands control to the activity's openPhotoActivity.
 */
package cn.net.caldaria.salesamount.activity;

import com.prilalix.util.OnConfirmCallback;

class SubmitDataResultCallback implements OnConfirmCallback
{
	
	final SubmitDataActivity activity;
	
	SubmitDataResultCallback(SubmitDataActivity activity){
		this.activity = activity;
	}

	@Override

	public void onConfirm() {

		activity.openPhotoActivity();

	}

}
