/*
 * Checks the social tab's privacy route end to end, finding controls through Compose semantics:
 * the privacy action by its content description and the public-profile switch by its text. The
 * matched node may not itself carry the click action or toggle state, so each lookup climbs
 * through parents until it finds one. The saved visibility is then confirmed in the stub store,
 * through the app's people repository, and in the switch's state on screen.
 */
package com.example.streamingapp.shell

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import com.example.streamingapp.MainActivity
import com.example.streamingapp.presentation.chat.discovery.PeopleStub
import com.example.streamingapp.shell.ShellHarness.texts
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.social

/**
 * The chat privacy route from MainActivity against the stub: the Social tab's privacy action opens
 * the settings with their discovery-visibility part; a public profile saved there is stored by
 * profile/social and read back from it.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ChatPrivacyJobTest {
    @Test
    fun thePrivacyRouteShowsAndSavesTheDiscoveryVisibility() {
        val sara = ShellHarness.newUser("Sara")
        // Signing in before start makes the activity open signed in.
        ShellHarness.signIn(sara)
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { shows(activity, "اجتماعی") })
        ShellHarness.tap(activity, "اجتماعی")
        // The content description is a list, so this matches a node with one entry exactly equal
        // to the label.
        val isPrivacyAction = { node: SemanticsNode -> "حریم خصوصی" in node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        assertTrue(ShellHarness.waitFor { ShellHarness.nodes(activity).any(isPrivacyAction) })
        var icon: SemanticsNode? = ShellHarness.nodes(activity).first(isPrivacyAction)
        // Climbs to the nearest ancestor that has OnClick; the non-null assertion fails the test
        // if there is none.
        while (icon != null && SemanticsActions.OnClick !in icon.config) icon = icon.parent
        icon!!.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(ShellHarness.waitFor { shows(activity, "تنظیمات کشف افراد") && shows(activity, "پروفایل عمومی") })
        assertEquals(ToggleableState.Off, publicProfile(activity))

        // The first tap flips the switch and the second saves; the store check then waits for the
        // saved value.
        ShellHarness.tap(activity, "پروفایل عمومی")
        ShellHarness.tap(activity, "ذخیره حضور")
        assertTrue(ShellHarness.waitFor { ShellHarness.stub.store.social.settingsOf(sara.id)["profileVisibility"] == "PUBLIC" })
        // The app's people API reads back what was saved.
        assertEquals("PUBLIC", runBlocking { PeopleStub(ShellHarness.stub).repository(sara).getSocialProfile() }.profileVisibility)
        assertEquals(ToggleableState.On, publicProfile(activity))
    }

    /** The state of the public-profile switch row. */
    private fun publicProfile(activity: MainActivity): ToggleableState? {
        // Called only for its draw of the window, so the semantics reflect the latest frame; the
        // returned value is ignored.
        shows(activity, "")
        var row: SemanticsNode? = ShellHarness.nodes(activity).first { "پروفایل عمومی" in it.texts() }
        // Climbs until a node carries a toggle state, ending with null if it passes the root
        // without finding one.
        while (row != null && row.config.getOrNull(SemanticsProperties.ToggleableState) == null) row = row.parent
        return row?.config?.getOrNull(SemanticsProperties.ToggleableState)
    }
}
