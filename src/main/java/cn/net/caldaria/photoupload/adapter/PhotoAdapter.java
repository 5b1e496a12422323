/*
 * Adapter for the photo upload grid: each row shows a downsampled preview with a status icon,
 * percent label and bar chosen from the file's state. getView also records row views in viewMap by
 * file sign, so showUploaded, showStatus and showProgress can repaint one row's status directly as
 * an upload proceeds, without rebinding the list. The max count, callback and upload type are only
 * stored here for callers to read back.
 */
package cn.net.caldaria.photoupload.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.net.caldaria.R;
import cn.net.caldaria.photoupload.c.UploadFile;
import cn.net.caldaria.photoupload.c.UploadSession;

import java.util.Hashtable;

public class PhotoAdapter extends cn.net.caldaria.photoupload.adapter.ListAdapterBase {
	
	private int maxCount = 0;
	
	private UploadSession callback;

	private int uploadType = 0;

	/**
	 * Keys are file signs and values are the row views last recorded for them; a sign with no
	 * entry makes each show method do nothing.
	 */
	public Hashtable viewMap = new Hashtable();
	
	public PhotoAdapter(Activity activity) {
		super(activity);
	}

	public Drawable toDrawable(Bitmap bitmap) {  
        return new BitmapDrawable(bitmap);  
    }
	
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	
	public void setCallback(UploadSession callback){
		this.callback = callback;
	}
	
	/**
	 * Marks a row as uploaded: success icon shown, label and bar hidden.
	 */
	public void showUploaded(String sign) {
		if(viewMap.containsKey(sign)) {
			View view = (View)viewMap.get(sign);
			((ImageView) view.findViewById(R.id.si_receipt_status_upload_done)).setBackgroundResource(R.drawable.btn_upload_succ);
			((ImageView) view.findViewById(R.id.si_receipt_status_upload_done)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.si_receipt_status_upload_text)).setVisibility(View.INVISIBLE);
			((ProgressBar) view.findViewById(R.id.si_receipt_status_progressbar)).setVisibility(View.GONE);
			view.invalidate();			
		}
	}
	
	public void showStatus(String sign, int state) {
		if(viewMap.containsKey(sign)) {
			View view = (View)viewMap.get(sign);
			// State -1 matches the failure state in getView. Every other value shows the waiting
			// label.
			if(state == -1) {
				((ImageView) view.findViewById(R.id.si_receipt_status_upload_done)).setBackgroundResource(R.drawable.btn_upload_error);
				((ImageView) view.findViewById(R.id.si_receipt_status_upload_done)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.si_receipt_status_upload_text)).setVisibility(View.INVISIBLE);
				((ProgressBar) view.findViewById(R.id.si_receipt_status_progressbar)).setVisibility(View.GONE);
			}
			else {
				((TextView) view.findViewById(R.id.si_receipt_status_upload_text)).setText("等待中");
				((TextView) view.findViewById(R.id.si_receipt_status_upload_text)).setVisibility(View.VISIBLE);
				((ImageView) view.findViewById(R.id.si_receipt_status_upload_done)).setVisibility(View.GONE);
			}
			view.invalidate();
		}
	}
	
	public void showProgress(String sign, int sent, int total) {
		if(viewMap.containsKey(sign)) {
			View view = (View)viewMap.get(sign);
			((ImageView) view.findViewById(R.id.si_receipt_status_upload_done)).setVisibility(View.GONE);
			// Whole percent, truncated. 37 of 120 gives 3700 / 120 = 30. A total of 0 gives 0
			// instead of dividing by zero.
			int percent = total == 0 ? 0 : sent * 100 / total;
			((ProgressBar) view.findViewById(R.id.si_receipt_status_progressbar)).setProgress(percent);
			((ProgressBar) view.findViewById(R.id.si_receipt_status_progressbar)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.si_receipt_status_upload_text)).setText(percent+"%");
			((TextView) view.findViewById(R.id.si_receipt_status_upload_text)).setVisibility(View.VISIBLE);
			
			// Reaching 100 switches straight to the same success look as showUploaded, so a
			// finished row shows no percent text.
			if(percent == 100) {
				((ImageView) view.findViewById(R.id.si_receipt_status_upload_done)).setBackgroundResource(R.drawable.btn_upload_succ);
				((ImageView) view.findViewById(R.id.si_receipt_status_upload_done)).setVisibility(View.VISIBLE);
				((ProgressBar) view.findViewById(R.id.si_receipt_status_progressbar)).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.si_receipt_status_upload_text)).setVisibility(View.INVISIBLE);
			}
			view.invalidate();
		}
	}
	
	public int getMaxCount() {
		return maxCount;
	}
	
	public UploadSession getCallback() {
		return callback;
	}

	/**
	 * Stores the value as uploadType, which getUploadType returns.
	 */
	public void setIndex(int index) {
		this.uploadType = index;
	}

	public int getUploadType() {
		return uploadType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item is cast to UploadFile; an item of another type throws ClassCastException here.
		UploadFile file = (UploadFile)items.get(position);
		ViewHolder holder = null;
		
		// Only a fresh row is inflated and has its child views cached; a recycled row reuses the
		// holder from its tag.
		if ((convertView == null)) {
			LayoutInflater inflater = activity.getLayoutInflater();

			convertView = inflater.inflate(R.layout.view_upload_photo, null);
			holder = new ViewHolder();
			
			holder.photo = (ImageView)convertView.findViewById(R.id.si_receipt);
			holder.statusIcon = (ImageView)convertView.findViewById(R.id.si_receipt_status_upload_done);
			holder.label = (TextView)convertView.findViewById(R.id.si_receipt_status_upload_text);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.si_receipt_status_progressbar);
			
			// Reset only when the row is new; a recycled row keeps whatever progress it last
			// showed.
			holder.progressBar.setProgress(0);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A null or empty preview path means no photo, so the placeholder shows with no status.
		if(file.getPreviewPath() == null || "".equals(file.getPreviewPath())) {
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.photo.setBackgroundResource(R.drawable.si_receipt_default);
			holder.statusIcon.setVisibility(View.GONE);
			holder.label.setVisibility(View.INVISIBLE);
			
			
		}else {
			String photoPath = file.getPreviewPath();
			if(file.getThumbnailPath() != null && !"".equals(file.getThumbnailPath())) {
				photoPath = file.getPreviewPath();
			}
			
			Options options = new Options();
			// Sampling applies per side, so a 4000 by 3000 image decodes at 1000 by 750, a
			// sixteenth of the pixels.
			options.inSampleSize = 4;		//缩放原图像的1/4
			
			Bitmap photo = BitmapFactory.decodeFile(photoPath,options);
			Drawable drawable = toDrawable(photo);
			holder.photo.setBackgroundDrawable(drawable);
			
			// Bar and label start hidden so a recycled row drops leftover progress; the state
			// branches below turn back on only what they need.
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.label.setVisibility(View.INVISIBLE);
			if(file.getState() == -1) {		//上传失败
				holder.statusIcon.setBackgroundResource(R.drawable.btn_upload_error);
				holder.statusIcon.setVisibility(View.VISIBLE);
			}else if(file.getState() == 0){		//未上传
				holder.statusIcon.setVisibility(View.GONE);
				holder.label.setText("未上传");
				holder.label.setVisibility(View.VISIBLE);
			}else if(file.getState() == 1) {		//上传中
				// While uploading, getView shows neither icon nor label; showProgress supplies the
				// percent.
				holder.statusIcon.setVisibility(View.GONE);
			}else {		//上传成功
				holder.statusIcon.setBackgroundResource(R.drawable.btn_upload_succ);
				holder.statusIcon.setVisibility(View.VISIBLE);
			}
		}
		
		

		// A recycled view recorded for another file no longer shows it, so that sign lets go of it.
		if(viewMap.contains(convertView) && viewMap.get(file.getFileSign()) != convertView) {
			// Hashtable.contains above tests values, not keys; removing from values() drops the
			// entry whose value is this view.
			viewMap.values().remove(convertView);
		}
		//记录该位置的视图，供后续刷新上传状态
		if(parent.getChildCount() == position) {
			if(viewMap == null) {
				viewMap = new Hashtable();
			}
			// A later view recorded for the same sign replaces the earlier one.
			viewMap.put(file.getFileSign(), convertView);
		}
		
		return convertView;
	}
	
}
