package com.cymezo.institute

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** WeChat on the test device: answers the app as WeChat does, through the SDK's message channel (the answer's toBundle in the extras). */
object WeChat {
    fun answer(resp: BaseResp, entry: Class<out Activity>) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val extras = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; targetClassName = entry.name; bundle = extras })
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == entry.name }
        Robolectric.buildActivity(entry, intent).setup()
    }
}
