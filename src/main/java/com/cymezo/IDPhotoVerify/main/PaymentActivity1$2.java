/*
 * Observes a stream of saved photo paths for the payment activity: the subscription is added to
 * the activity's compositeDisposable and the progress message changes, each path is broadcast to
 * the media scanner, an error shows a toast and closes the progress dialog, and completion calls
 * goToExtractPic.
 */
package com.cymezo.IDPhotoVerify.main;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.cymezo.IDPhotoVerify.util.log.AppLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class PaymentActivity1$2 implements Observer<String> {
	final PaymentActivity1 this$0;

	PaymentActivity1$2(PaymentActivity1 activity) {
		this.this$0 = activity;
	}

	@Override
	public void onSubscribe(Disposable disposable) {
			this.this$0.compositeDisposable.add(disposable);
			if(this.this$0.progressDialog != null) {
				this.this$0.progressDialog.setMessage("保存证件照中...");
		}

	}

	@Override
	public void onNext(String value) {
		this.scanFile(value);
	}

	public void scanFile(String fileAbsolutePath) {
		Uri uri = Uri.parse("file://" + fileAbsolutePath);
		AppLogger.debug("path: " + fileAbsolutePath + "\nuriPath: " + uri.toString());
		Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		intent.setData(uri);
		this.this$0.sendBroadcast(intent);
	}

	@Override
	public void onError(Throwable e) {
		Toast.makeText(this.this$0, "未获取有效信息", Toast.LENGTH_SHORT).show();
		this.this$0.dismissProgress();
	}

	@Override
	public void onComplete() {
		AppLogger.debug("onComplete");
		this.this$0.goToExtractPic();
	}
}
