/*
 * Serializable record of one file's upload progress that Uploader reads and updates while sending
 * the file in fixed-size chunks. The server-assigned gid, chunk size and chunk count are written
 * after the upload request succeeds. Chunk i is then read from localPath at byte offset
 * packageSize times i and posted under that gid. currentIndex is the first chunk still to send, so
 * a resume starts there. state and a non-empty gid together decide whether Uploader resumes or
 * asks the server for a new upload.
 */
package cn.net.caldaria.photoupload.c;

import java.io.Serializable;

public class UploadFile implements Serializable
{  
	private String localPath;
	private int state; //0 未开始 ， －1 失败   ， 1待续传  ， 2 完成
	private String fileSign;
	/**
	 * Sent as the filesize parameter of the upload request; held as an int, so sizes above
	 * Integer.MAX_VALUE bytes cannot be represented.
	 */
	private int fileSize = 0;
	/**
	 * Chunk length in bytes, 10240 by default and replaced by the server's package_size; with the
	 * default, chunk 3 starts at byte 30720.
	 */
	private int packageSize = 10 *1024;
	private int packageCount = 0;
	/**
	 * Zero-based index of the next chunk; when it equals packageCount the upload is treated as
	 * finished.
	 */
	private int currentIndex = 0;
	private String previewPath;
	private String  thumbnailPath;	
	private int uploadMode = 1;
	private String gid;
	/**
	 * Sent as the fileformat parameter when requesting an upload.
	 */
	private String fileFormat = "qdimg"; // 文件格式
	private String photoName;
	private int photoNumber = 0;
	private String requestGid;
	/**
	 * Not interpreted here; Uploader copies it into every progress, complete and fail broadcast.
	 */
	private int type = 0;
	private boolean resumable = false; // 是否支持断点续传
	private String title;
	
	public int getPhotoNumber()
	{
		return photoNumber;
	}

	public void setPhotoNumber(int photoNumber)
	{
		this.photoNumber = photoNumber;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setResumable(boolean resumable)
	{
		this.resumable = resumable;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	public int getState()
	{
		return state;
	}

	public void setFileSize(int fileSize)
	{
		this.fileSize = fileSize;
	}

	public void setPhotoName(String photoName)
	{
		this.photoName = photoName;
	}

	public String getPhotoName()
	{
		return photoName;
	}

	public void setPackageSize(int packageSize)
	{
		this.packageSize = packageSize;
	}

	public void setRequestGid(String requestGid)
	{
		this.requestGid = requestGid;
	}

	public String getRequestGid()
	{
		return requestGid;
	}

	public void setGid(String gid)
	{
		this.gid = gid;
	}

	public void setPackageCount(int packageCount)
	{
		this.packageCount = packageCount;
	}

	public void setUploadMode(int uploadMode)
	{
		this.uploadMode = uploadMode;
	}

	public String getGid()
	{
		return gid;
	}

	public void setFileSign(String fileSign)
	{
		this.fileSign = fileSign;
	}

	public String getFileSign()
	{
		return fileSign;
	}

	public void setCurrentIndex(int currentIndex)
	{
		this.currentIndex = currentIndex;
	}

	public void setPreviewPath(String previewPath)
	{
		this.previewPath = previewPath;
	}

	public int getFileSize()
	{
		return fileSize;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setFileFormat(String fileFormat)
	{
		this.fileFormat = fileFormat;
	}

	public void setThumbnailPath(String thumbnailPath)
	{
		this.thumbnailPath = thumbnailPath;
	}

	public int getPackageSize()
	{
		return packageSize;
	}

	public int getPackageCount()
	{
		return packageCount;
	}

	public String getPreviewPath()
	{
		return previewPath;
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public boolean isResumable()
	{
		return resumable;
	}

	public int getType()
	{
		return type;
	}

	public String getFileFormat()
	{
		return fileFormat;
	}

	public String getThumbnailPath()
	{
		return thumbnailPath;
	}
}
