/*
 * Shows a swipeable guide built from drawable ids passed in the launching intent under "imgpath".
 * onCreate inflates one page per id, sets each image as that page's background, adds a matching
 * indicator, then hands the pages to UserGuidePagerAdapter. It registers PageChangeListener last,
 * because that listener reads indicators and currentIndex, so both must already be set. The button
 * on the last page returns RESULT_OK and the back key is swallowed.
 */
package com.prilalix.usergiude;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilalix.framework.DrawableIds;
import com.prilalix.framework.LayoutIds;
import com.prilalix.framework.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class UserGiudeActivity extends Activity implements View.OnClickListener {
	
	private ViewPager viewPager; // viewpager对象
	private List pageViews; // 装View的list
	private int[] imageResIds; // 图像id
	private View[] pageLayouts; // View对象
	private LayoutInflater inflater;
	private UserGuidePagerAdapter pageAdapter; // 适配器
    LinearLayout indicatorLayout; //指示标志的布局
    int currentIndex;//标记当前显示页面
    ImageView[] indicators;//指示标志
    ImageView[] pageImages; //展示的图片
    
    /**
     * The button on the last page is the only view given this listener, so this is the path by
     * which the guide finishes itself.
     */
    public void onClick(View v){
    	if (v.getId() ==ViewIds.btn) {
			setResult(RESULT_OK, null);
			finish();
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.framework_usergiude);
		imageResIds =getIntent().getIntArrayExtra("imgpath");
		viewPager = (ViewPager) findViewById(ViewIds.viewpagerLayout);
		inflater = getLayoutInflater();
		indicatorLayout=(LinearLayout)findViewById(ViewIds.page_linearLayout);
		// The array length sets the page count, and index i lines up pages, images and indicators
		// throughout onCreate.
		pageLayouts = new View[imageResIds.length];
		pageImages = new ImageView[imageResIds.length];
		
		for (int i = 0; i < imageResIds.length; i++) {
			//添加布局文件
			pageLayouts[i]=inflater.inflate(LayoutIds.framework_usergiude_view_page, null);
		}

		for (int i = 0; i < imageResIds.length; i++) {
			pageImages[i] = (ImageView) pageLayouts[i].findViewById(ViewIds.paged_view_item);
			pageImages[i].setBackgroundResource(imageResIds[i]);
		}
		// Only the last page gets its button shown and wired; for example, with three ids that is
		// pageLayouts[2].
		Button btn=(Button)
		pageLayouts[(imageResIds.length-1)].findViewById(ViewIds.btn);
		btn.setOnClickListener(this);
		btn.setVisibility(View.VISIBLE);
		
		/*添加指示器*/
		indicators= new ImageView[imageResIds.length];

		for (int j = 0; j < imageResIds.length; j++) {
			indicators[j] = new ImageView(UserGiudeActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 5, 5, 5);
			indicators[j].setLayoutParams(params);
			indicators[j].setClickable(true);
			// The tag records which page index this indicator stands for.
			indicators[j].setTag(j);
			// 设置默认图片
			indicators[j].setBackgroundResource(DrawableIds.page_indicator_bg);
			indicatorLayout.addView(indicators[j]);
		}

		//置为不可用,标识第一页已选中
		currentIndex = 0;
		// Disabled marks the selected page, and PageChangeListener moves this state as pages
		// change.
		indicators[currentIndex].setEnabled(false);

		pageAdapter = new UserGuidePagerAdapter();
		pageViews = new ArrayList<View>();
		for (int i = 0; i < pageLayouts.length; i++) {
			//添加View到pageViews列表
			pageViews.add(pageLayouts[i]);
		}
		//添加所有页卡信息
		pageAdapter.setViews(pageViews);

		
		//设置viewpage适配器
		viewPager.setAdapter(pageAdapter);
		//设置滑动事件
		viewPager.setOnPageChangeListener(new PageChangeListener(this));

	}
    //拦截返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning true consumes back, so the guide cannot be dismissed that way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
  
}
