/*
 * Stores and queries one row per photo to upload in the ImgInfo table. Rows are grouped by
 * group_gid, and updates find them by filesign. Each read runs select * and copies the row into an
 * UploadFile by column position, so every index depends on the column order in PhotoDbHelper's
 * create statement. Writes track the upload state: insertImgInfo adds a row whose uploadstatus
 * defaults to 0, getFirstUnuploadedByGroupGid picks a pending row, and the update methods record
 * chunk counts and status by filesign. Both database handles are opened once when the object is
 * built and are shared by all methods.
 */
package cn.net.caldaria.photoupload.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.net.caldaria.photoupload.c.UploadFile;

public class ImgInfoDao extends BaseDbHelper{
	/**
	 * Field initializers run after super(context) returns, so getHelper() already holds the
	 * PhotoDbHelper here. The first open of the file runs onCreate.
	 */
	SQLiteDatabase readDb = getHelper().getReadableDatabase();
	SQLiteDatabase writeDb = getHelper().getWritableDatabase();
    public ImgInfoDao(Context context) {
		super(context);
	}
    
	/**
	 * 通过ID获取UploadFile
	 * @param id
	 * @return
	 */
	public UploadFile getImgInfoById(int id) {
		log("getImgInfoByGroupGid");
		UploadFile info = null;
        // -1 is treated as no id and returns null without querying.
        if(id == -1){
        	return null;
        }
        try {	
			Cursor cursor = readDb.rawQuery("select * from ImgInfo where _id=?" ,new String[]{id+""});
			// moveToFirst plus the break reads at most one row. With no match the loop never runs
			// and null is returned.
			while (cursor.moveToFirst()) {
				info = new UploadFile();
				// Indexes follow the ImgInfo column order. For example, 13 is succ_package_count,
				// 14 is thread_count, 15 is imgtype and 16 is thumbnailPath, so current index,
				// upload mode and file format come from those columns.
				info.setPhotoNumber(cursor.getInt(0));//_id
				info.setTitle(cursor.getString(1));//phoneno
				info.setLocalPath(cursor.getString(2));//uploadpath
				info.setPreviewPath(cursor.getString(3));//preview_path
				info.setState(cursor.getInt(4));//uploadstatus
				info.setType(cursor.getInt(5));//type
				info.setPhotoName(cursor.getString(6));//picname
				info.setRequestGid(cursor.getString(7));//group_gid
				info.setGid(cursor.getString(8));//img_gid
				info.setFileSign(cursor.getString(9));//filesign
				info.setFileSize(cursor.getInt(10));
				info.setPackageSize(cursor.getInt(11));//package_size
				info.setPackageCount(cursor.getInt(12));//package_count
				info.setCurrentIndex(cursor.getInt(13));
				info.setUploadMode(cursor.getInt(14));//thread_count
				info.setFileFormat(cursor.getString(15));
				info.setThumbnailPath(cursor.getString(16));
				// log has an empty body, so these lines only read the cursor and print nothing.
				log("getImgInfoByGroupGid>>" + cursor.getInt(0));
				log("01>>" + cursor.getString(1));
				log("02>>" + cursor.getString(2));
				log("03>>" + cursor.getString(3));
				log("04>>" + cursor.getInt(4));
				log("05>>" + cursor.getInt(5));
				log("06>>" + cursor.getString(6));
				log("07>>" + cursor.getString(7));
				log("08>>" + cursor.getString(8));
				log("09>>" + cursor.getInt(9));
				log("10>>" + cursor.getString(10));
				log("11>>" + cursor.getInt(11));
				log("12>>" + cursor.getInt(12));
				log("13>>" + cursor.getInt(13));
				log("14>>" + cursor.getInt(14));
				break;
			}
			cursor.close();
		} catch (Exception e) {
			// After a caught error, info is returned as it stands: null if the failure came before
			// the row was read.
			e.printStackTrace();
		}
        return info;
	}
	
	/**
	 * 根据filesign信息获取列表
	 * @param filesign
	 * @return
	 */
	public UploadFile getImgInfoByFilesign(String filesign){
		log("ImgInfoBean");
		UploadFile info = null;
		try {	
			// Uses the same positional mapping as getImgInfoById. If several rows share a
			// filesign, only the first one returned is used.
			Cursor cursor = readDb.rawQuery("select * from ImgInfo where filesign=?", new String[]{filesign});
				while (cursor.moveToFirst()) {
					info = new UploadFile();
					info.setPhotoNumber(cursor.getInt(0));//_id
					info.setTitle(cursor.getString(1));//phoneno
					info.setLocalPath(cursor.getString(2));//uploadpath
					info.setPreviewPath(cursor.getString(3));//preview_path
					info.setState(cursor.getInt(4));//uploadstatus
					info.setType(cursor.getInt(5));//type
					info.setPhotoName(cursor.getString(6));//picname
					info.setRequestGid(cursor.getString(7));//group_gid
					info.setGid(cursor.getString(8));//img_gid
					info.setFileSign(cursor.getString(9));//filesign
					info.setFileSize(cursor.getInt(10));
					info.setPackageSize(cursor.getInt(11));//package_size
					info.setPackageCount(cursor.getInt(12));//package_count
					info.setCurrentIndex(cursor.getInt(13));
					info.setUploadMode(cursor.getInt(14));//thread_count
					info.setFileFormat(cursor.getString(15));
					info.setThumbnailPath(cursor.getString(16));
					log("14>>" + cursor.getInt(14));
					break;
				}
				cursor.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * 根据picnam,group_gid获取列表
	 * @param picName
	 * @return
	 */
	public List getImgInfosByPicnameAndGroup(String picName,String group_gid){
		List<UploadFile> list = new ArrayList<UploadFile>();
		UploadFile info = null;
		try {	
			Cursor cursor = readDb.rawQuery("select * from ImgInfo where picname=? and group_gid=?", new String[]{picName,group_gid});
				// moveToNext walks every matching row, unlike the single-row lookups above.
				while (cursor.moveToNext()) {
					info = new UploadFile();
					info.setPhotoNumber(cursor.getInt(0));//_id
					info.setTitle(cursor.getString(1));//phoneno
					info.setLocalPath(cursor.getString(2));//uploadpath
					info.setPreviewPath(cursor.getString(3));//preview_path
					info.setState(cursor.getInt(4));//uploadstatus
					info.setType(cursor.getInt(5));//type
					info.setPhotoName(cursor.getString(6));//picname
					info.setRequestGid(cursor.getString(7));//group_gid
					info.setGid(cursor.getString(8));//img_gid
					info.setFileSign(cursor.getString(9));//filesign
					info.setFileSize(cursor.getInt(10));
					info.setPackageSize(cursor.getInt(11));//package_size
					info.setPackageCount(cursor.getInt(12));//package_count
					info.setCurrentIndex(cursor.getInt(13));
					info.setUploadMode(cursor.getInt(14));//thread_count
					info.setFileFormat(cursor.getString(15));
					info.setThumbnailPath(cursor.getString(16));
					// Existence is checked on preview_path (column 3), not uploadpath. When that
					// path is not a regular file, the row is deleted instead of returned.
					String filePath = cursor.getString(3);
					String fileSign = cursor.getString(9);
					 File file = new File(filePath); 
					 if (file.isFile()) {
						log("getImgInfoByGroupGid>>" + cursor.getInt(0));
						log("01>>" + cursor.getString(1));
						log("02>>" + cursor.getString(2));
						log("03>>" + cursor.getString(3));
						log("04>>" + cursor.getInt(4));
						log("05>>" + cursor.getInt(5));
						log("06>>" + cursor.getString(6));
						log("07>>" + cursor.getString(7));
						log("08>>" + cursor.getString(8));
						log("09>>" + cursor.getInt(9));
						log("10>>" + cursor.getString(10));
						log("11>>" + cursor.getInt(11));
						log("12>>" + cursor.getInt(12));
						log("13>>" + cursor.getInt(13));
						log("14>>" + cursor.getInt(14));
						list.add(info);
					 }else{
						// 本地文件已不存在，删除对应记录
						deleteByFilesign(fileSign);
					 }
				}
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 插入ImgInfo
	 * @param phoneno
	 * @param type
	 * @param uploadpath
	 * @param previewPath
	 * @param thumbnailPath
	 * @param group_gid
	 */
	public void insertImgInfo(String phoneno,int type,String uploadpath,String previewPath,String thumbnailPath,String group_gid,String picname,String filesign,int filesize,String imgtype) {
		try {
			log("add");
			// Columns not listed take their defaults: uploadstatus 0, so the row counts as not yet
			// uploaded; package_size 1024; package_count and succ_package_count 0; thread_count 1.
			// AUTOINCREMENT assigns _id.
			writeDb.execSQL(
					"insert into ImgInfo(phoneno,type,uploadpath,preview_path,thumbnailPath,group_gid,picname,filesign,filesize,imgtype) values(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { phoneno,type,uploadpath,previewPath,thumbnailPath,group_gid,picname,filesign,filesize,imgtype});
		} catch (Exception e) {
			// e.toString() has no effect, so a failed insert is dropped and the caller gets no
			// signal.
			e.toString();
		}
	}
	
	/**
	 * 更新图片上传信息
	 * @param img_gid
	 * @param package_size
	 * @param package_count
	 * @param filesign
	 */
	public void updateUploadInfo(String filesign,String img_gid,int package_size,int package_count,int succ_package_count) {
		try {
			log("updateUploadInfo");
			// Updates every row with that filesign. No match changes nothing and raises no error.
			writeDb.execSQL("update ImgInfo set img_gid=?,package_size=?, package_count=?,succ_package_count=? where filesign=?", new Object[] { img_gid,package_size,package_count,succ_package_count,filesign});
		}catch (Exception e) {
			e.toString();
		}
	}
	
	/**
	 * 更新上传情况
	 * @param filesign
	 * @param status
	 */
	public boolean updateUploadStatus(String filesign,int status) {
		try {
			log("updateUploadSuc");
			// The lookup only decides the return value. true means a row existed and the update
			// did not throw; false means no row or a caught error.
			if(getImgInfoByFilesign(filesign) != null){
				writeDb.execSQL("update ImgInfo set uploadstatus=? where filesign=?", new Object[] {status,filesign});
				return true;
			}
		}catch (Exception e) {
			e.toString();
		}
		return false;
	}
	
	/**
	 * 
	 * @param filesign
	 * @param succPackageCount
	 * @return
	 */
	public boolean updateUploadStatusAndSuccCount(String filesign,int succPackageCount,int status) {
		try {
			log("updateUploadSuc");
			if(getImgInfoByFilesign(filesign) != null){
				// Writes the chunk progress and the status in one statement, so both change
				// together.
				writeDb.execSQL("update ImgInfo set succ_package_count=?,uploadstatus=? where filesign=?", new Object[] {succPackageCount,status,filesign});
				return true;
			}
		}catch (Exception e) {
			e.toString();
		}
		return false;
	}
	
	/**
	 * 获取第一条没有上传成功的图片
	 * @param group_gid
	 */
	public UploadFile getFirstUnuploadedByGroupGid(String group_gid) {
		log("getImgInfoByGroupGid");
		UploadFile info = null;
        try {	
			// uploadstatus 0 is the insert default, so fresh rows match. With no ORDER BY, SQLite
			// decides which pending row comes first, and null means none is pending.
			Cursor cursor = readDb.rawQuery("select * from ImgInfo where group_gid=? and uploadstatus =0" ,new String[]{group_gid});
				while (cursor.moveToFirst()) {
					info = new UploadFile();
					info.setPhotoNumber(cursor.getInt(0));//_id
					info.setTitle(cursor.getString(1));//phoneno
					info.setLocalPath(cursor.getString(2));//uploadpath
					info.setPreviewPath(cursor.getString(3));//preview_path
					info.setState(cursor.getInt(4));//uploadstatus
					info.setType(cursor.getInt(5));//type
					info.setPhotoName(cursor.getString(6));//picname
					info.setRequestGid(cursor.getString(7));//group_gid
					info.setGid(cursor.getString(8));//img_gid
					info.setFileSign(cursor.getString(9));//filesign
					info.setFileSize(cursor.getInt(10));
					info.setPackageSize(cursor.getInt(11));//package_size
					info.setPackageCount(cursor.getInt(12));//package_count
					info.setCurrentIndex(cursor.getInt(13));
					info.setUploadMode(cursor.getInt(14));//thread_count
					info.setFileFormat(cursor.getString(15));
					info.setThumbnailPath(cursor.getString(16));
					log("getImgInfoByGroupGid>>" + cursor.getInt(0));
					log("01>>" + cursor.getString(1));
					log("02>>" + cursor.getString(2));
					log("03>>" + cursor.getString(3));
					log("04>>" + cursor.getInt(4));
					log("05>>" + cursor.getInt(5));
					log("06>>" + cursor.getString(6));
					log("07>>" + cursor.getString(7));
					log("08>>" + cursor.getString(8));
					log("09>>" + cursor.getInt(9));
					log("10>>" + cursor.getString(10));
					log("11>>" + cursor.getInt(11));
					log("12>>" + cursor.getInt(12));
					log("13>>" + cursor.getInt(13));
					log("14>>" + cursor.getInt(14));
					break;
				}
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return info;
	}

	/**
	 * 更新图片状态
	 * @param filesign
	 * @param status
	 */
	public void updateUploadStatusByFilesign(String filesign,int status) {
		try {
			// Unlike updateUploadStatus, there is no existence check and no result: a filesign
			// with no row just updates zero rows.
			writeDb.execSQL("update ImgInfo set uploadstatus=? where filesign=?", new Object[] {status,filesign});
		}catch (Exception e) {
			e.toString();
		}
	}
	
	/**
	 * 根据请求Gid获取信息列表
	 * @param group_gid
	 * @return
	 */
	public List getImgInfosByGroupGid(String group_gid) {
		List<UploadFile> list = new ArrayList<UploadFile>();
		UploadFile info = null;
		
		log("getListImgInfo group_gid:" + group_gid);
		try {	
			// Returns every row of the group, whatever its status and whether its files exist. An
			// empty list means no rows, or an error before the first row.
			Cursor cursor = readDb.rawQuery("select * from ImgInfo where group_gid=?", new String[]{group_gid});
				while (cursor.moveToNext()) {
					info = new UploadFile();
					info.setPhotoNumber(cursor.getInt(0));//_id
					info.setTitle(cursor.getString(1));//phoneno
					info.setLocalPath(cursor.getString(2));//uploadpath
					info.setPreviewPath(cursor.getString(3));//preview_path
					info.setState(cursor.getInt(4));//uploadstatus
					info.setType(cursor.getInt(5));//type
					info.setPhotoName(cursor.getString(6));//picname
					info.setRequestGid(cursor.getString(7));//group_gid
					info.setGid(cursor.getString(8));//img_gid
					info.setFileSign(cursor.getString(9));//filesign
					info.setFileSize(cursor.getInt(10));
					info.setPackageSize(cursor.getInt(11));//package_size
					info.setPackageCount(cursor.getInt(12));//package_count
					info.setCurrentIndex(cursor.getInt(13));
					info.setUploadMode(cursor.getInt(14));//thread_count
					info.setFileFormat(cursor.getString(15));
					info.setThumbnailPath(cursor.getString(16));
					log("getImgInfoByGroupGid>>" + cursor.getInt(0));
					log("01>>" + cursor.getString(1));
					log("02>>" + cursor.getString(2));
					log("03>>" + cursor.getString(3));
					log("04>>" + cursor.getInt(4));
					log("05>>" + cursor.getInt(5));
					log("06>>" + cursor.getString(6));
					log("07>>" + cursor.getString(7));
					log("08>>" + cursor.getString(8));
					log("09>>" + cursor.getInt(9));
					log("10>>" + cursor.getString(10));
					log("11>>" + cursor.getInt(11));
					log("12>>" + cursor.getInt(12));
					log("13>>" + cursor.getInt(13));
					log("14>>" + cursor.getInt(14));
					list.add(info);
				}
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 通过图片sign删除数据
	 * @param filesign
	 */
	public void deleteByFilesign(String filesign) {
		// SQLite table names ignore case, so imgInfo names the ImgInfo table. The call is not
		// wrapped in try, so a SQL error reaches the caller; in getImgInfosByPicnameAndGroup it
		// lands in that method's catch.
		writeDb.execSQL("delete from imgInfo where filesign=?", new String[] { filesign });
	}
	
	/**
	 * 通过group_gid删除数据
	 * @param groupGid
	 */
	public void deleteByGroupGid(String groupGid) {
		// Removes all ImgInfo rows of the group. The ImgResult row for the same group is removed
		// separately, through ImgResultDao.
		writeDb.execSQL("delete from imgInfo where group_gid=?", new String[] { groupGid });
	}

	/**
	 * Empty body: every log call in this class outputs nothing, though callers still build the
	 * message strings.
	 */
	public void log(String message){
	}
}
