/*
 * Serialises form fields and an optional file payload into a multipart/form-data body for
 * HttpClient2.post. build writes one part per Hashtable entry, in the table's enumeration order
 * rather than insertion order, then the file part, then the closing boundary.
 */
package cn.net.caldaria.photoupload.d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

public class MultipartBody
{
	private Hashtable fields;
	private byte[] fileData;

	public MultipartBody()
	{
		this.setFields(new Hashtable());
	}

	public void setFields(Hashtable fields)
	{
		this.fields = fields;
	}

	public void setFileData(byte[] fileData)
	{
		this.fileData = fileData;
	}

	public byte[] build()
	{
		byte[] pkg = null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Enumeration enumeration = this.getFields().keys();

		try
		{
			// This header text ends up inside the body, before the first boundary, where the
			// multipart format treats it as preamble.
			out.write("Content-Type: multipart/form-data; boundary=----------uploadformfield\r\n\r\n"
					.getBytes("utf-8"));
			while (enumeration.hasMoreElements())
			{
				String key = (String) enumeration.nextElement();
				// Values are cast to String; any other value type throws ClassCastException, which
				// the catches here do not handle.
				String value = (String) this.getFields().get(key);
				
				out.write(("--" + "----------uploadformfield" + "\r\n").getBytes("utf-8"));
				out.write("Content-Disposition:form-data;".getBytes("utf-8"));
				out.write(("" + " name=\"" + key + "\"\r\n\r\n" + value + "\r\n")
						.getBytes("utf-8"));
			}

			if (this.fileData != null)
			{
				out.write(("--" + "----------uploadformfield" + "\r\n").getBytes("utf-8"));
				// The file part always carries the name "file", the filename "package" and an
				// image/jpeg type, whatever the bytes are.
				out.write("Content-Disposition: form-data; name=\"file\"; filename=\"package\"\r\n"
						.getBytes("utf-8"));
				out.write("Content-Type: image/jpeg\r\n\r\n".getBytes("utf-8"));
				out.write(this.fileData);
				out.write("\r\n".getBytes("utf-8"));
			}

			out.write(("--" + "----------uploadformfield" + "--").getBytes("utf-8"));
			out.close();

			pkg = out.toByteArray();

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Null only when writing failed with an exception.
		return pkg;
	}

	public Hashtable getFields()
	{
		return fields;
	}

	
}
