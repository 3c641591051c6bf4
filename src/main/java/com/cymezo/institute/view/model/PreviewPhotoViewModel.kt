/*
 * Turns an uploaded original photo into finished photos and then print orders, in a with-clothes
 * and a without-clothes variant, through a chain of suspending network calls. Callers set
 * originKey, fairLevel and either specId or customParams first, because the requests force-unwrap
 * them. Each print getter first obtains a resized photo through
 * PollingManufactureViewModel.synchronizeManufacture, then sends that photo's first result key to
 * the serialNumber endpoint, then sends the returned serial number to the platform endpoint. Every
 * stage except printing keeps its first code-200 response in a private field, so later calls reuse
 * it. A failed stage posts a message to error and returns null.
 */
package com.cymezo.institute.view.model

import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.group.ui.uiModel.BaseViewModel
import com.cymezo.institute.http.HttpServiceProvider
import com.cymezo.institute.model.bean.apiV2.ManufactureBean
import com.cymezo.institute.model.bean.apiV2.ManufactureDoneBean
import com.cymezo.institute.model.bean.apiV2.ManufactureDoneRequestBean
import com.cymezo.institute.model.bean.apiV2.ManufactureRequestBean
import com.cymezo.institute.model.bean.apiV2.PlatformBean
import com.cymezo.institute.model.bean.apiV2.PlatformRequestBean
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.toRequestJson
import retrofit2.await
import java.net.SocketTimeoutException

class PreviewPhotoViewModel : BaseViewModel() {

    /**
     * Passed as the original key to every request and force-unwrapped there, so it must be set
     * before any getter runs.
     */
    var originKey: String? = null

    /**
     * The resize-without-clothes request always sends the literal "-1". Unless this field is
     * changed, the with-clothes requests send that same value.
     */
    var clothesId: String? = "-1"

    /**
     * Force-unwrapped by every manufacture request.
     */
    var fairLevel: ManufactureRequestBean.FairLevel? = null

    var backNumber: Int = 0

    /**
     * Resize requests send this only while customParams is null. getManufactureDoneBean
     * force-unwraps it when customParams is null, so spec mode needs it set.
     */
    var specId: Int? = null

    /**
     * Decides the mode: null selects the spec path with extra_photo_key, and non-null sends these
     * parameters instead of a spec id.
     */
    var customParams: CustomParamsSpec? = null

    var custom_text: String? = null

    /**
     * 带衣成片
     */
    var _manufactureClothes: ManufactureBean? = null

    /**
     * 不带衣成片
     */
    var _manufactureNoClothes: ManufactureBean? = null

    /**
     * The with-clothes version passes clothesId with need_resize = false. The without-clothes version
     * passes a null clothesId with need_resize = true.
     */
    suspend fun getManufactureClothes(manufactureModel: PollingManufactureViewModel): ManufactureBean? {
        // The request is skipped once _manufactureClothes holds a successful bean, so repeat calls
        // cost no network trip.
        return try {
            if (_manufactureClothes == null) {
                val bean = manufactureModel.synchronizeManufacture(
                    specId,
                    originKey!!,
                    clothesId,
                    need_resize = false,
                    fair_level = fairLevel!!,
                    custom_params = customParams
                )
                // A null bean or any code other than 200 leaves the cache empty, so the next call
                // asks the server again. The server's error text is preferred over the generic
                // message.
                when {
                    bean?.code == 200 -> {
                        _manufactureClothes = bean
                    }
                    else -> error.value = bean?.error ?: "未知错误，请稍后重试"
                }
            }
            // Returns the cached bean, or null if this attempt failed.
            _manufactureClothes
        } catch (e: SocketTimeoutException) {
            getManufactureResizeNoClothes(manufactureModel)
            null
        } catch (e: Exception) {
            error.value = "网络超时"
            null
        }
    }

    suspend fun getManufactureNoClothes(
        manufactureModel: PollingManufactureViewModel
    ): ManufactureBean? {
        return try {
            // Same caching as the with-clothes getter, but with a null clothes id, need_resize =
            // true and its own cache field.
            if (_manufactureNoClothes == null) {
                val bean = manufactureModel.synchronizeManufacture(
                    specId, originKey!!, null,
                    need_resize = true, fair_level = fairLevel!!, custom_params = customParams
                )
                when {
                    bean?.code == 200 -> {
                        _manufactureNoClothes = bean
                    }
                    else -> error.value = bean?.error ?: "未知错误，请稍后重试"
                }
            }
            _manufactureNoClothes
        } catch (e: SocketTimeoutException) {
            getManufactureResizeNoClothes(manufactureModel)
            null
        } catch (e: Exception) {
            error.value = "网络超时"
            null
        }
    }

    /**
     * 换底不带衣成片
     */
    private var _manufactureResizeNoClothes: ManufactureBean? = null

    /**
     * 换底带衣成片
     */
    private var _manufactureResizeClothes: ManufactureBean? = null

    /**
     * The first stage of the without-clothes print chain. Example: with customParams null and
     * specId 5, the server gets spec id 5; with customParams set, it gets a null spec id plus
     * those parameters.
     */
    private suspend fun getManufactureResizeNoClothes(
        manufactureModel: PollingManufactureViewModel
    ): ManufactureBean? {
        return try {
            if (_manufactureResizeNoClothes == null) {
                // The clothes id is fixed at "-1" here regardless of clothesId.
                val bean = manufactureModel.synchronizeManufacture(
                    if (customParams == null) specId else null,
                    originKey!!,
                    "-1",
                    need_resize = true,
                    fair_level = fairLevel!!,
                    custom_params = customParams
                )
                when {
                    bean?.code == 200 -> {
                        _manufactureResizeNoClothes = bean
                    }
                    else -> error.value = bean?.error ?: "未知错误，请稍后重试"
                }
            }
            _manufactureResizeNoClothes
        } catch (e: Exception) {
            ToastUtil.logger.error(tag, e)
            if (e is SocketTimeoutException) {
                getManufactureResizeNoClothes(manufactureModel)
                null
            } else {
                error.value = "网络超时"
                null
            }
        }
    }

    /**
     * The first stage of the with-clothes print chain. It mirrors the without-clothes resize but
     * passes clothesId.
     */
    private suspend fun getManufactureResizeClothes(
        manufactureModel: PollingManufactureViewModel
    ): ManufactureBean? {
        return try {
            if (_manufactureResizeClothes == null) {
                val bean = manufactureModel.synchronizeManufacture(
                    if (customParams == null) specId else null,
                    originKey!!,
                    clothesId,
                    need_resize = true,
                    fair_level = fairLevel!!,
                    custom_params = customParams
                )
                when {
                    bean?.code == 200 -> {
                        _manufactureResizeClothes = bean
                    }
                    else -> error.value = bean?.error ?: "未知错误，请稍后重试"
                }
            }
            _manufactureResizeClothes
        } catch (e: Exception) {
            ToastUtil.logger.error(tag, e)
            if (e is SocketTimeoutException) {
                getManufactureResizeClothes(manufactureModel)
                null
            } else {
                error.value = "网络超时"
                null
            }
        }
    }

    /**
     * 验真带衣成片
     */
    private var _manufactureDoneClothes: ManufactureDoneBean? = null

    /**
     * 验真不带衣成片
     */
    private var _manufactureDoneNoClothes: ManufactureDoneBean? = null

    /**
     * The second stage: it needs a cached resize bean and turns that bean's first result key into
     * a serial number.
     */
    suspend fun getManufactureDoneClothes(
        model: PollingManufactureViewModel
    ): ManufactureDoneBean? {
        // 先取换底成片，取不到则直接返回
        getManufactureResizeClothes(model) ?: return null
        return try {
            if (_manufactureDoneClothes == null) {
                val bean = getManufactureDoneBean(
                    originKey!!,
                    _manufactureResizeClothes!!.result!!.first().key!!,
                    specId,
                    customParams
                )
                // The bean is cached only on code 200. On a retry the resize stage is already
                // cached, so only this request repeats.
                when {
                    bean?.code == 200 -> {
                        _manufactureDoneClothes = bean
                    }
                    else -> error.value = bean?.error ?: "未知错误，请稍后重试"
                }
            }
            _manufactureDoneClothes
        } catch (e: Exception) {
            ToastUtil.logger.error(tag, e)
            if (e is SocketTimeoutException) {
                getManufactureDoneClothes(model)
                null
            } else {
                error.value = "网络超时"
                null
            }
        }
    }

    /**
     * The without-clothes counterpart of getManufactureDoneClothes, reading
     * _manufactureResizeNoClothes.
     */
    suspend fun getManufactureDoneNoClothes(
        model: PollingManufactureViewModel
    ): ManufactureDoneBean? {
        // 先取换底成片，取不到则直接返回
        getManufactureResizeNoClothes(model) ?: return null
        return try {
            if (_manufactureDoneNoClothes == null) {
                val bean = getManufactureDoneBean(
                    originKey!!,
                    _manufactureResizeNoClothes!!.result!!.first().key!!,
                    specId,
                    customParams
                )
                when {
                    bean?.code == 200 -> {
                        _manufactureDoneNoClothes = bean
                    }
                    else -> error.value = bean?.error ?: "未知错误，请稍后重试"
                }
            }
            _manufactureDoneNoClothes
        } catch (e: Exception) {
            ToastUtil.logger.error(tag, e)
            if (e is SocketTimeoutException) {
                getManufactureDoneNoClothes(model)
                null
            } else {
                error.value = "网络超时"
                null
            }
        }
    }

    /**
     * Builds the serial-number request. Every exception, including a missing specId in spec mode,
     * is logged here and becomes null. The caller then reports that null as the generic
     * unknown-error message.
     */
    private suspend fun getManufactureDoneBean(
        originalKey: String,
        manufactureKey: String,
        specId: Int?,
        customParams: CustomParamsSpec?
    ): ManufactureDoneBean? {
        return try {
            HttpServiceProvider.apiService.serialNumber(
                ManufactureDoneRequestBean().apply {
                    original_key = originalKey
                    // spec_id is sent as is, even when customParams is set, unlike the resize
                    // requests.
                    spec_id = specId
                    img_key = manufactureKey
                    // Spec mode only: the extra photo pairs the spec id with the resized key.
                    // Example: specId 5 and key K give one entry (5, K).
                    if (customParams == null) {
                        extra_photo_key = listOf(
                            ManufactureDoneRequestBean.ExtraPhotoKeyBean(
                                specId!!,
                                manufactureKey
                            )
                        )
                    }
                    custom_params = customParams
                }.toRequestJson()
            ).await()
        } catch (e: Exception) {
            ToastUtil.logger.error(tag, e)
            null
        }
    }

    /**
     * 带衣冲印订单
     */
    private var _printClothes: PlatformBean? = null

    /**
     * 不带衣冲印订单
     */
    private var _printNoClothes: PlatformBean? = null

    /**
     * The last stage. Earlier stages come from their caches, but this request runs on every call.
     * Two calls therefore create two platform requests, and _printClothes keeps the latest
     * success.
     */
    suspend fun getPrintClothes(
        model: PollingManufactureViewModel,
        backNumber: Int
    ): PlatformBean? {
        getManufactureDoneClothes(model) ?: return null
        return try {
            val bean =
                getPlatform(_manufactureDoneClothes!!.result!!.serial_number!!, backNumber)
            when {
                bean?.code == 200 -> {
                    _printClothes = bean
                }
                else -> error.value = bean?.error ?: "冲印订单生成失败，请稍后重试"
            }
            _printClothes
        } catch (e: Exception) {
            ToastUtil.logger.error(tag, e)
            if (e is SocketTimeoutException) {
                getPrintClothes(model, backNumber)
                null
            } else {
                error.value = "网络超时"
                null
            }
        }
    }

    suspend fun getPrintNoClothes(
        model: PollingManufactureViewModel,
        backNumber: Int
    ): PlatformBean? {
        // Returns early without touching _printNoClothes when any earlier stage fails.
        getManufactureDoneNoClothes(model) ?: return null
        return try {
            val bean = getPlatform(
                _manufactureDoneNoClothes!!.result!!.serial_number!!,
                backNumber
            )
            when {
                bean?.code == 200 -> {
                    _printNoClothes = bean
                }
                else -> error.value = bean?.error ?: "冲印订单生成失败，请稍后重试"
            }
            _printNoClothes
        } catch (e: Exception) {
            ToastUtil.logger.error(tag, e)
            if (e is SocketTimeoutException) {
                getPrintNoClothes(model, backNumber)
                null
            } else {
                error.value = "网络超时"
                null
            }
        }
    }

    /**
     * Sends the serial number and backNumber with is_fair always true. Any exception is logged and
     * turned into null, which the print getters report as a failed order.
     */
    private suspend fun getPlatform(serialNumber: String, backNumber: Int): PlatformBean? {
        return try {
            HttpServiceProvider.apiService.platform(
                PlatformRequestBean().apply {
                    serial_number = serialNumber
                    back_number = backNumber
                    is_fair = true
                }.toRequestJson()
            ).await()
        } catch (e: Exception) {
            ToastUtil.logger.error(tag, e)
            null
        }
    }
}
