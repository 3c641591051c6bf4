/*
 * Fetches three kinds of server data and publishes each result through its own LiveData for
 * observers to read. Each method hands a request block to the inherited launch, awaits a Retrofit
 * call and assigns the response to the matching field. The methods share no state beyond these
 * fields, and the code does not enforce any order between them.
 */
package com.cymezo.marry.ui.model

import androidx.lifecycle.MutableLiveData
import com.cymezo.group.ui.uiModel.BaseViewModel
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.model.bean.apiV2.PlatformBean
import com.cymezo.institute.model.bean.apiV2.PlatformRequestBean
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.toRequestJson
import com.cymezo.marry.net.bean.MarrySpec
import com.cymezo.marry.net.bean.RqCreateSerialNumber
import com.cymezo.marry.net.bean.SerialNumber
import kotlinx.coroutines.Job
import retrofit2.await

class MarryPreviewViewModel : BaseViewModel() {

	/**
	 * Created lazily on first access, unlike the other two fields.
	 */
	val printPlatform: MutableLiveData<PlatformBean> by lazy { MutableLiveData<PlatformBean>() }
	val serialNumber = MutableLiveData<SerialNumber>()
	val spec = MutableLiveData<MarrySpec>()

	/**
	 * Requests the print platform for the given serial number with back_number fixed at 0 and fair
	 * set; on failure it shows a toast that ends with the exception's message.
	 */
	fun getPlatform(serialNumber: String) = launch(block = {
		val bean =
			PlatformRequestBean()
		bean.serial_number = serialNumber
		bean.back_number = 0
		bean.set_fair(true)
		printPlatform.value = HttpServiceProvider.instance.apiV2()
			.platform(bean.toRequestJson())
			.await()
	}, error = {
		ToastUtil.instance.show("订单生成失败请稍后重试~~${it.message}")
	})




	/**
	 * Returns the launched Job so a caller can cancel or await the spec load.
	 */
	fun getSpec(): Job = launch(block = {
		spec.value = HttpServiceProvider
			.instance
			.marry()
			.marrySpec()
			.await()
	})


	/**
	 * Wraps taskId and key in one request body; the returned serial number replaces any earlier
	 * value.
	 */
	fun createSerialNumber(taskId: String, key: String) = launch(block = {
		serialNumber.value = HttpServiceProvider.instance
			.marry()
			.serialNumber(RqCreateSerialNumber(taskId, key).toRequestJson())
			.await()
	})


}
