/*
 * Shows the lb_demo layout without a title bar and gives the LB banner a callback. The callback's
 * page list is a single inflated lay1 view, and its page-selected and loop-finished hooks do
 * nothing.
 */
package talneno.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

import androidx.fragment.app.FragmentActivity;

import talneno.R;
import talneno.view.LB;

public class LBDemo extends FragmentActivity {	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lb_demo);
		LB bb = (LB) findViewById(R.id.lbBB);

		bb.setCallback(new LB.BannerCallback() {

			@Override
			public void onPageSelected(int position) {
				
			}

			@Override
			public void onLoopFinished() {
				
			}

			@Override
			public ArrayList<View> getPages() {//将滚动过程中滚动到的每个页面添加
				ArrayList<View> pages = new ArrayList<View>();
				// Inflating with a null parent drops lay1's root layout parameters.
				pages.add(LayoutInflater.from(LBDemo.this).inflate(R.layout.lay1,null));
				return pages;
			}
		});
	}	
	
}
