/*
 * Defines the qdphoto.db SQLite file at schema version 1 and creates the two tables the DAOs use:
 * ImgInfo for per-photo upload state and ImgResult for per-group results. The column order in
 * ImgInfo matters because ImgInfoDao reads columns by position, so inserting or reordering a
 * column shifts every index after it.
 */
package cn.net.caldaria.photoupload.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotoDbHelper extends SQLiteOpenHelper {
	public PhotoDbHelper(Context context) {
		super(context, "qdphoto.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("create table IF NOT EXISTS ImgInfo(\n"
				+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n"
				+ "phoneno varchar(32) not null,\n"
				+ "uploadpath varchar(200),\n"
				+ "preview_path varchar(200),\n"
				+ "uploadstatus integer(11) DEFAULT 0,\n"
				+ "type integer(11) DEFAULT 0,\n"
				+ "picname varchar(200),\n"
				+ "group_gid varchar(200),\n"
				+ "img_gid varchar(200),\n"
				+ "filesign varchar(200),\n"
				+ "filesize integer(11) DEFAULT 0,\n"
				+ "package_size integer(32) DEFAULT 1024,\n"
				+ "package_count integer(11) DEFAULT 0,\n"
				+ "succ_package_count integer(11) DEFAULT 0,\n"
				+ "thread_count integer(11) DEFAULT 1,\n"
				+ "imgtype varchar(50),\n"
				+ "thumbnailPath varchar(200) \n"
				+ ");");
		
		
		db.execSQL("create table IF NOT EXISTS ImgResult(\n"
				+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n"
				+ "phoneno varchar(32) not null,\n"
				+ "groupgid varchar(200),\n"
				+ "stype varchar(50),\n"
				+ "result text \n"
				+ ");");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading reruns the create statements. IF NOT EXISTS leaves existing tables and their
		// columns unchanged.
		onCreate(db);

	}

}
