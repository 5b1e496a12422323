/*
 * Full-screen preview of one stored photo with its upload status, a delete action and a manual
 * upload button. initParams reads the intent extras and loads the UploadFile by id. bindData,
 * which needs the views set up by initViews, decodes the image, picks the status to show and
 * registers a receiver for upload broadcasts. Upload events go through PreviewUploadCallback,
 * which filters them to this photo's filesign, and reach the UI through PreviewHandler.
 * finishWithResult returns the chosen action, the adapter index and the photo number to the
 * caller.
 */
package cn.net.caldaria.photoupload.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.caldaria.R;
import cn.net.caldaria.XCSApplication;
import cn.net.caldaria.base.BaseActivity;
import cn.net.caldaria.photoupload.c.UploadFile;
import cn.net.caldaria.photoupload.db.DbManager;
import cn.net.caldaria.photoupload.d.UploadBroadcastReceiver;

import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

public class PhotoUploadPrieviewActivity extends BaseActivity implements
		View.OnClickListener {

	XCSApplication app;

	UploadFile photo;

	/**
	 * Extras read in initParams; imagePath and imageType become null if the intent lacks them, and
	 * photoId stays -1 when "id" is absent.
	 */
	private String imagePath = "";
	private int photoId = -1;
	private Bitmap bitmap;
	private String imageType = ""; // 图片类型

	/**
	 * Echoed back unchanged in the result as "currentAdapterIndex"; it defaults to 0.
	 */
	private int adapterIndex;
	private UploadBroadcastReceiver uploadReceiver;

	private Button backButton;
	private TextView titleView;
	private Button deleteButton;
	private ImageView imageView;

	private View progressView;
	private Button uploadButton;
	private TextView statusText;
	private RelativeLayout statusLayout;

	/**
	 * Bound to the main looper, so messages posted from the receiver's callback update the views
	 * on the UI thread.
	 */
	Handler handler = new PreviewHandler(this, Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (XCSApplication) getApplication();

		setContentView(R.layout.activity_photo_preview);

	}

	@Override
	public void initViews() {
		backButton = (Button) findViewById(R.id.ab_home);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.ab_title);
		titleView.setText("照片预览");
		deleteButton = (Button) findViewById(R.id.ab_right);
		deleteButton.setOnClickListener(this);
		deleteButton.setText("删除");

		imageView = (ImageView) findViewById(R.id.photo_preview);

		uploadButton = (Button) findViewById(R.id.upload_manual);
		statusText = (TextView) findViewById(R.id.upload_hint);
		statusLayout = (RelativeLayout) findViewById(R.id.rl_upload);

		progressView = findViewById(R.id.layout_loading);
		// The loading view is hidden only in bindData when the photo was found; otherwise it stays
		// visible.
		progressView.setVisibility(View.VISIBLE);

		statusLayout.setVisibility(View.GONE);
		statusText.setVisibility(View.GONE);

		uploadButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * Maps a percentage to the status views: 100 shows the finished state, 1 to 99 shows the
	 * number, and 0 or less shows the text without a number. For example, PreviewHandler passes 75
	 * for package 3 of 4.
	 */
	public void setUploadProgress(int progress) {
		if (progress == 100) {
			showUploadedState();
		} else {
			if (progress > 0) {
				statusText.setText("图片上传中..." + progress + "%");
			} else {
				statusText.setText("图片上传中...");
			}
			statusText.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void bindData() {
		loadImage();

		if (photo != null) {
			// 状态：0 等待上传，1 上传中，2 已完成
			if (app.getCache().size() == 0) {
				if (photo.getState() != 2) {
					showUploadButton();
				} else {
					statusLayout.setVisibility(View.GONE);
				}
			} else {
				if (photo.getState() == 1) {
					setUploadProgress(0);
				} else if (photo.getState() == 0) {
					statusText.setText("等待上传");
					statusText.setVisibility(View.VISIBLE);
					uploadButton.setVisibility(View.GONE);
					statusLayout.setVisibility(View.VISIBLE);
				} else {
					// State 2 shows the finished label; any state outside 0 to 2 falls back to
					// offering the upload button.
					if (photo.getState() == 2) {
						showUploadedState();
					} else {
						statusText.setVisibility(View.GONE);
						uploadButton.setVisibility(View.VISIBLE);
						statusLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			// 提交后不能删除
			if (AppUtils.getBooleanPref(this, photo.getRequestGid() + "complete",
					false)) {
				deleteButton.setVisibility(View.GONE);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
			}

			progressView.setVisibility(View.GONE);

			// The receiver is registered only when the photo exists, and onDestroy unregisters it
			// only if it was created, so registration and removal stay paired.
			registerUploadReceiver();
		}
	}

	@Override
	public void initParams() {
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("imgPath");
		photoId = intent.getIntExtra("id", -1);
		imageType = intent.getStringExtra("imgtype");
		adapterIndex = intent.getIntExtra("currentAdapterIndex", 0);

		// photo stays null when no row matches the id; bindData then skips the status display, the
		// delete-button setup and receiver registration.
		photo = DbManager.getInstance(this).getImgInfoDao().getImgInfoById(photoId);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ab_home) {
			finish();
		} else if (v.getId() == R.id.ab_right) {
			if (photo != null) {
				DialogUtil.showAlertDialog(this, "提示", "确认删除该图片？",
						"确认", "取消", new PreviewDeleteConfirmListener(this), null);
			}
		} else if (v.getId() == R.id.upload_manual) { // 手动上传
			// Writes upload status -1 for this filesign before finishing, so the caller, receiving
			// "uploadKeep", sees the updated row.
			DbManager.getInstance(this).getImgInfoDao()
					.updateUploadStatus(photo.getFileSign(), -1);
			finishWithResult("uploadKeep");
		}
	}

	/**
	 * Builds the result for the caller: the action string, the adapter index from the intent and,
	 * when the photo was found, its photo number under "id". It is called with "uploadKeep" from
	 * the manual upload button and with "uploadDelete" from PreviewDeleteConfirmListener.
	 */
	final void finishWithResult(String uploadMethod) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("uploadMethod", uploadMethod);
		resultIntent.putExtra("currentAdapterIndex", adapterIndex);
		if (photo != null) {
			resultIntent.putExtra("id", photo.getPhotoNumber());
		}
		setResult(Activity.RESULT_OK, resultIntent);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.isRecycled();
			bitmap = null;
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (uploadReceiver != null) {
			// A receiver exists only if bindData found the photo.
			unregisterReceiver(uploadReceiver);
			uploadReceiver = null;
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.isRecycled();
			bitmap = null;
		}
	}

	public void registerUploadReceiver() {
		uploadReceiver = new UploadBroadcastReceiver();

		uploadReceiver.setListener(new PreviewUploadCallback(this));

		IntentFilter filter = new IntentFilter();

		filter.addAction("cn.net.xcs.intent.action.upload_process");
		filter.addAction("cn.net.xcs.intent.action.upload_process_complete");
		filter.addAction("cn.net.xcs.intent.action.upload_process_fail");
		// Integer.MAX_VALUE priority puts this receiver first among receivers of ordered
		// broadcasts for these three upload actions.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(uploadReceiver, filter);
	}

	/**
	 * 显示保持上传/手动上传
	 */
	public void showUploadButton() {
		statusText.setVisibility(View.GONE);
		uploadButton.setVisibility(View.VISIBLE);
		statusLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示已完成
	 */
	public void showUploadedState() {
		statusText.setText("已完成");
		statusText.setVisibility(View.VISIBLE);
		uploadButton.setVisibility(View.GONE);
		statusLayout.setVisibility(View.VISIBLE);
	}

	public void loadImage() {
		// "jpg" files are always decoded downsampled. Other types are first decoded at full size
		// and fall back to downsampling if decoding throws; catching Throwable includes
		// OutOfMemoryError.
		if ("jpg".equals(imageType)) {
			bitmap = decodeSampledBitmap(imagePath, 480, 800);
			imageView.setImageBitmap(bitmap);
		} else {
			try {
				bitmap = BitmapFactory.decodeFile(imagePath);
				imageView.setImageBitmap(bitmap);
			} catch (Throwable e) {
				e.printStackTrace();
				bitmap = decodeSampledBitmap(imagePath, 480, 800);
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Opens the file, asks buildSampleOptions for a sample size aimed at the given width and
	 * height, and decodes through a buffered stream; a failure to open or decode prints the stack
	 * trace and returns null.
	 */
	public static Bitmap decodeSampledBitmap(String pathName, int dstWidth,
			int dstHeight) {
		// 从文件中读取图像数据

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		Bitmap src = null;
		try {
			fis = new FileInputStream(pathName);
			bis = new BufferedInputStream(fis);
			BitmapFactory.Options options = buildSampleOptions(pathName,
					dstWidth, dstHeight);
			src = BitmapFactory.decodeStream(bis, null, options);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bis.close();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return src;
	}

	/**
	 * The first pass reads only the image bounds; the same options object is then reset for a full
	 * decode with RGB_565 and dithering off.
	 */
	private static BitmapFactory.Options buildSampleOptions(String path,
			int dstWidth, int dstHeight) {
		// 设置解析选项
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置仅仅读取图像尺寸信息
		options.inJustDecodeBounds = true;
		// 读取图像
		BitmapFactory.decodeFile(path, options);

		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		// 设置抖动
		options.inDither = false;
		// 设置从像素码流中获取的颜色质量
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// 设置抽样倍率
		options.inSampleSize = 1;
		// The sample size is the mean of the width and height ratios in integer division. For
		// example, a 1920 by 2560 image aimed at 480 by 800 gives (4 + 3) / 2 = 3. A result of 0,
		// as for an image smaller than the target, is treated by BitmapFactory as 1.
		if (srcWidth != 0 && srcHeight != 0 && dstWidth != 0 && dstHeight != 0) {
			options.inSampleSize = ((srcWidth / dstWidth + srcHeight
					/ dstHeight) / 2);
		}
		// 恢复为读取完整图像
		options.inJustDecodeBounds = false;

		return options;
	}

}
