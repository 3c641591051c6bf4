/*
 * FragmentActivity base that asks OpenInstall for wake-up data each time the screen starts.
 * onCreate creates the adapter and records the launch Intent, onNewIntent overwrites it with the
 * newest Intent, and onStart gives both to OpenInstall.getWakeUp, whose callback hands the AppData
 * to the subclass's a. The three-argument startActivityForResult marks outgoing Intents with
 * openinstall_intent, and onStop removes that extra from this screen's own Intent.
 */
package com.fm.openinstall.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public abstract class OpenInstallFragmentActivity extends FragmentActivity {

	Intent u;
	AppWakeUpAdapter v;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		v = new AppWakeUpAdapter() {
			@Override
			public void onWakeUp(AppData appData) {
				a(appData);
			}
		};
		u = getIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		u = null;
		v = null;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.u = intent;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Called on every start, so the request is repeated each time the screen comes back.
		OpenInstall.getWakeUp(u, v);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getIntent().removeExtra("openinstall_intent");
	}

	protected abstract void a(AppData apqData);
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent); 
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		intent.putExtra("openinstall_intent", true);
		super.startActivityForResult(intent, requestCode, options);
	}

}
