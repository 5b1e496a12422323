/*
 * Base adapter holding a raw item list; subclasses supply getView, while count, item lookup and
 * ids come from the list and the position.
 */
package cn.net.caldaria.photoupload.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ListAdapterBase extends BaseAdapter {
	public Activity activity;
	public ArrayList items = new ArrayList();

	public ListAdapterBase(Activity activity) {
		this.activity = activity;
	}

	public ArrayList getItems()
	  {
	    return this.items;
	  }
	  /**
	   * Stores the given list reference as it is, then notifies so the attached view rebinds.
	   */
	  public void setItems(ArrayList items) {
	    this.items = items;
	    notifyDataSetChanged();
	  }
	  @Override
	  public int getCount() {
	    // A null list counts as empty.
	    return this.items != null ? this.items.size() : 0;
	  }
	  @Override
	  public Object getItem(int position) {
	    return (this.items == null ? null : this.items.get(position));
	  }
	  @Override
	  public long getItemId(int position) {
	    return position;
	  }
}
