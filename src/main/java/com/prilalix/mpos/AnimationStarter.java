/*
 * Runnable that starts the activity's scan animation; initViews posts it to the connect icon.
 */
package com.prilalix.mpos;

class AnimationStarter implements Runnable{
	MposBindingActivity activity;
	
	AnimationStarter(MposBindingActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.scanAnimation.start();
		
	}

}
