/*
 * Shows a list of string maps in list1 rows, writing each map's "type" value into the title text
 * view. Recycled rows are reused through a ViewHolder kept as the view's tag, as in the spinner
 * adapter.
 */
package talneno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import talneno.R;

public class TitleIdAdapter extends BaseAdapter{
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();	
	private Context context;
	public TitleIdAdapter(Context context,List<Map<String, String>> items){
		this.context = context;	
		// Keeps the caller's list by reference rather than copying it.
		this.items = items;
	}	
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		// getItem is always null and getItemId always 0, so a clicked row can only be matched to
		// its map by position.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// New rows are inflated and their two text views are cached in the holder; recycled rows
		// take the holder back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list1, null);
			mHolder = new ViewHolder();
			mHolder.title = (TextView)convertView.findViewById(R.id.title);
			mHolder.id = (TextView)convertView.findViewById(R.id.id);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}

		// The empty-string concatenation turns a missing "type" key into the visible text "null".
		mHolder.title.setText(""+items.get(position).get("type"));
	 
		return convertView;
	}
	static class ViewHolder{
		TextView title, id ;
	}
	
}
