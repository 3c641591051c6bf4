package com.cymezo.institute.view.base

/**
 * The presenter side of a view/presenter pair: subscribe when the view starts, unSubscribe to
 * drop its pending work.
 */
interface BasePresenter {

    fun subscribe()

    fun unSubscribe()
}
