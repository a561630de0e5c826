package com.example.streamingapp.presentation.chat.discovery

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.streamingapp.data.chat.ChatModule
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.presentation.chat.ChatHubScreen
import com.example.streamingapp.presentation.chat.ChatsViewModel
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.shell.ShellHarness
import com.example.streamingapp.shell.ShellTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The Chats hub's people mode and the cinematic profile it opens, drawn as the Chats and
 * CinematicProfile routes draw them, with the app's view models against the stub the app is set to.
 */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PeopleModeJobTest {
    private val stub = PeopleStub(ShellHarness.stub)

    @Test
    fun thePeopleModeShowsAReviewAndOpensItsAuthorsCinematicPage() {
        val me = stub.user("Mina")
        val sara = stub.user("Sara", PUBLIC, DISCOVERABLE)
        stub.social.addReview(sara.id, stub.titles[0], "A quiet masterpiece")
        val token = stub.backend.store.newSession(me)
        var opened: String? = null
        // Loaded before the first frame: under Robolectric the first composition is what is read.
        val people = stub.viewModel(me).also { assertTrue(ShellHarness.waitFor { it.state.value.publicActivity.isNotEmpty() }) }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            CompositionLocalProvider(LocalChatAccessPolicy provides ChatAccessPolicy(canUseChat = true)) {
                ChatHubScreen(
                    viewModel = ChatsViewModel(ChatModule.createRepository(RuntimeEnvironment.getApplication()) { token }),
                    peopleDiscoveryViewModel = people,
                    onOpenChat = {},
                    onOpenFriendRequests = {},
                    onOpenUserSearch = {},
                    onOpenPrivacySettings = {},
                    onOpenPairedWatch = {},
                    onOpenCollection = {},
                    onOpenTitle = {},
                    onOpenReview = {},
                    onOpenUserProfile = { opened = it },
                )
            }
        }
        assertTrue(ShellHarness.waitFor { "A quiet masterpiece" in texts(activity) })
        tap(activity, "Sara")
        assertEquals(sara.id, opened)

        val profile = stub.viewModel(me).also {
            it.openSocialProfile(sara.id)
            assertTrue(ShellHarness.waitFor { it.state.value.selectedSocialProfile != null })
        }
        activity.setContent {
            CinematicProfileScreen(sara.id, profile, {}, {}, {}, {}, {}, {})
        }
        assertTrue(ShellHarness.waitFor { "Sara" in texts(activity) && "A quiet masterpiece" in texts(activity) })
    }

    private fun nodes(activity: ComponentActivity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach(::walk)
        }
        walk(findCompose(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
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
