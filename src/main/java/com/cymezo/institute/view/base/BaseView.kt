package com.cymezo.institute.view.base

/**
 * The view side of a presenter pair. T is the presenter type it receives.
 */
interface BaseView<T> {

    fun setPresenter(presenter: T)

}
