/*
 * Opens the list against the test server, prints each row's name, status and percentage, and saves
 * the window as a PNG to look at the real screen.
 */
package com.cyrarex.admclient

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): the launcher against the Download Master stand-in, set up on the
 * settings screen; prints what the list shows and writes a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTestBase() {

    @Test
    fun start() {
        launchAndWaitForList()
        println("${activity.title}: the router's downloads")
        rows().forEach { println("  ${it.text(R.id.download_item_name)} | ${it.text(R.id.download_item_status)} | ${it.text(R.id.download_item_percentage)}") }
        val view = activity.window.decorView
        // The bitmap has the window's width and is 900 pixels high, so anything below that is cut
        // off.
        val bitmap = Bitmap.createBitmap(view.width, 900, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Written under target, relative to the directory the tests run in.
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screenshot.png")
    }
}
