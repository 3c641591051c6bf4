package com.cymezo.institute

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README "Start"): launches the manifest's launcher activity as the host does (MAIN/LAUNCHER),
 * lets the splash pass, prints the texts of the screen it reaches and saves a screenshot of it under target/.
 * Not a test of the suite (surefire runs *Test classes only); run by ./start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartProgram {

    @Test
    fun start() {
        Backend.server
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        var screen: Activity = Robolectric.buildActivity(launcher, launch).setup().get()
        println("started ${launcher.name}")
        Screens.settle(3500)
        while (org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null) {
            screen = Screens.follow(screen)
            println("-> ${screen.javaClass.name}")
            Screens.settle(3000)
        }
        println("texts on ${screen.javaClass.simpleName}:")
        Screens.texts(screen.window.decorView).forEach { println("  $it") }
        val png = File(System.getProperty("start.screenshot", "target/screenshots/start.png")).absoluteFile
        Screens.screenshot(screen, png)
        println("screenshot: $png")
    }
}
