/*
 * Keeps a stored result string per group in the ImgResult table and returns it either raw or
 * parsed as JSON. insertImgResult deletes any row for the group first, so each groupgid has at
 * most one row as long as every insert goes through it. Reads take column 4, result, from the
 * first row matching groupgid.
 */
package cn.net.caldaria.photoupload.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

public class ImgResultDao extends BaseDbHelper {
    SQLiteDatabase readDb = getHelper().getReadableDatabase();
	SQLiteDatabase writeDb = getHelper().getWritableDatabase();

    public ImgResultDao(Context context) {
		super(context);
	}

	/**
	 * 通过groupGid删除数据
	 * @param groupGid
	 */
	public void deleteByGroupGid(String groupGid) {
		writeDb.execSQL("delete from ImgResult where groupgid=?",new String[] { groupGid });
	}

	/**
	 * 插入数据
	 * @param phoneNo
	 * @param groupGid
	 * @param result
	 */
	public void insertImgResult(String phoneNo, String groupGid,String stype,String result) {
		try {
			// Deleting first replaces an earlier result for the group instead of adding a second
			// row.
			deleteByGroupGid(groupGid);
			writeDb.execSQL("insert into ImgResult(phoneno,groupgid,stype,result) values(?,?,?,?)",
							new String[] { phoneNo,groupGid,stype,result});
		} catch (Exception e) {
			e.toString();
		}
	}


	/**
	 * 通过groupGid获取result
	 * @param groupGid
	 */
	public String getResultByGroupGid(String groupGid) {
		String result = "";
		try {
			Cursor cursor = readDb.rawQuery("select * from ImgResult where groupgid=?", new String[] { groupGid });
			// With no matching row the loop never runs and the default empty result is returned.
			while (cursor.moveToFirst()) {
				result = cursor.getString(4);
				break;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 通过groupGid获取照片请求GID
	 * @param groupGid
	 */
	public String getPhotoRequestGid(String groupGid) {
		String photoRequestGid = "";
		try {
			Cursor cursor = readDb.rawQuery("select * from ImgResult where groupgid=?", new String[] { groupGid });
			while (cursor.moveToFirst()) {
				String result = cursor.getString(4);
				// An empty result skips parsing. Invalid JSON or a missing key throws a
				// JSONException, which is caught below, so the default value is returned.
				if (!"".equals(result)) {
					JSONObject jsonResult = new JSONObject(result);
					photoRequestGid = jsonResult.getString("拍照请求GID");
				}
				break;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return photoRequestGid;
	}
}
