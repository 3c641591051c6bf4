/*
 * Hosts four tabs, A to D, in a TabHost backed by a LocalActivityManager, with each tab's content
 * an Intent for this same class. onCreate wires the radio group, builds the tabs, then selects tab
 * 0. onResume reads an optional "index" extra and forwards the resume to the embedded activities.
 * Back presses are intercepted to show an exit-confirmation dialog built from the tc layout.
 */
package talneno.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import talneno.common.DialogUtils;
import talneno.R;

public class MyTabHost extends Activity implements RadioGroup.OnCheckedChangeListener{

	LocalActivityManager activityManager; 
	private TabHost tabHost;
	private TabHost.TabSpec tabSpec;
	private RadioGroup radioGroup ;
	private RadioButton radioButton0, radioButton1, radioButton2, radioButton3;
	AlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		radioGroup = (RadioGroup)findViewById(R.id.main_tab);
		radioGroup.setOnCheckedChangeListener(this);
		radioButton0 = (RadioButton)findViewById(R.id.radio_button0);
		radioButton1 = (RadioButton)findViewById(R.id.radio_button1);
		radioButton2 = (RadioButton)findViewById(R.id.radio_button2);
		radioButton3 = (RadioButton)findViewById(R.id.radio_button3);
		// This must run in onCreate, because onResume calls activityManager.dispatchResume, and
		// the manager is only created here.
		setupTabs(savedInstanceState);
		selectTab(0);
	}

		@Override
		protected void onResume() {
			super.onResume();		 
			String indexString = getIntent().getStringExtra("index");
			if (!TextUtils.isEmpty(indexString)) {
				// An empty or missing extra skips selection; a non-numeric value such as "a" makes
				// parseInt throw NumberFormatException.
				int index = Integer.parseInt(indexString);
				selectTab(index);
			}
			activityManager.dispatchResume();
		}	
		
		void setupTabs(Bundle savedInstanceState) {
			tabHost = (TabHost) findViewById(R.id.tabHost);
			// The true argument is single mode: only the current tab's embedded activity is kept
			// resumed.
			activityManager = new LocalActivityManager(this, true);
			// Passing the saved state lets the embedded activities restore. tabHost.setup(manager)
			// is required before adding tabs whose content is an Intent.
			activityManager.dispatchCreate(savedInstanceState); 
			tabHost.setup(activityManager);  
			
			tabSpec = tabHost.newTabSpec("A");
			tabSpec.setIndicator("A");
			tabSpec.setContent(new Intent(this, MyTabHost.class));
			
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("B");
			tabSpec.setIndicator("B");
			tabSpec.setContent(new Intent(this, MyTabHost.class));
			tabHost.addTab(tabSpec);
			
			tabSpec = tabHost.newTabSpec("C");
			tabSpec.setIndicator("C");
			tabSpec.setContent(new Intent(this, MyTabHost.class)); 
			tabHost.addTab(tabSpec);
			
			tabSpec = tabHost.newTabSpec("D");
			tabSpec.setIndicator("D");
			tabSpec.setContent(new Intent(this, MyTabHost.class));
			tabHost.addTab(tabSpec);
		}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	void selectTab(int index) {
		if (tabHost == null) {
			
		}
	}
	void setButtonIcon(RadioButton button, int res) {
		Drawable icon = getResources().getDrawable(res);
		// setCompoundDrawables uses these bounds as given, from (1,1) to 65×20 dp converted to
		// pixels, unlike the intrinsic-bounds variant.
		icon.setBounds(1,1,DialogUtils.dipToPx(65),DialogUtils.dipToPx(20));
		button.setCompoundDrawables(null, icon, null, null);
	}
	 
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The return value tells the framework whether this activity consumed the key event.
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// While a dialog stored in the field is showing, returning false leaves Back
			// unconsumed here.
			if (dialog != null && dialog.isShowing()) {
				flag = false;
			} else {
				// 返回键弹出退出确认对话框
				DialogUtils.showDialog(this, R.layout.tc, new DialogUtils.DialogCallback() {
					@Override
					public void onViewCreated(View v, final AlertDialog dialog) {
						Button quedingButton = (Button) v
								.findViewById(R.id.qd);
						Button quxiaoButton = (Button) v
								.findViewById(R.id.qx);
						quedingButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Confirming dismisses the dialog first and then finishes
										// this activity; cancelling only dismisses.
										dialog.dismiss(); 
										MyTabHost.this.finish();
									}
								});
						quxiaoButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
					}
				});
			}  
		}  
		else
			flag = super.dispatchKeyEvent(event);
		return flag;
	}	
	 
}
