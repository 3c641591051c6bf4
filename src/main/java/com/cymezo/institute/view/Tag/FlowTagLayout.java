/*
 * Lays out tag views left to right, wrapping to a new row when the next one would pass the width.
 * reloadData inflates one item_tag view per string in lists. onMeasure and onLayout apply the same
 * row rule using each child's margins. A click listener must be set before reloadData to be
 * attached to the tags.
 */
package com.cymezo.institute.view.Tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cymezo.institute.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class FlowTagLayout extends ViewGroup{
	private static final String TAG = FlowTagLayout.class.getSimpleName();
	private ListAdapter mAdapter;
	private LayoutInflater inflater;
	private OnTagClickListener mOnTagClickListener;
	private List<String> lists;

	public FlowTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
	}

	public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflater = LayoutInflater.from(context);
	}

	public FlowTagLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	//子视图使用带外边距的布局参数
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Children get margin params so the casts in onMeasure and onLayout hold for children
		// declared in XML.
		return new MarginLayoutParams(getContext(),attrs);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//按行依次摆放子视图，当前行放不下时换行
		int width = getWidth();
		int cCount = getChildCount();
		int childLeft;
		int childTop;
		int innerX = 0;
		int innerY = 0;
		int rowHeight = 0;
		for(int i = 0; i < cCount; i++){
			View child = getChildAt(i);
			int cWidth = child.getMeasuredWidth();
			int cHeight = child.getMeasuredHeight();
			MarginLayoutParams clp = (MarginLayoutParams) child.getLayoutParams();
			// Example: with width 300, tags 100 wide with 10 margins take 120 each; two fit, the
			// third would reach 360 and moves to a new row.
			if(innerX + clp.leftMargin + cWidth + clp.rightMargin > width){
				innerX = 0;
				innerY += rowHeight;
				rowHeight = 0;
			}
			childLeft = innerX + clp.leftMargin;
			childTop = innerY + clp.topMargin;
			child.layout(childLeft, childTop, childLeft + cWidth, childTop + cHeight);
			innerX += clp.leftMargin + clp.rightMargin + cWidth;
			// A row is as tall as its tallest child including vertical margins.
			rowHeight = Math.max(rowHeight, clp.topMargin + clp.bottomMargin + cHeight);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = 0;
		int height = 0;
		int nWidth = 0;
		int nHeight = 0;
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthModel = MeasureSpec.getMode(widthMeasureSpec);
		int heightModel = MeasureSpec.getMode(heightMeasureSpec);
		int cCount = getChildCount();
		for(int i=0;i<cCount;i++){
			View child = getChildAt(i);
			measureChild(child,widthMeasureSpec,heightMeasureSpec);
			int cWidth = child.getMeasuredWidth();
			int cHeight = child.getMeasuredHeight();
			MarginLayoutParams cParams = (MarginLayoutParams) child.getLayoutParams();
			int viewWidth = cWidth + cParams.leftMargin + cParams.rightMargin;
			int viewHeight = cHeight + cParams.topMargin + cParams.bottomMargin;
			// A row break adds the finished row's height and starts a new row with this child.
			if(nWidth + viewWidth > widthSize){
				width = Math.max(width, Math.max(nWidth,viewWidth));
				height +=nHeight;
				nWidth = viewWidth;
				nHeight = viewHeight;
			}else{
				nHeight = Math.max(nHeight,viewHeight);
				nWidth +=viewWidth;
			}
			// The last child closes its row into the totals.
			if( i == cCount -1){
				width = Math.max(nWidth,width);
				height +=nHeight;
			}
			// Wraps to content unless the spec is EXACTLY; with no children this never runs and
			// the size from super.onMeasure stays.
			setMeasuredDimension(widthModel == MeasureSpec.EXACTLY ? widthSize : width, heightModel == MeasureSpec.EXACTLY ? heightSize : height);
		}
	}

	public void reloadData(){
		removeAllViews();
		// Requires lists to be set; each call replaces all tag views.
		for(int i=0;i<lists.size();i++){
			// Captured so each click reports its own position.
			final int index = i;
			View tagView = inflater.inflate(R.layout.item_tag,this,false);
			final TextView  view = (TextView) tagView.findViewById(R.id.tag_text);
			view.setText(lists.get(i));
			// Explicit margin params keep the casts in onMeasure and onLayout valid.
			addView(tagView,new MarginLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)));
			if(mOnTagClickListener!=null){
				view.setOnClickListener((v)->{
					mOnTagClickListener.onItemClick(this, index);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				});
			}
		}
		this.invalidate();
	}

	public void setOnTagClickListener(OnTagClickListener mOnTagClickListener) {
		this.mOnTagClickListener = mOnTagClickListener;
	}

	public List<String> getLists() {
		return lists;
	}

	public void setLists(List<String> lists) {
		this.lists = lists;
	}
}
