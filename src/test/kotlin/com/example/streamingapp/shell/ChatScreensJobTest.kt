package com.example.streamingapp.shell

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.example.streamingapp.data.chat.ChatModule
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.presentation.chat.ChatConversationScreen
import com.example.streamingapp.presentation.chat.ChatConversationViewModel
import com.example.streamingapp.presentation.chat.ChatHubScreen
import com.example.streamingapp.presentation.chat.ChatsViewModel
import com.example.streamingapp.presentation.chat.FriendRequestsViewModel
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The chat screens as their routes draw them, with the app's view models against the stub: the hub
 * lists a chat with the other member's last message and unread count and opens it; the
 * conversation shows that message and sends a reply typed in its composer.
 */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChatScreensJobTest {
    @Test
    fun theHubListsTheChatsAndOpensOne() {
        val app = RuntimeEnvironment.getApplication()
        val store = ShellHarness.stub.store
        val sara = ShellHarness.newUser("Sara")
        val reza = ShellHarness.newUser("Reza")
        val saraToken = store.newSession(sara)
        val rezaToken = store.newSession(reza)
        val saraChats = ChatModule.createRepository(app) { saraToken }
        val rezaChats = ChatModule.createRepository(app) { rezaToken }
        val chat = runBlocking {
            rezaChats.sendFriendRequest(sara.id)
            saraChats.acceptFriendRequest(saraChats.getIncomingFriendRequests().single().publicUid)
            rezaChats.getChats().single().publicUid.also { rezaChats.sendTextMessage(it, "فیلم امشب؟") }
        }
        val people = RemotePeopleDiscoveryRepository(NetworkModule.createPeopleDiscoveryApi(tokenProvider = { saraToken }))
        var opened: String? = null
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            CompositionLocalProvider(LocalChatAccessPolicy provides ChatAccessPolicy(canUseChat = true)) {
                ChatHubScreen(
                    viewModel = ChatsViewModel(saraChats),
                    peopleDiscoveryViewModel = PeopleDiscoveryViewModel(people),
                    onOpenChat = { opened = it },
                    onOpenFriendRequests = {},
                    onOpenUserSearch = {},
                    onOpenPrivacySettings = {},
                    onOpenPairedWatch = {},
                    onOpenCollection = {},
                    onOpenTitle = {},
                    onOpenReview = {},
                    friendRequestsViewModel = FriendRequestsViewModel(saraChats, people),
                )
            }
        }
        assertTrue(ShellHarness.waitFor { texts(activity).contains("گفتگوها") })
        tap(activity, "گفتگوها")
        assertTrue(ShellHarness.waitFor { texts(activity).contains("فیلم امشب؟") })
        assertTrue(texts(activity).contains("Reza"))
        assertTrue(texts(activity).contains("۱"))
        tap(activity, "Reza")
        assertEquals(chat, opened)
    }

    @Test
    fun theConversationShowsTheMessagesAndSendsAReply() {
        val app = RuntimeEnvironment.getApplication()
        val store = ShellHarness.stub.store
        val sara = ShellHarness.newUser("Sara")
        val reza = ShellHarness.newUser("Reza")
        val saraToken = store.newSession(sara)
        val rezaToken = store.newSession(reza)
        val saraChats = ChatModule.createRepository(app) { saraToken }
        val rezaChats = ChatModule.createRepository(app) { rezaToken }
        val chat = runBlocking {
            rezaChats.sendFriendRequest(sara.id)
            saraChats.acceptFriendRequest(saraChats.getIncomingFriendRequests().single().publicUid)
            rezaChats.getChats().single().publicUid.also { rezaChats.sendTextMessage(it, "فیلم امشب؟") }
        }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { ChatConversationScreen(ChatConversationViewModel(chat, saraChats), onBack = {}) }
        assertTrue(ShellHarness.waitFor { texts(activity).contains("فیلم امشب؟") })

        val input = nodes(activity).first { it.config.getOrNull(SemanticsProperties.TestTag) == "chat_message_input" }
        input.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("ساعت نه"))
        ShellHarness.settle(300)
        val send = nodes(activity).first { it.config.getOrNull(SemanticsProperties.TestTag) == "chat_send_action" }
        send.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(ShellHarness.waitFor { runBlocking { rezaChats.getChatDetails(chat) }.messages.any { it.content == "ساعت نه" } })
        assertTrue(ShellHarness.waitFor { texts(activity).contains("ساعت نه") })
    }

    private fun nodes(activity: ComponentActivity): List<SemanticsNode> {
        val root = (activity.window.decorView.rootView as android.view.ViewGroup).let(::findCompose)!!
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach(::walk)
        }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    private fun findCompose(view: android.view.View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findCompose(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun texts(activity: ComponentActivity): List<String> =
        nodes(activity).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun tap(activity: ComponentActivity, text: String) {
        var node: SemanticsNode? = nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        checkNotNull(node) { "nothing to tap for $text" }.config[SemanticsActions.OnClick].action!!.invoke()
        ShellHarness.settle(300)
    }
}
