/*
 * AppCompatActivity base that asks OpenInstall for wake-up data whenever the screen starts.
 * onCreate builds the adapter and keeps the launch Intent, onNewIntent swaps in the newer Intent,
 * and onStart passes both to OpenInstall.getWakeUp, whose callback forwards the AppData to the
 * subclass's a. Intents passed to the three-argument startActivityForResult are flagged with
 * openinstall_intent, and onStop strips that extra from this screen's own Intent.
 */
package com.fm.openinstall.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public abstract class OpenInstallAppCompatActivity extends AppCompatActivity {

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
		// Because this runs on every start, the request repeats whenever the screen becomes
		// visible again.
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
