/*
 * Runs a photo-collection screen: it gets a group identifier and a JSON list of photo slots,
 * builds one titled grid per slot, records each captured photo and starts its upload, then submits
 * the per-slot counts. loadData resolves groupGid from the intent, then a preference, then a
 * server request, and parseGroups turns the cached result into UploadSession objects kept in
 * groups. setupGroups then builds views whose array index equals the index into groups. Captured
 * images are written to disk, recorded through DbManager with their MD5 as sign, and posted to
 * handler as what=1 messages. A broadcast receiver listens for upload progress, completion and
 * failure actions, and the showUpload methods update the matching adapter.
 */
package cn.net.caldaria.photoupload.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.caldaria.R;
import cn.net.caldaria.XCSApplication;
import cn.net.caldaria.base.BaseActivity;
import cn.net.caldaria.network.RequestBuilder;
import cn.net.caldaria.photoupload.MyGridView;
import cn.net.caldaria.photoupload.adapter.PhotoAdapter;
import cn.net.caldaria.photoupload.db.DbManager;
import cn.net.caldaria.photoupload.c.UploadFile;
import cn.net.caldaria.photoupload.c.UploadSession;
import cn.net.caldaria.photoupload.d.UploadBroadcastReceiver;

import com.prilalix.api.ApiClient;
import com.prilalix.capture.CaptureActivity;
import com.prilalix.capture.CaptureActivityV2;
import com.prilalix.capture.image.CameraUtils;
import com.prilalix.util.AppUtils;
import com.prilalix.util.DialogUtil;
import com.prilalix.util.FileMd5Util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivityV2 extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private TextView titleView;
	private LinearLayout groupContainer;
	private Button submitButton;
	private View placeholderView;
	/**
	 * groupViews, gridViews and adapters are parallel arrays sized to groups in buildGroupViews;
	 * index j in each refers to the same UploadSession, and that index is what the showUpload
	 * methods receive as adapterIndex.
	 */
	private View[] groupViews;
	private MyGridView[] gridViews;
	private PhotoAdapter[] adapters;

	private UploadBroadcastReceiver uploadReceiver;

	XCSApplication app;
	Dialog imageDialog;

	/**
	 * Bound to the main looper, so messages sent from any thread are handled on the UI thread:
	 * what 1 carries a new record, 5 follows a fully successful submission and 6 carries an error
	 * text.
	 */
	Handler handler = new PhotoActivityHandler(this, Looper.getMainLooper());

	/**
	 * agentNo and numberSequence together prefix the preference key agentNo + numberSequence +
	 * "group_gid" under which a fetched group identifier is remembered.
	 */
	private String agentNo = "";
	private String numberSequence = "";
	private String callType = "";
	/**
	 * Scopes every DbManager query in this class and prefixes the "complete" preference that
	 * blocks a second submission.
	 */
	String groupGid = "";
	String uploadTag = "";
	/**
	 * Stored with every inserted record; addUploadedItem later reads the record's type back as an
	 * adapter index.
	 */
	int uploadType = 0;
	/**
	 * Record id looked up when the preview screen returns cancelled; -1 means there is none to
	 * check.
	 */
	int pendingIndex = -1;

	/**
	 * UploadSession objects in JSON order, replaced whole by each parseGroups; stays null until a
	 * parse reaches the array, which setupGroups treats as an error.
	 */
	private ArrayList groups;
	Button clearButton;

	private String saveDir;

	/**
	 * Deletes the file only when it exists; clearGroup calls it for both stored paths of each
	 * record.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {// 判断文件是否存在
			file.delete();// 删除文件
		}
	}
	/**
	 * Also saved under the "syscamera" preference, so saveThumbnail can still find the path after
	 * the activity is recreated and this field is back to empty.
	 */
	private String capturePath = "";
	private JSONObject response = new JSONObject();
	/**
	 * Shown by setupGroups when no groups were loaded; requestGroupGid replaces it with the
	 * server's "结果描述_new" text when one is sent.
	 */
	private String errorMessage = "数据有误";
	// 可用空间超过10MB时才确定图片保存目录
	private boolean prepareStorage() {
		// The reported size is divided by 1024 twice and must exceed 10; on failure saveDir keeps
		// its old value, which may be null.
		if (CameraUtils.getExternalAvailableSize()/1024/1024 > 10) {
			saveDir = CameraUtils.getImageCachePath(this);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Hands the group identifier back to the caller with uploadComplete set to true, then closes
	 * the screen.
	 */
	final void returnResult() {
		Intent result = new Intent();
		result.putExtra("group_gid", groupGid);
		result.putExtra("uploadComplete", true);
		setResult(RESULT_OK, result);
		this.finish();
	}

	@Override
	public void initViews() {
		backButton = (Button) this.findViewById(R.id.btn_photo_upload_back);
		backButton.setVisibility(View.VISIBLE);
		clearButton = (Button) this.findViewById(R.id.btn_photo_upload_clear);
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		clearButton.setText("清空");
		clearButton.setVisibility(View.GONE);

		titleView = (TextView) this.findViewById(R.id.tv_photo_upload_title);
		titleView.setText("拍摄照片");

		placeholderView = this.findViewById(R.id.tv_photo_upload_placeholder);
		placeholderView.setVisibility(View.VISIBLE);

		groupContainer = (LinearLayout) this.findViewById(R.id.view_photo_group_container);

		submitButton = (Button) this.findViewById(R.id.btn_photo_upload_submit);
		submitButton.setVisibility(View.GONE);
		submitButton.setOnClickListener(this);

		loadDemoImages();
	}
	
	/**
	 * Reloads one group from the database by the session's name and stored group id, then appends
	 * the same placeholder entry buildGroupViews uses while the group is below its maximum: with a
	 * maximum of 3 and 2 stored photos the adapter ends with 3 items. Indices at or above
	 * adapters.length are ignored.
	 */
	public void refreshGroup(int id) {
		if (id < adapters.length) {
			UploadSession session =(UploadSession) groups.get(id);
			List photos = DbManager
					.getInstance(PhotoActivityV2.this).getImgInfoDao()
					.getImgInfosByPicnameAndGroup(session.getName(), session.getGroupGid());
			if (photos.size() < session.getMaxCount()) {
				UploadFile file = new UploadFile();
				file.setResumable(true);
				file.setFileSign("filesign");
				photos.add(file);
			}
			adapters[id].items.clear();
			adapters[id].items.addAll(photos);
			adapters[id].notifyDataSetChanged();
		}
	}
	/**
	 * Handles a CaptureActivityV2 result: the file at upload_path is hashed, recorded with
	 * previewPath passed twice, read back by that MD5 as its file sign, and posted to handler as
	 * what=1.
	 */
	public void handleUploadResult(Intent data) {
		String previewPath = data.getStringExtra("preview_path");
		String uploadPath = data.getStringExtra("upload_path");
		String md5 = FileMd5Util.md5OfFile(uploadPath);
		long length = new File(uploadPath).length();
		DbManager.getInstance(this).getImgInfoDao()
				.insertImgInfo("", uploadType, uploadPath, previewPath, previewPath, groupGid, uploadTag, md5, (int)length, "qdimg");
        UploadFile file = DbManager.getInstance(this).getImgInfoDao().getImgInfoByFilesign(md5);
        Message msg = new Message();
        msg.obj = file;
        msg.what = 1;
        handler.sendMessage(msg);
	}
	/**
	 * Uses request code 4; the adapter index travels along so onActivityResult can refresh that
	 * group after a delete.
	 */
	public void openPreview(UploadFile file,int id) {
		Intent intent = new Intent();
        intent.setClass(PhotoActivityV2.this, PhotoUploadPrieviewActivity.class);
        intent.putExtra("imgPath", file.getPreviewPath());
        intent.putExtra("id", file.getPhotoNumber());
        intent.putExtra("imgtype", file.getFileFormat());
        intent.putExtra("currentAdapterIndex", id);
        startActivityForResult(intent, 4);
	}
	/**
	 * Status -1 marks the file as failed in the adapter at adapterIndex; adapters must already be
	 * built by buildGroupViews.
	 */
	public void showUploadFailed(String fileSign,int adapterIndex) {
		adapters[adapterIndex].showStatus(
				fileSign, -1);
	}
	public void showUploadStatus(String fileSign,int state,int adapterIndex) {
		adapters[adapterIndex].showStatus(fileSign,state);
	}
	/**
	 * Passes the sent and total packet counts to the adapter at adapterIndex.
	 */
	public void showUploadProgress(String fileSign,int sentCount,int packageCount,int adapterIndex) {
		adapters[adapterIndex].showProgress(fileSign,sentCount,packageCount);
	}
	
	/**
	 * Returns early with a toast when prepareStorage fails, so saveDir is set whenever the camera
	 * starts. The pattern ends in seconds padded to three digits, so names have one-second
	 * resolution. The path is saved to the "syscamera" preference before the camera starts with
	 * request code 3.
	 */
	public void takePhoto(String photoName,String groupId) {
		if (!prepareStorage()) {
			Toast.makeText(this, "没有足够的存储空间，请清理手机存储", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent sysCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmsss");
		final String sysImgName = "upload_" + dateFormat.format(new Date())+".jpg";
		capturePath=saveDir+"/"+sysImgName;
		AppUtils.setStringPref(this, "syscamera",capturePath);
		sysCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(saveDir, sysImgName)));
		startActivityForResult(sysCamera, 3);
	}
	@Override
	public void setupGroups() {
		if (groups == null || groups.size() == 0) {
			this.showMessage(errorMessage);
			return;
		}
		if (uploadReceiver == null) registerUploadReceiver();
		buildGroupViews();
		submitButton.setVisibility(View.VISIBLE);
		if(AppUtils.getBooleanPref(PhotoActivityV2.this,groupGid+"complete",false)){
			submitButton.setVisibility(View.GONE);
		}
		placeholderView.setVisibility(View.GONE);
	}
	/**
	 * Redraws the grid at index without reloading data; indices at or above adapters.length are
	 * ignored.
	 */
	public void notifyGroupChanged(int index) {
		if (index < adapters.length) {
			adapters[index].notifyDataSetChanged();
		}
	}
	/**
	 * Handles a CaptureActivity result that carries raw bytes and does nothing when uploadData is
	 * null or empty. The upload and preview names come from two separate random UUIDs, so they do
	 * not match.
	 */
	public void saveCapturedImage(Intent data) {
		byte[] uploadData = data.getByteArrayExtra("uploadImgdata");
		byte[] previewData = data.getByteArrayExtra("previewImgdata");
		if (uploadData != null && uploadData.length > 0) {
			String fileName = AppUtils.randomUuid();
			String fullFileName = fileName + ".qdimg";
			String dir = CameraUtils.getImageCachePath(this);
			String previewPath = dir + "/" + AppUtils.randomUuid() + ".jpg";
			File file = new File(dir + "/" + fullFileName);
			if (file.exists()) {// 判断文件是否存在
				file.delete();// 删除文件
			}
			// 以QDIMG格式保存上传图片
			try {
				FileOutputStream fout = new FileOutputStream(dir + "/"+ fullFileName);
				// 写入文件类型标识
				DataOutputStream dout = new DataOutputStream(fout);
				// Layout: the 10 ASCII bytes of the marker, a 4-byte big-endian length from
				// writeInt, then the data; 5000 bytes of image data give a 5014-byte file.
				dout.write("QDIMG_DATA".getBytes());
				dout.writeInt(uploadData.length);
				dout.write(uploadData);

				fout.close();
				dout.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// Preview bytes are written raw, with no marker, and only when present.
				if (previewData != null && previewData.length > 0) {
					FileOutputStream fout2 = new FileOutputStream(previewPath);
					fout2.write(previewData);

					fout2.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The MD5 covers the whole written file, marker and length included, and is the sign
			// used to read the new record back.
			String md5 = FileMd5Util.md5OfFile(dir+"/"+fullFileName);
			long length = new File(dir+"/"+fullFileName).length();
	        DbManager.getInstance(this).getImgInfoDao()
					.insertImgInfo("", uploadType, dir+"/"+fullFileName, previewPath, previewPath, groupGid, uploadTag, md5, (int)length, "qdimg");
	        UploadFile tofile = DbManager.getInstance(this).getImgInfoDao().getImgInfoByFilesign(md5);
	        Message msg = new Message();
	        msg.obj = tofile;
	        msg.what = 1;
	        handler.sendMessage(msg);
		}
	}
	/**
	 * Wraps the record in an UploadThread and passes it to the application's executor; when the
	 * executor is null nothing runs.
	 */
	public synchronized void startUpload(UploadFile file) {
		UploadThread uploadThread = new UploadThread(this,file);
		if (app.getExecutor() != null) {
			app.getExecutor().execute(uploadThread);	
		}
	}
	/**
	 * Parses only a non-empty cached result; otherwise groups keeps its previous value.
	 */
	public void loadGroupJson(String groupid) {
		// 解析图片结果数据
        String resultContent = DbManager.getInstance(PhotoActivityV2.this).getImgResultDao().getResultByGroupGid(groupid);
		if (resultContent != null && !"".equals(resultContent)) {
			parseGroups(resultContent);
		}
	}

	/**
	 * Request code 2 sends the result to handleUploadResult; pic_name and group_gid pass the slot
	 * name and group to the capture screen, and the size extras match startCaptureV1.
	 */
	public void startCaptureV2(String groupId,String picName) {
		Intent intent = new Intent(this, CaptureActivityV2.class);
		intent.putExtra("capture_mode", "normal");// 单张拍摄
		intent.putExtra("capture_interval", 1);

		// 主显示区域尺寸
		intent.putExtra("main_width", 400);
		intent.putExtra("main_height", 300);
		
		intent.putExtra("sub_width", 400);
		intent.putExtra("sub_height", 200);

		
		intent.putExtra("cut_window_width", 250);// 切割窗口
		intent.putExtra("cut_window_height", 200);
		
		intent.putExtra("pic_name", picName);
		intent.putExtra("group_gid", groupId);
		
		startActivityForResult(intent, 2);
	}

	@Override
	public void loadData() {
		Intent intent = this.getIntent();
		agentNo = intent.getStringExtra("agentno");
		numberSequence = intent.getStringExtra("numberSequence");
		callType = intent.getStringExtra("callType");
		groupGid = intent.getStringExtra("group_gid");
		if (groupGid != null && !"".equals(groupGid)) {
			loadGroupJson(groupGid);
		} else {
			groupGid = AppUtils.getStringPref(this, agentNo + numberSequence + "group_gid", "");
			if (groupGid != null && !"".equals(groupGid)) {
				loadGroupJson(groupGid);
			} else {
				requestGroupGid();
				loadGroupJson(groupGid);
			}
		}
	}

	/**
	 * Maps sample paths of the form "../images/....jpg" to bundled drawables; filled by
	 * loadDemoImages.
	 */
	Hashtable demoImages;

	/**
	 * Reuses one Dialog across calls but inflates a fresh layout each time; taps on the image go
	 * to DismissDialogListener.
	 */
	public void showImageDialog(int resId) {
		if (imageDialog == null) {
			imageDialog = new Dialog(PhotoActivityV2.this, 
					R.style.dialognonfloat);
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View imgLayout = inflater.inflate(R.layout.layout_basketimage_dialog,
				null);
		ImageView imageView = (ImageView) imgLayout.findViewById(R.id.iv_image);
		imageView.setBackgroundResource(resId);
		imageView.setOnClickListener(new DismissDialogListener(PhotoActivityV2.this));
		
		imageDialog.setContentView(imgLayout);
		imageDialog.show();
	}

	/**
	 * Expects an object whose "结果列表" array holds one entry per slot with the fields read below.
	 * Each session is bound to the current groupGid field, not to any value in the JSON, and gets
	 * that slot's stored records as its parts. A JSONException stops the loop and leaves groups
	 * with the entries parsed so far.
	 */
	public void parseGroups(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonArray = jsonObject.getJSONArray("结果列表");
			
			groups = new ArrayList();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject temp = jsonArray.getJSONObject(i);
				String photoName = temp.getString("照片名称");
				
				UploadSession session = new UploadSession();
				session.setName(photoName);
				// The photo name serves as both name and path.
				session.setPath(photoName);
				session.setDesc(temp.getString("显示名称"));
				session.setMinCount(temp.getInt("最小数量"));
				session.setMaxCount(temp.getInt("最大数量"));
				session.setGid(temp.getString("相机类型"));
				session.setSample(temp.getString("示例"));
				session.setGroupGid(groupGid);
				
		        ArrayList arrList = (ArrayList) DbManager.getInstance(PhotoActivityV2.this).getImgInfoDao()
						.getImgInfosByPicnameAndGroup(photoName, groupGid);
		        session.setParts(arrList);
				groups.add(session);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the system camera result. A non-empty dir is used first; otherwise the path saved
	 * under "syscamera" is used, falling back to capturePath.
	 */
	public void saveThumbnail(String dir) {
		if (saveDir == null) {
			prepareStorage();
		}
		String realpath;
		if(dir!=null&&!"".equals(dir)){
			realpath=dir;
		}else{
			realpath=	AppUtils.getStringPref(PhotoActivityV2.this, "syscamera",capturePath);
		}
		// 生成缩略图
			final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmsss");
			final String thumbnailName = "thumbnail_"
					+ timestampFormat.format(new Date()) + ".jpg";
			String fullfilename = saveDir + "/" + thumbnailName;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 halves both dimensions, so a 4000x3000 photo decodes to 2000x1500
			// before being saved as a JPEG at quality 80.
			options.inSampleSize=2;
			Bitmap bitmap = BitmapFactory.decodeFile(realpath, options);
			File file = new File(saveDir, thumbnailName);

			try {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80,fileOutputStream)) {
					fileOutputStream.flush();
					fileOutputStream.close();
					// Hash and length come from the original photo, not the thumbnail. The
					// original path is passed twice and the thumbnail path goes in the third path
					// position, with format "jpg".
					String md5 = FileMd5Util.md5OfFile(realpath);
					long length = new File(realpath).length();
			        DbManager.getInstance(this).getImgInfoDao()
							.insertImgInfo("", uploadType, realpath, realpath, fullfilename, groupGid, uploadTag, md5, (int)length, "jpg");
			        UploadFile tofile = DbManager.getInstance(this).getImgInfoDao().getImgInfoByFilesign(md5);
			        Message msg = new Message();
			        msg.obj = tofile;
			        msg.what = 1;
			        handler.sendMessage(msg);
				} else {
					AppUtils.logDebug("保存失败");
				}
			} catch (Throwable t) {
				AppUtils.logDebug("存储异常");
				t.printStackTrace();
				Toast.makeText(PhotoActivityV2.this, "存储异常", Toast.LENGTH_SHORT)
						.show();
			}
	}
	/**
	 * Drops the given sign from the application cache, then starts the record that
	 * getFirstUnuploadedByGroupGid returns, so each call starts at most one more upload.
	 */
	public void removeRecord(String cacheStr) {
		if(app.getCache().containsKey(cacheStr)){
			app.getCache().remove(cacheStr);
		}
		UploadFile updateFile = DbManager.getInstance(this).getImgInfoDao().getFirstUnuploadedByGroupGid(groupGid);
		if(updateFile != null)
			addUploadedItem(updateFile);
		
	}
	/**
	 * Posts the request built from agentNo, callType and numberSequence and uses the JSON returned
	 * by the call. A response is accepted only with "结果_new" equal to "1" and both "拍照请求GID" and
	 * "结果列表" present. Then the identifier is remembered in preferences and the whole response is
	 * cached for loadGroupJson to read next. Otherwise nothing is stored, errorMessage may be
	 * replaced, and exceptions are only printed.
	 */
	public void requestGroupGid() {
		try {
			JSONObject param = RequestBuilder.buildPhotoRequest(agentNo, callType, numberSequence);
			response = ApiClient.getInstance().postRequest(this, param);
			if (response.length() != 0) {
				if (response.has("结果_new")
						&& "1".equals(response.getString("结果_new"))
						&& response.has("拍照请求GID")
						&& response.has("结果列表")) {
					groupGid = response.getString("拍照请求GID");
					if (groupGid != null && !"".equals(groupGid)) {
						AppUtils.setStringPref(this, agentNo + numberSequence
								+ "group_gid", groupGid);
						// 将结果信息做缓存
						DbManager.getInstance(PhotoActivityV2.this).getImgResultDao()
						.insertImgResult(agentNo, groupGid, "", response.toString());
						return;
					}
				}
				if (response.has("结果描述_new")) {
					errorMessage = response.getString("结果描述_new");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Listens for three upload actions at the highest priority and routes them to
	 * PhotoActivityUploadCallback; onDestroy unregisters it.
	 */
	public void registerUploadReceiver() {
		uploadReceiver = new UploadBroadcastReceiver();
		uploadReceiver.setListener(new PhotoActivityUploadCallback(this));
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.net.xcs.intent.action.upload_process");
		filter.addAction("cn.net.xcs.intent.action.upload_process_complete");
		filter.addAction("cn.net.xcs.intent.action.upload_process_fail");
		filter.setPriority(Integer.MAX_VALUE);
		this.registerReceiver(uploadReceiver, filter);
	}

	/**
	 * Request code 1 sends the result to saveCapturedImage, which expects byte arrays rather than
	 * paths; unlike startCaptureV2 it passes sub_frame_index and no slot name or group.
	 */
	public void startCaptureV1() {
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("capture_mode", "normal");// 单张拍摄
		intent.putExtra("capture_interval", 1);

		intent.putExtra("main_width", 400);// 主显示区域宽
		intent.putExtra("main_height", 300);// 主显示区域高

		intent.putExtra("sub_width", 400);
		intent.putExtra("sub_height", 200);
		intent.putExtra("sub_frame_index", new int[] { -1, -3, -5 });
		intent.putExtra("cut_window_width", 250);// 切割窗口
		intent.putExtra("cut_window_height", 200);
		startActivityForResult(intent, 1);
	}

	/**
	 * For each session it builds a group view whose wrapper id, grid tag and adapter index all
	 * equal j, so listeners can map a view back to its position in groups. The session's own parts
	 * list becomes the adapter items, so the placeholder is appended to that same list. The clear
	 * button appears if any group has stored photos.
	 */
	public void buildGroupViews() {
		groupViews = new View[groups.size()];
		gridViews = new MyGridView[groups.size()];
		adapters = new PhotoAdapter[groups.size()];


		for (int j = 0; j < groupViews.length; j++) {// 构造组视图
			UploadSession session = (UploadSession) groups.get(j);
			
			groupViews[j] = inflateGroupView();

			TextView titleView = (TextView) groupViews[j]
					.findViewById(R.id.tv_item_group_title);
			TextView samplePhoto = (TextView) groupViews[j]
					.findViewById(R.id.tv_item_group_sampleimg);
			LinearLayout groupWrap = (LinearLayout)groupViews[j]
					.findViewById(R.id.view_group_wrap);
			groupWrap.setId(j);
			samplePhoto.setTag(session.getSample());
			samplePhoto.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
			samplePhoto.setOnClickListener(new PhotoTagClickListener(PhotoActivityV2.this));
			// With j=0, description X, minimum 1 and maximum 3 the title reads "1、X（1-3张）".
			titleView.setText((j + 1)
					+ "、" + session.getDesc() + "（"
					+ session.getMinCount() + "-" + session.getMaxCount() + "张）");// 最小数量-最大数量

			List imageCheckList = new ArrayList();

			
			ArrayList photoList = ((UploadSession) groups.get(j)).getParts();
			if (photoList.size() > 0) {
				clearButton.setVisibility(View.VISIBLE);
			}
			if (photoList.size() < session.getMaxCount()) {
				UploadFile file = new UploadFile();
				file.setResumable(true);
				file.setFileSign("filesign");
				photoList.add(file);
			}
			gridViews[j] = (MyGridView) groupViews[j]
					.findViewById(R.id.gv_group_grid);
			gridViews[j].setTag(j);
			adapters[j] = new PhotoAdapter(PhotoActivityV2.this);
			adapters[j].setItems(photoList);
			adapters[j].setCallback(session);
			adapters[j].setIndex(j);
			gridViews[j].setAdapter(adapters[j]);
			gridViews[j].setOnItemClickListener(new PhotoItemClickListener(PhotoActivityV2.this));
			gridViews[j].setOnItemLongClickListener(new PhotoItemLongClickListener(PhotoActivityV2.this));
		}
		
		// Old group views are removed only after all new ones are built.
		groupContainer.removeAllViews();
		for (int i = 0; i < groupViews.length; i++) {
			groupContainer.addView(groupViews[i]);
		}
	}

	public View inflateGroupView() {
		return this.getLayoutInflater().inflate(
				R.layout.item_photo_upload_group, null);
	}
	/**
	 * Files are deleted before the records because their paths are read from those records.
	 */
	public void clearGroup() {
		List<UploadFile> cleanGroupFiles = DbManager
				.getInstance(PhotoActivityV2.this).getImgInfoDao()
				.getImgInfosByGroupGid(groupGid);// 当前组ID所有照片清理
		for (UploadFile uploadFile :cleanGroupFiles) {
			// 将拍摄的本地图片删除
			deleteFile(new File(uploadFile.getPreviewPath()));
			deleteFile(new File(uploadFile.getLocalPath()));
		}
		DbManager.getInstance(PhotoActivityV2.this)
				.getImgInfoDao().deleteByGroupGid(groupGid);// 清理当前GroupID的信息
				// Clearing the flag lets the group be submitted again. loadData then reloads the
				// groups from the cached result.
				AppUtils.setBooleanPref(PhotoActivityV2.this,groupGid+"complete",false);
		loadData();
	}
	/**
	 * Sends one request per group, in groups order, listing its stored records, and stops at the
	 * first group that fails. Signs are joined with a trailing separator, so signs a and b give
	 * "a|b|". An empty response ends without a message. A missing "结果" or any result other than
	 * "成功" posts what=6 with the server's description or a default text. what=5 is sent only after
	 * every group succeeds.
	 */
	public void submitUploads() {
		for(int i =0;i<groups.size(); i++){
			UploadSession session =	(UploadSession) groups.get(i);
			// 查询该组已拍摄的图片
			List photos = DbManager
					.getInstance(PhotoActivityV2.this).getImgInfoDao()
					.getImgInfosByPicnameAndGroup(session.getName(), groupGid);
			StringBuilder fileSigns = new StringBuilder();
			for (int j = 0; j < photos.size(); j++) {
				UploadFile photo = (UploadFile) photos.get(j);
				fileSigns.append(photo.getFileSign());
				fileSigns.append("|");
			}

			JSONObject parameters = new JSONObject();
			try {
				parameters.put("type", "拍照上传数量");
				parameters.put("@拍照请求GID", groupGid); // 从服务器获取的拍照请求GID
				parameters.put("@照片名称", session.getName()); // 取该组照片名称
				parameters.put("@上传数量", photos.size()); // 当前组中图片数量
				parameters.put("@上传资源", fileSigns.toString()); // 标识符|标识符...
				parameters.put("@结果", "?");
				parameters.put("@结果描述", "?");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject inData = ApiClient.getInstance().postRequest(this, parameters);

			if (inData.length() == 0) {
				return;
			}

			String result = "";
			String resultDesc = "";
			if (!inData.has("结果")) {
				Message msg=new Message();
				msg.obj="数据提交失败，请重试";
				msg.what=6;
				handler.sendMessage(msg);
				return;
			}
			try {
				resultDesc = inData.getString("结果描述");
				result = inData.getString("结果");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if("成功".equals(result)){
				continue;
			}else{
				String message=resultDesc;
				if("".equals(resultDesc)){
					message="数据提交失败，请重试";
				}
				Message msg=new Message();
				msg.obj=message;
				msg.what=6;
				handler.sendMessage(msg);
				return;
			}
		}
		handler.sendEmptyMessage(5);
	}
	// 加载示例图片
	public void loadDemoImages() {
		// Replaces demoImages with a fresh table on each call.
		demoImages = new Hashtable();
		demoImages
				.put("../images/demo_brzpz.jpg", R.drawable.demo_brzpz);
		demoImages.put("../images/demo_gzz.jpg", R.drawable.demo_gzz);
		demoImages.put("../images/demo_jycs_mtz.jpg",
				R.drawable.demo_jycs_mtz);
		demoImages
				.put("../images/demo_jycs_syt.jpg", R.drawable.demo_jycs_syt);
		demoImages.put("../images/demo_jycs.jpg", R.drawable.demo_jycs);
		demoImages.put("../images/demo_jysp.jpg", R.drawable.demo_jysp);
		demoImages.put("../images/demo_khxkz.jpg", R.drawable.demo_khxkz);
		demoImages.put("../images/demo_ltxy.jpg", R.drawable.demo_ltxy);
		demoImages
				.put("../images/demo_sfzzmz.jpg", R.drawable.demo_sfzzmz);
		demoImages.put("../images/demo_sqzm.jpg", R.drawable.demo_sqzm);
		demoImages.put("../images/demo_swdjz.jpg", R.drawable.demo_swdjz);
		demoImages.put("../images/demo_xykbjk.jpg", R.drawable.demo_xykbjk);
		demoImages
				.put("../images/demo_xykzmz.jpg", R.drawable.demo_xykzmz);
		demoImages.put("../images/demo_yhdkzm.jpg", R.drawable.demo_yhdkzm);
		demoImages.put("../images/demo_yhxybg.jpg", R.drawable.demo_yhxybg);
		demoImages.put("../images/demo_yyzz.jpg", R.drawable.demo_yyzz);
		demoImages
				.put("../images/demo_zcfcz.jpg", R.drawable.demo_zcfcz);
		demoImages.put("../images/demo_zcjsz.jpg", R.drawable.demo_zcjsz);
		demoImages.put("../images/demo_zlfpsj.jpg",
				R.drawable.demo_zlfpsj);
		demoImages.put("../images/demo_zlht.jpg", R.drawable.demo_zlht);
		demoImages.put("../images/demo_zzjgdmz.jpg",
				R.drawable.demo_zzjgdmz);

		demoImages.put("../images/demo_ckfp.jpg", R.drawable.demo_ckfp);
		demoImages.put("../images/demo_jjxp.jpg", R.drawable.demo_jjxp);
		demoImages
				.put("../images/demo_bgsjh.jpg", R.drawable.demo_bgsjh);
		demoImages
				.put("../images/demo_scsfz.jpg", R.drawable.demo_scsfz);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			saveCapturedImage(data);
		} else if (requestCode == 2 && resultCode == RESULT_OK) { // V2返回
			handleUploadResult(data);
			
		} else if (requestCode == 4 && resultCode == RESULT_OK) { // 上传预览界面
			String method = data.getStringExtra("uploadMethod");
			if ("uploadDelete".equals(method)) {
				// Falls back to group 0 when the extra is absent.
				int adapterId=data.getIntExtra("currentAdapterIndex", 0);
				refreshGroup(adapterId);
			} else if ("uploadKeep".equals(method)) {
				// 0 is the default value, so an absent id adds and uploads nothing.
				int id = data.getIntExtra("id", 0);
				if (id != 0) {// 添加一条item
					UploadFile uploadImageInfo = DbManager
							.getInstance(PhotoActivityV2.this).getImgInfoDao()
							.getImgInfoById(id);
					addUploadedItem(uploadImageInfo);
				}
			}
		}else if(requestCode == 4&&resultCode==0){
			if (pendingIndex != -1) {
				UploadFile uploadImageInfo = DbManager
			               .getInstance(PhotoActivityV2.this).getImgInfoDao()
			               .getImgInfoById(pendingIndex);
				if (uploadImageInfo.getState() != 1) {
					// 刷新条目所在的组
					notifyGroupChanged(uploadImageInfo.getType());
				}
			}
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
				// If capturePath is empty after recreation, saveThumbnail falls back to the
				// "syscamera" preference.
				saveThumbnail(capturePath);
		}
	}

	/**
	 * Marks the record as state 0 in the adapter indexed by its type, caches its sign, then starts
	 * its upload; removeRecord later removes the same cache key.
	 */
	public void addUploadedItem(UploadFile uploadImageInfo) {
		showUploadStatus(uploadImageInfo.getFileSign(), 0,uploadImageInfo.getType());
		app.getCache().put(uploadImageInfo.getFileSign(),uploadImageInfo.getFileSign());
		startUpload(uploadImageInfo);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photo_upload_back:
			finish();
			break;
		case R.id.btn_photo_upload_clear:
			DialogUtil.showAlertDialog(this, "提示", "清空以后需要重新拍摄",
					"清空", "取消",new DeleteConfirmListener(PhotoActivityV2.this), null);
			break;
		case R.id.btn_photo_upload_submit:// 提交
			if(AppUtils.getBooleanPref(PhotoActivityV2.this, groupGid+"complete", false)){
				showMessage("已经提交过无须重复提交");
				return;
			}
			//判断是否已拍摄照片
			List<UploadFile> list = DbManager
			.getInstance(PhotoActivityV2.this).getImgInfoDao()
			.getImgInfosByGroupGid(groupGid);
			if(list.size()==0){
				showMessage("请拍摄照片以后再提交");
				return;
			}
			// 首先判断数量是否符合要求
			for (int i = 0; i < groups.size(); i++) {
				UploadSession session = (UploadSession) groups.get(i);
				List photos = DbManager
						.getInstance(PhotoActivityV2.this).getImgInfoDao()
						.getImgInfosByPicnameAndGroup(session.getName(), groupGid);
				if (session.getMinCount() > photos.size()) {
					showMessage("【" + session.getName() + "】缺少照片");
					return;
				}
			}
			// 再判断每组图片是否都已上传完成
			for (int i = 0; i < groups.size(); i++) {
				UploadSession session = (UploadSession) groups.get(i);
				List photos = DbManager
						.getInstance(PhotoActivityV2.this).getImgInfoDao()
						.getImgInfosByPicnameAndGroup(session.getName(), groupGid);
				boolean hasUnfinished = false;
				for (int j = 0; j < photos.size(); j++) {
					UploadFile photo = (UploadFile) photos.get(j);
					if (photo.getState() != 2) {
						hasUnfinished = true;
					}
				}
				if (hasUnfinished) {
					showMessage("【" + session.getName() + "】图片还没上传完");
					return;
				}
			}
			DialogUtil.showAlertDialog(this, "提示", "上传之后将不能修改或删除图片",
					"确认", "取消", new SubmitConfirmListener(PhotoActivityV2.this), null);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		this.setContentView(R.layout.activity_photo_upload);
		
		// Must be set here, before startUpload and the cache calls use it.
		app = (XCSApplication) this.getApplication();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters only if setupGroups registered a receiver, then clears the field.
		if (uploadReceiver != null) {
			this.unregisterReceiver(uploadReceiver);
			uploadReceiver = null;
		}
		super.onDestroy();
	}
}
