/*
 * Base Activity that asks OpenInstall for wake-up data whenever the screen starts. onCreate builds
 * the adapter and keeps the launch Intent, onNewIntent replaces that Intent, and onStart hands
 * both to OpenInstall.getWakeUp, whose callback passes the AppData to the subclass's a. Intents
 * passed to the three-argument startActivityForResult get an openinstall_intent flag, and onStop
 * removes that extra from this screen's own Intent.
 */
package com.fm.openinstall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public abstract class OpenInstallActivity extends Activity {

	Intent a;
	AppWakeUpAdapter b;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b = new AppWakeUpAdapter() {
			@Override
			public void onWakeUp(AppData appData) {
				a(appData);
			}
		};
		a = getIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		a = null;
		b = null;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.a = intent;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the request repeats each time the screen returns to the
		// foreground.
		OpenInstall.getWakeUp(a, b);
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
