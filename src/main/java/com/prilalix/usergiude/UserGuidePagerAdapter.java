/*
 * Serves a fixed list of pre-inflated page views to a ViewPager, with each view also acting as its
 * own page key. instantiateItem adds the view to the pager and returns it, and isViewFromObject
 * compares by identity. Call setViews before the adapter is attached, since nothing here notifies
 * the pager of a change.
 */
package com.prilalix.usergiude;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UserGuidePagerAdapter extends PagerAdapter{

	private List views = new ArrayList(); // 页卡对象列表
	
	// 页卡数量
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// 添加页卡
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) views.get(position), 0);
		
		// Returning the view itself is what lets the identity check in isViewFromObject match.
		return views.get(position);
	}

	// 移除页卡
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) views.get(position));
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
     @Override
	public void startUpdate(View container) {
		
	}
	@Override
	public void finishUpdate(View container) {
		
	}
  
	 /**
    *设置页卡的内容
    */
	public void setViews(List views){
    	this.views = views;
    }
	@Override
	public Parcelable saveState() {
		return null;
	}
}
