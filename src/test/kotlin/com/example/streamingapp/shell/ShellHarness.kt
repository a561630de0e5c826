package com.example.streamingapp.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.streamingapp.MainActivity
import com.example.streamingapp.data.auth.AuthStore
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Handler
import java.util.logging.LogRecord
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.StubBackend
import stubs.backend.User

/**
 * MainActivity under Robolectric against the stub backend that ShellTestRunner started (tests
 * using this run with @RunWith(ShellTestRunner::class)).
 */
object ShellHarness {
    val stub: StubBackend get() = ShellTestRunner.stub

    fun newUser(name: String = "Sara", password: String = "secret-pass"): User {
        val id = stub.store.nextId()
        return User("u-$id", "${name.lowercase()}$id@example.com", "0912000${"%04d".format(id)}", password, name)
            .also { stub.store.users[it.id] = it }
    }

    /** The stub's log lines from now on that contain [text], as they come. */
    fun stubLogLines(text: String): List<String> = CopyOnWriteArrayList<String>().also { lines ->
        StubBackend.log.addHandler(object : Handler() {
            override fun publish(record: LogRecord) { if (text in record.message) lines += record.message }
            override fun flush() {}
            override fun close() {}
        })
    }

    /** Stores a session for [user] as a sign-in would, so the app starts signed in. */
    fun signIn(user: User) {
        AuthStore(RuntimeEnvironment.getApplication()).setSession(stub.store.newSession(user), user.id)
    }

    /**
     * Gives the active network the internet capability (Robolectric's default network has none), as
     * on a device that is online, with [transports] (Wi-Fi unless given): the app reads them when it
     * starts, and blockMedia reads them on each play.
     */
    fun online(vararg transports: Int = intArrayOf(NetworkCapabilities.TRANSPORT_WIFI)) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance().also { caps ->
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            transports.forEach { shadowOf(caps).addTransportType(it) }
        }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    fun start(intent: android.content.Intent? = null): ActivityController<MainActivity> {
        stub
        // Activities get a real activity context, as on a device (Activity.getDisplay works).
        System.setProperty("robolectric.createActivityContexts", "true")
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * Runs the main looper for [millis] of both app and wall time: the app's network calls and
     * coroutine delays run on real threads and clocks, and post their results to the looper.
     */
    fun settle(millis: Long = 2_000) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    /** Runs the looper until [condition] holds or [timeoutMs] passes. */
    fun waitFor(timeoutMs: Long = 30_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) settle(100)
        return condition()
    }

    fun composeRoot(activity: MainActivity): ViewRootForTest =
        findCompose(activity.window.decorView) ?: error("no Compose view")

    private fun findCompose(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findCompose(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Every text and content description on screen, in tree order; a closed pane (the category
     * drawer) has no size and is left out.
     */
    fun screenText(activity: MainActivity): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            if (node.config.getOrNull(SemanticsProperties.PaneTitle) != null && node.boundsInWindow.isEmpty) return
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) out += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += it }
            node.children.forEach(::walk)
        }
        walk(composeRoot(activity).semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    fun nodes(activity: MainActivity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach(::walk)
        }
        walk(composeRoot(activity).semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /**
     * The nodes of every window (a bottom sheet or a dialog is a window of its own), each window
     * drawn first: lazy list items are measured in a frame's layout pass.
     */
    @Suppress("UNCHECKED_CAST")
    fun windowNodes(): List<SemanticsNode> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<View>
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach(::walk)
        }
        views.toList().onEach { it.draw(canvas) }.mapNotNull(::findCompose).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** A node's texts and content descriptions. */
    fun SemanticsNode.labels(): List<String> = texts() + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** Taps the control that shows or is described as [label], in whichever window holds it. */
    fun tapInWindows(label: String) = tapFrom(windowNodes().firstOrNull { label in it.labels() }, label)

    /** Types [value] into the text field labelled [label]. */
    fun type(activity: MainActivity, label: String, value: String) {
        val field = nodes(activity).first { node ->
            node.config.getOrNull(SemanticsActions.SetText) != null &&
                (node.texts().contains(label) || node.children.any { label in it.texts() })
        }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle(200)
    }

    /** Taps the control that shows [text]. */
    fun tap(activity: MainActivity, text: String) {
        var node: SemanticsNode? = nodes(activity).first { text in it.texts() }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        checkNotNull(node) { "nothing to tap for $text" }.config[SemanticsActions.OnClick].action!!.invoke()
        settle(200)
    }

    /** Taps [label] in the topmost window that shows it (the onboarding dialog over the screen). */
    fun tapInDialog(label: String) = tapFrom(windowNodes().lastOrNull { label in it.labels() }, label)

    /** Taps [found] or the nearest ancestor that takes a click. */
    private fun tapFrom(found: SemanticsNode?, label: String) {
        var node = found
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        checkNotNull(node) { "nothing to tap for $label" }.config[SemanticsActions.OnClick].action!!.invoke()
        settle(300)
    }

    fun shows(activity: MainActivity, text: String): Boolean = screenText(activity).any { text in it }

    /** Draws the window into a PNG (needs Robolectric's native graphics). */
    fun screenshot(activity: MainActivity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
