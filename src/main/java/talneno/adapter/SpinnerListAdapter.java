/*
 * Turns a list of string maps into spinner rows, showing each map's "type" value in the sp_item
 * text of the list_spinner layout. Recycled rows are reused through a ViewHolder kept as the
 * view's tag.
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

public class SpinnerListAdapter extends BaseAdapter{
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();	
	private Context context;
	public SpinnerListAdapter(Context context,List<Map<String, String>> items){
		this.context = context;	
		// Keeps the caller's list by reference, so the caller's later changes appear after
		// notifyDataSetChanged.
		this.items = items;
	}	
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the row's map.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A null convertView means there is no recycled row to reuse; otherwise its tag already
		// holds the holder from an earlier inflation.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_spinner, null);
			mHolder = new ViewHolder();
			mHolder.text = (TextView)convertView.findViewById(R.id.sp_item);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}

		// The row shows the map's "type" entry; the map's other keys are not displayed.
		mHolder.text.setText(items.get(position).get("type"));
	 
		return convertView;
	}
	static class ViewHolder{
		TextView text;
	}
	
}
