/*
 * Image preview screen. onCreate reads the imgPath extra from the launching intent, sets the
 * preview layout, wires the back and rotate buttons to this listener and loads the image into the
 * photo view. The back button closes the activity, and an image that cannot be loaded closes it at
 * once.
 */
package com.prilalix.prieview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.prilalix.framework.LayoutIds;
import com.prilalix.framework.ViewIds;

public class PrieviewActivity extends Activity implements View.OnClickListener {
	
	private ImageView imageView;
	private String imagePath = "";
	
	private void bindViews() {
		imageView = (ImageView) findViewById(ViewIds.iv_photo);
		Button backBtn = (Button) findViewById(ViewIds.nav_btn_back);
		Button revolveBtn = (Button) findViewById(ViewIds.nav_revolve);
		
		backBtn.setOnClickListener(this);
		revolveBtn.setOnClickListener(this);
	}
	
	/**
	 * 加载图片
	 */
	public void loadImage() {
		try {
			// Any failure in parsing or decoding, including a missing or unreadable URI, finishes
			// the activity so an empty preview is never left open.
			Uri imageUri = Uri.parse(imagePath);
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.nav_btn_back) {
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be read before loadImage, which needs both the path and the views bound after
		// setContentView.
		imagePath = getIntent().getStringExtra("imgPath");
		setContentView(LayoutIds.framework_prieview);
		bindViews();
		loadImage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
