package com.cymezo.institute.model.bean.apiV2

/**
 * Runs doNext when the answer's code is 200, otherwise doError.
 */
inline fun <T : BaseCode> T.handling(doNext: () -> Unit, doError: () -> Unit) {
    if (code == 200) doNext() else doError()
}

/**
 * Runs doNext when the answer's code is 200, otherwise shows errorMessage with the server's error.
 */
inline fun <T : BaseCode> T.handling(doNext: () -> Unit, errorMessage: String) {
    if (code == 200) doNext() else showHandlingError("$errorMessage${error ?: ""}")
}

/**
 * The same check for a bean given as argument (doNext / doError by name).
 */
@JvmName("handlingBean")
inline fun <T : BaseCode> handling(bean: T, doNext: () -> Unit, doError: () -> Unit) {
    bean.handling(doNext, doError)
}

/**
 * Shows the failure text of a handled answer as a short toast.
 */
fun showHandlingError(message: String) {
    com.cymezo.institute.util.ToastUtil.showToast(message)
}
