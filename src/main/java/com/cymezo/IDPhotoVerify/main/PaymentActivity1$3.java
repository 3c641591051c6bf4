/*
 * Turns a file name into a saved local path: the download call runs synchronously on the calling
 * thread, so apply must not run on the Android main thread, and FileSaver writes the body under a
 * .jpg name.
 */
package com.cymezo.IDPhotoVerify.main;

import com.cymezo.IDPhotoVerify.api.PaymentApi;
import com.cymezo.IDPhotoVerify.util.file.FileSaver;
import com.cymezo.IDPhotoVerify.util.log.AppLogger;

import io.reactivex.functions.Function;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

class PaymentActivity1$3 implements Function<String, String> {
	final PaymentActivity1 this$0;
	final PaymentApi val$paymentApi;

	PaymentActivity1$3(PaymentActivity1 activity, PaymentApi paymentApi) {
		this.this$0 = activity;
		this.val$paymentApi = paymentApi;
	}

	@Override
	public String apply(String fileName) throws Exception {
		AppLogger.debug("url: " + fileName);
		Call<ResponseBody> file = this.val$paymentApi.downloadFile(fileName);
		Response loginResponse = file.execute();
		// Keeps only the text before the first dot, so "a.png" is saved as "a.jpg".
		String filepath = FileSaver.saveToFile((ResponseBody)loginResponse.body(), fileName.split("\\.")[0] + ".jpg", this.this$0);
		return filepath;
	}
}
