/*
 * One chunk ready to send, made of the upload gid, a number and the chunk bytes. toMultipartBody
 * turns it into a MultipartBody with gid and package_number fields plus the bytes as the file
 * part.
 */
package cn.net.caldaria.photoupload.d;

import java.util.Hashtable;

public class UploadChunk
{
	private String gid;
	private int packageCount;
	private byte[] data;
	
	public UploadChunk(String gid, int packageCount, byte[] data)
	{
		super();
		this.setData(data);
		this.setGid(gid);
		this.setPackageCount(packageCount);
	}
	
	public Hashtable getFormFields()
	{
		Hashtable fields = new Hashtable();
		fields.put("gid", this.getGid());
		// Uploader passes the zero-based chunk index as packageCount, so the first chunk goes out
		// with package_number "0".
		fields.put("package_number", String.valueOf(this.getPackageCount()));
		return fields;
	}

	public void setPackageCount(int packageCount)
	{
		this.packageCount = packageCount;
	}

	public void setGid(String gid)
	{
		this.gid = gid;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public String getGid()
	{
		return gid;
	}
	public int getPackageCount()
	{
		return packageCount;
	}
	public byte[] getData()
	{
		return data;
	}
	
	public MultipartBody toMultipartBody()
	{
		MultipartBody body = new MultipartBody();
		body.setFields(this.getFormFields());
		body.setFileData(this.getData());
		return body;
	}
}
