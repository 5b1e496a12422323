/*
 * Holds one shared pair of DAOs for the process. The first getInstance call builds both with the
 * given context, and later calls return the same objects whatever context they pass.
 */
package cn.net.caldaria.photoupload.db;

import android.content.Context;

public class DbManager {
	
	private ImgInfoDao imgInfoDao;
	private ImgResultDao imgResultDao;
	private static DbManager instance = null;

 /**
  * 获取DbManager单例
  * @param context
  * @return
  */
 public static DbManager getInstance(Context context){
	 if(instance == null){
		 instance = new DbManager();
		 instance.imgInfoDao = new ImgInfoDao(context);
		 instance.imgResultDao = new ImgResultDao(context);
	 }
	 return instance;
 }
 
 public ImgInfoDao getImgInfoDao(){
	 return imgInfoDao;
 }

 public ImgResultDao getImgResultDao(){
	 return imgResultDao;
 }

}
