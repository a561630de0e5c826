package com.example.streamingapp.presentation.editorial

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.streamingapp.presentation.screens.BlogScreen
import com.example.streamingapp.shell.ShellHarness
import com.example.streamingapp.shell.ShellTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** The blog tab through the app's own editorial repository and API setting, against the stub backend. */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class BlogJobTest {
    private fun root(view: View): ViewRootForTest? =
        view as? ViewRootForTest ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }

    private fun nodes(activity: ComponentActivity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        walk(root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    private fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    @Test
    fun theBlogListsTheEditorialArticlesAndOpensTheTitleOfOne() {
        ShellHarness.signIn(ShellHarness.newUser())
        val opened = mutableListOf<String>()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { BlogScreen(onDetails = { opened += it }) }

        val catalog = ShellHarness.stub.store.catalog
        val insight = catalog.sorted(catalog.titles, "popular").first { it.featured }
        val heading = "نگاهی به ${insight.persianTitle ?: insight.title}"
        assertTrue(ShellHarness.waitFor { nodes(activity).any { heading in texts(it) } })

        var node: SemanticsNode? = nodes(activity).first { heading in texts(it) }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShellHarness.settle(200)
        assertEquals(listOf(insight.id), opened)
    }
}
