package com.example.streamingapp.shell

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.example.streamingapp.MainActivity
import com.example.streamingapp.data.chat.ChatModule
import com.example.streamingapp.data.media.FakeAndroidKeyStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

internal fun shows(activity: MainActivity, text: String): Boolean {
    activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    return ShellHarness.shows(activity, text)
}

private fun nodes(activity: MainActivity): List<SemanticsNode> {
    val out = mutableListOf<SemanticsNode>()
    fun walk(node: SemanticsNode) {
        out += node
        node.children.forEach(::walk)
    }
    walk(ShellHarness.composeRoot(activity).semanticsOwner.unmergedRootSemanticsNode)
    return out
}

private fun tagged(activity: MainActivity, tag: String): SemanticsNode =
    nodes(activity).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

/**
 * Starts signed in as [user], with a set-up social identity (a username) as chats need, and opens
 * the chats tab from the bottom navigation, then the chats mode.
 */
internal fun openChats(user: stubs.backend.User): MainActivity {
    user.username = user.name.lowercase()
    ShellHarness.signIn(user)
    val activity = ShellHarness.start().get()
    assertTrue(ShellHarness.waitFor { shows(activity, "اجتماعی") })
    ShellHarness.tap(activity, "اجتماعی")
    assertTrue(ShellHarness.waitFor { shows(activity, "گفتگوها") })
    ShellHarness.tap(activity, "گفتگوها")
    return activity
}

/** Reza befriends [sara] and writes to her; returns the chat and Reza's repository. */
internal fun chatFromReza(sara: stubs.backend.User): Pair<String, com.example.streamingapp.domain.repository.ChatRepository> {
    val app = RuntimeEnvironment.getApplication()
    val store = ShellHarness.stub.store
    val reza = ShellHarness.newUser("Reza")
    val saraToken = store.newSession(sara)
    val rezaToken = store.newSession(reza)
    val rezaChats = ChatModule.createRepository(app) { rezaToken }
    val saraChats = ChatModule.createRepository(app) { saraToken }
    val chat = runBlocking {
        rezaChats.sendFriendRequest(sara.id)
        saraChats.acceptFriendRequest(saraChats.getIncomingFriendRequests().single().publicUid)
        rezaChats.getChats().single().publicUid.also { rezaChats.sendTextMessage(it, "فیلم امشب؟") }
    }
    return chat to rezaChats
}

/**
 * The chats tab from MainActivity against the stub, behind the app's access policy
 * (me/access-policy): a paid account sees its chat with the other member's last message and unread count, filters the list,
 * opens the chat, sends a reply, sees the other member's voice message arrive and opens the chat's info page.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChatScreensJobTest {
    @Test
    fun aPaidAccountSeesFiltersAndOpensItsChatsRepliesAndOpensTheInfoPage() {
        // The reply is kept sealed under a keystore key until the server confirms it.
        FakeAndroidKeyStore.install()
        val sara = ShellHarness.newUser("Sara")
        ShellHarness.stub.store.markPaidForTests(sara.id)
        val (chat, rezaChats) = chatFromReza(sara)
        val activity = openChats(sara)
        assertTrue(ShellHarness.waitFor { shows(activity, "فیلم امشب؟") })
        assertTrue(shows(activity, "Reza"))
        assertTrue(shows(activity, "۱"))
        // The filter tabs: a direct chat is not among the groups.
        ShellHarness.tap(activity, "گروه")
        assertTrue(ShellHarness.waitFor { !shows(activity, "Reza") })
        ShellHarness.tap(activity, "همه")
        assertTrue(ShellHarness.waitFor { shows(activity, "Reza") })

        ShellHarness.tap(activity, "Reza")
        assertTrue(ShellHarness.waitFor { nodes(activity).any { it.config.getOrNull(SemanticsProperties.TestTag) == "chat_message_input" } })
        tagged(activity, "chat_message_input").config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("ساعت نه"))
        ShellHarness.settle(300)
        tagged(activity, "chat_send_action").config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(ShellHarness.waitFor { runBlocking { rezaChats.getChatDetails(chat) }.messages.any { it.content == "ساعت نه" } })
        assertTrue(ShellHarness.waitFor { shows(activity, "ساعت نه") })
        // Reza's voice message reaches the open conversation (the realtime sync runs while it is
        // resumed) and is drawn as a voice bubble.
        val voices = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "voice_messages").apply { mkdirs() }
        java.io.File(voices, "reza.m4a").writeBytes(byteArrayOf(0, 0, 0, 24) + "ftypM4A ".toByteArray() + ByteArray(32))
        runBlocking { rezaChats.sendVoiceMessage(chat, "voice://reza.m4a", 1_500) }
        assertTrue(ShellHarness.waitFor {
            shows(activity, "ساعت نه") && nodes(activity).any { node -> node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it.startsWith("پیام صوتی") } }
        })
        // The header's info action opens the chat's info page.
        tagged(activity, "conversation_info_icon").config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(ShellHarness.waitFor { nodes(activity).any { it.config.getOrNull(SemanticsProperties.TestTag) == "chat_info_screen" } })
    }
}
