package com.example.streamingapp.shell

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the stub backend, then MainActivity pointed at it; once the first
 * screen has settled, what it shows goes to target/start/screen.txt and target/start/screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val activity = ShellHarness.start().get()
        ShellHarness.settle(4_000)
        val text = ShellHarness.screenText(activity)
        val out = File("target/start")
        out.mkdirs()
        File(out, "screen.txt").writeText(text.joinToString("\n") + "\n")
        ShellHarness.screenshot(activity, File(out, "screen.png"))
        println("Stub backend: ${ShellHarness.stub.baseUrl}")
        println("Screen text (target/start/screen.txt):\n" + text.joinToString("\n"))
        println("Screenshot: target/start/screen.png")
    }
}
