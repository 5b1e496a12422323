/*
 * Background thread that runs the activity's loadData between posting show-progress and
 * hide-progress messages, so the progress calls run on the handler's thread.
 */
package cn.net.caldaria.base;

class BaseActivityThread extends Thread{
		
		private final BaseActivity activity;
		
		BaseActivityThread(BaseActivity activity){
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.handler.sendEmptyMessage(BaseActivityHandler.SHOW_LOADING_PROGRESS);//显示进度条
			activity.loadData();
			activity.handler.sendEmptyMessage(BaseActivityHandler.HIDE_LOADING_PROGRESS);//隐藏进度条
		}
	}
