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
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page's key object is its own view, so this check is plain identity.
		return arg0 == arg1;
	}

	// 添加页卡
	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView((View) views.get(arg1), 0);
		
		// The view itself is returned as the key, matching the identity check above.
		return views.get(arg1);
	}

	// 移除页卡
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) views.get(arg1));
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}
     @Override
	public void startUpdate(View arg0) {
		
	}
	@Override
	public void finishUpdate(View arg0) {
		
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
