/*
 * Drives a resumable chunked upload of one file and reports it through broadcasts that
 * UploadBroadcastReceiver turns into listener calls. upload looks the file up in the database by
 * fileSign and either resumes sending chunks under a stored gid or asks the server for a new
 * upload. requestUpload stores the returned gid, chunk size and count, then starts uploadChunks.
 * uploadChunks sends chunks in order through uploadChunk, which reads one slice of the file, posts
 * it through HttpClient2 and records the server's success count and state. All network, file and
 * database work runs on the calling thread, with the Activity as Context for the database and
 * broadcasts.
 */
package cn.net.caldaria.photoupload.d;

import android.app.Activity;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import cn.net.caldaria.photoupload.db.DbManager;
import cn.net.caldaria.photoupload.c.UploadFile;
import com.prilalix.util.AppUtils;

public class Uploader {
	private Activity activity;

	public Uploader(Activity activity)
    {
		this.activity = activity;
	}
	
	/**
	 * Returns true only when the server answers code "0", its succ_package_count equals index + 1
	 * and the database update succeeds; a null response, any other reply or an exception gives
	 * false. Synchronized, so calls on one Uploader run one at a time.
	 */
	private synchronized boolean uploadChunk(int index, UploadFile photo)
	{
		boolean flag = false;
		InputStream in = null;
		HttpClient2 httpClient = HttpClient2.getInstance();
		String path = photo.getLocalPath();
		String filePath = null;
		if (path.contains("file://")) {
			filePath = path.substring(7);
		} else {
			filePath = path;
		}
		File file = new File(filePath);
		
		try
		{
			in = new FileInputStream(file);
			// Multiplied as long so that large index values cannot overflow int.
			long offset = (long) photo.getPackageSize() * index;
			in.skip(offset);
			
			int length = 0;	
			
			byte[] buf = null;
			
			if(in!=null)
			{
				// The last chunk is shorter: a 25000-byte file with 10240-byte chunks gives index
				// 2 an offset of 20480 and a 4520-byte buffer. The floor of 1 keeps the array
				// non-empty past the end of the file; read then returns -1, the copy below throws,
				// and the result stays false.
				long remaining = Math.max(file.length() - offset, 1L);
				buf = new byte[(int) Math.min((long) photo.getPackageSize(), remaining)];
			}
			
			length = in.read(buf);
			
			byte[] chunkData = null;
			int bufLength = buf.length;
			// A short read is copied into an array holding exactly the bytes read, so no unread
			// zeros are sent.
			if(length < bufLength)
			{
				chunkData = new byte[length];
				System.arraycopy(buf, 0, chunkData, 0, length);
			}else{
				chunkData = buf;
			}

			log("#index:"+photo.getGid()+"==="+index);
			UploadChunk chunk = new UploadChunk(photo.getGid(), index, chunkData);
			byte[] respBuf = httpClient.post(chunk.toMultipartBody().build(),"https://upload.example/upload_server_2/resume_upload.php?action=upload", 0);

			// HttpClient2 returns null for every network failure, so nothing is written to the
			// database in that case.
			if (respBuf == null){
				return flag;
			}
			UploadResponse response = new UploadResponse(respBuf);
			log("上传返回:"+response.getJson());
			JSONObject json=response.getJson();
			if ("0".equalsIgnoreCase(json.getString("code"))) {
				String lastIndex ="0";
				// Without this key the count stays 0, which never equals index + 1, so the reply
				// counts as a mismatch.
				if(json.has("succ_package_count")){  //有这个 以这个为基准
					lastIndex =json.getString("succ_package_count");
				}
				int succCount = Integer.parseInt(lastIndex);

				// The server must confirm every chunk up to this one, so after sending index 4 it
				// must report 5.
				if (succCount==(index+1)){  //每传一包成功 当前index+1

					int state = 1;
					String total_package_count = json.getString("total_package_count");
					// Compared as strings: a total of "5" and a count of "5" mark the file done
					// with state 2; otherwise it stays at 1.
					if(total_package_count.equals(lastIndex)){
						state = 2;
						log("传完了");
					}
					boolean uploadState = DbManager.getInstance(activity).getImgInfoDao().updateUploadStatusAndSuccCount(photo.getFileSign(), succCount,state);
					log("修改状态"+uploadState+"--"+photo.getFileSign());
					if (!uploadState) flag  = false;
					else flag = true;
				}else{
					// On a mismatch the stored gid is cleared and the numeric fields are zeroed
					// while the result stays false. uploadChunks then marks failure, and the next
					// upload call finds no gid and requests a fresh upload.
					DbManager.getInstance(activity).getImgInfoDao().updateUploadInfo(photo.getFileSign(), "", 0,0,0);
				}
			} else {
				flag = false;
			}
		}
		catch (Exception e)
		{
			// Parse errors, a missing key or a null json all end here with the result still false.
			e.printStackTrace();
		}
		finally{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return flag;
	}
	
	public void upload(UploadFile photo)
	{
		log("^^^^^^^^^^^^^^upload");
		//查询数据库
		UploadFile uploadFile = DbManager.getInstance(activity).getImgInfoDao().getImgInfoByFilesign(photo.getFileSign());
		// From here on only the database record is used, and the argument supplies just the
		// fileSign; with no record nothing happens and no broadcast is sent.
		if(uploadFile!=null)
		{
			//已有gid 断点上传
			if(uploadFile.getGid()!=null && !"".equals(uploadFile.getGid()) && (uploadFile.getState()==-1 || uploadFile.getState()==0))
			{
				// Resumes only when a gid is stored and the state is 0 or -1; any other state,
				// including 1 or 2, or a missing gid, starts a new upload request.
				uploadChunks(uploadFile);
			}else
			{
				DbManager.getInstance(activity).getImgInfoDao().updateUploadStatusAndSuccCount(uploadFile.getFileSign(), 0, 1);//上传中
				JSONObject obj=new JSONObject();
				StringBuilder sb=new StringBuilder();
				try {
					obj.put("@拍照请求GID", uploadFile.getRequestGid());
					obj.put("@照片名称", uploadFile.getPhotoName());
					obj.put("@照片总数", "0");
					obj.put("@照片编号",uploadFile.getPhotoNumber());
				} catch (Exception e) {
				}
				// The body is a key=value string joined with '&', which requestUpload writes as
				// is.
				sb.append("filesign="+uploadFile.getFileSign());
				sb.append("&fileformat=" + uploadFile.getFileFormat());
				sb.append("&filesize=" + uploadFile.getFileSize());
				sb.append("&filedesc="+obj.toString());
				sb.append("&location="+ AppUtils.getLocationJson(activity));
				sb.append("&deviceid=" + AppUtils.getDeviceId(activity));
                sb.append("&model=" + AppUtils.getDeviceModelInfo()[0]);
                sb.append("&systemname=android");
                sb.append("&systemversion="+ "systemversion" + AppUtils.getDeviceModelInfo()[1]);
                sb.append("&network=" + AppUtils.getNetworkType(activity));
				requestUpload(sb.toString(), uploadFile);
			}
		}
	}
	
	/**
	 * Empty, so every log call in this class has no effect.
	 */
	public void log(String text)
	{
	}
	
	public void sendProgressBroadcast(String fileSign, int currentIndex, int packageCount, int type){
		//发送自定义广播
		Intent progressBroadcast=new Intent();
		progressBroadcast.setAction("cn.net.xcs.intent.action.upload_process");
		progressBroadcast.putExtra("fileSign",fileSign);
		progressBroadcast.putExtra("chunkIndex", currentIndex);
		progressBroadcast.putExtra("package_count", packageCount);
		progressBroadcast.putExtra("type", type);
		activity.sendBroadcast(progressBroadcast);
	}
	
	/**
	 * 请求上传
	 */
	public void requestUpload(String param,UploadFile photo)
	{
		// Any outcome other than HTTP 200 with code "0" marks the record -1 and sends a fail
		// broadcast; on success the upload continues into uploadChunks on this same thread.
		log("请求:"+param);
		URL url;
		try
		{
			url = new URL("https://upload.example/upload_server_2/resume_upload.php?action=request");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setConnectTimeout(60*1000);
			
			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(param);
			out.flush();
			out.close();						
			
			log("返回数据:"+conn.getResponseCode());


			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int retsize = 0;
                while ((retsize = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, retsize);
                }
                byte[] respBuf = outputStream.toByteArray();
                // package_size, package_count and gid are required; a missing one throws
                // JSONException and takes the failure path in the catch below.
                UploadResponse response = new UploadResponse(respBuf);
				log("上传请求信息返回:"+response.getJson());
				JSONObject json=response.getJson();
				if ("0".equalsIgnoreCase(json.getString("code"))) {
					int packageSize =json.getInt("package_size");
					int packageCount =json.getInt("package_count");
					String gid =json.getString("gid");
					// Stored before the chunks are sent, so a later upload call can resume under
					// this gid.
					DbManager.getInstance(activity).getImgInfoDao().updateUploadInfo(photo.getFileSign(),gid,packageSize,packageCount,0);
					photo.setGid(gid);
					photo.setPackageCount(packageCount);
					photo.setPackageSize(packageSize);
					uploadChunks(photo);
					return;
				}
				DbManager.getInstance(activity).getImgInfoDao().updateUploadStatus(photo.getFileSign(), -1);
				sendFailBroadcast(photo.getFileSign(), photo.getType());
				return;
			}
			//传送失败广播
			log("------------网络异常超时 为返回");
			DbManager.getInstance(activity).getImgInfoDao().updateUploadStatus(photo.getFileSign(), -1);
			sendFailBroadcast(photo.getFileSign(), photo.getType());
		} catch (Exception e) {
			e.printStackTrace();
			log("--555555555555------网络异常超时 为返回");
			DbManager.getInstance(activity).getImgInfoDao().updateUploadStatus(photo.getFileSign(), -1);
			sendFailBroadcast(photo.getFileSign(), photo.getType());
		}
		
	}
	
	public void sendFailBroadcast(String fileSign,int type){
		//发送自定义广播
		Intent progressBroadcast=new Intent();
		progressBroadcast.setAction("cn.net.xcs.intent.action.upload_process_fail");
		// The receiver reads fileSign as a string extra, so a null fileSign is sent as an empty
		// string.
		if(fileSign==null){
			progressBroadcast.putExtra("fileSign","");
		}else{
			progressBroadcast.putExtra("fileSign",fileSign);
		}
		progressBroadcast.putExtra("type",type);
		activity.sendBroadcast(progressBroadcast);
	}
	
	/**
	 * Sends an initial progress broadcast, then uploads chunks from currentIndex up to
	 * packageCount, stopping at the first failure with state -1 and a fail broadcast. With
	 * packageCount 3 and currentIndex 1 it reports 1, sends chunk 1 and reports 2, then sends
	 * chunk 2 and reports 3 plus complete. The photo's currentIndex is never advanced; progress
	 * lives in the database.
	 */
	public void uploadChunks(UploadFile photo)
	{
		sendProgressBroadcast(photo.getFileSign(), photo.getCurrentIndex(), photo.getPackageCount(), photo.getType());
		// If currentIndex is already above packageCount the loop body never runs and no further
		// broadcast is sent.
		if(photo.getCurrentIndex()!=photo.getPackageCount())//判断是否传完，若没传完
		{
			for (int i = photo.getCurrentIndex(); i < photo.getPackageCount(); i++)
			{
				log("当前上传"+i+"1");
 				boolean flag = uploadChunk(i, photo);
				if (!flag) {
					DbManager.getInstance(activity).getImgInfoDao().updateUploadStatus(photo.getFileSign(), -1);
					sendFailBroadcast(photo.getFileSign(), photo.getType());
					return;
				}else {

					//以下是资源上传百分比
					sendProgressBroadcast(photo.getFileSign(), i + 1, photo.getPackageCount(), photo.getType());
					if (i==photo.getPackageCount()-1){
						sendCompleteBroadcast(photo.getFileSign(),photo.getType());
					}
				}
			}
		}
		else
		{
			sendCompleteBroadcast(photo.getFileSign(),photo.getType());//传完了发送广播
			// In this branch state 2 is written here, whereas in the loop uploadChunk writes it.
			DbManager.getInstance(activity).getImgInfoDao().updateUploadStatusAndSuccCount(photo.getFileSign(),photo.getCurrentIndex(),2);
		}
	}
	//上传完成发送广播
	public void sendCompleteBroadcast(String fileSign,int type){
		//发送自定义广播
		Intent progressBroadcast=new Intent();
		progressBroadcast.setAction("cn.net.xcs.intent.action.upload_process_complete");
		progressBroadcast.putExtra("fileSign",fileSign);
		progressBroadcast.putExtra("type",type);
		activity.sendBroadcast(progressBroadcast);
	}
}
