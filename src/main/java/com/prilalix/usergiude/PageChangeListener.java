/*
 * Tracks page selection for the guide screen, writing into the activity's indicators array and
 * currentIndex fields so that only the selected page's indicator stays disabled.
 */
package com.prilalix.usergiude;

import android.support.v4.view.ViewPager;

/** 
 * 页面切换时更新指示器状态
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

	final UserGiudeActivity activity;
	
	PageChangeListener(UserGiudeActivity activity){
		this.activity = activity;
	}
	@Override
	public void onPageSelected(int position) {
		// Reselecting the current page, or a negative position, changes nothing.
		if (position < 0 || activity.currentIndex == position) {
			return;
		}
		activity.indicators[this.activity.currentIndex].setEnabled(true);
		activity.indicators[position].setEnabled(false);
		activity.currentIndex = position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
