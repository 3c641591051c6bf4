/*
 * Shows the online customer-service chat: initEvent builds a consult source tied to a FAQ group,
 * asks the Unicorn SDK for a service fragment and places it into the layout's message container.
 */
package com.cymezo.institute.view.activity

import com.cymezo.institute.R
import com.cymezo.institute.view.base.BaseActivity
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn

class ServiceActivity : BaseActivity() {

    override fun getView(): Int = R.layout.activity_service

    override fun initUI() {}

    override fun initEvent() {

        val source = ConsultSource(null, "在线客服", null).apply {
            faqGroupId = 2888530
        }
        // The same title string is given to the fragment as to the consult source.
        val fragment = Unicorn.newServiceFragment("在线客服", source, null)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.message_fragment_container, fragment)

        try {
            transaction.commit()
        } catch (e: Exception) {
        }
    }

}
