package com.example.streamingapp.shell

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.domain.model.CatalogFilter
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.presentation.discovery.DiscoveryViewModel
import com.example.streamingapp.presentation.home.HomeSectionsState
import com.example.streamingapp.presentation.home.HomeViewModel
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.shell.ShellHarness.labels
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From one MainActivity start against the stub: the onboarding title step searches the whole
 * catalogue, the mood sheet's genre filter narrows the mood's titles (through the discovery view
 * model the root builds), and Home's rails follow a new server generation and a switch of account.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RecommendationJobsTest {
    @Test
    fun discoverySearchesTheCatalogueAndFiltersMoodsByGenreAndHomeFollowsGenerationsAndAccounts() {
        val sara = ShellHarness.newUser("Sara")
        ShellHarness.signIn(sara)
        val activity = ShellHarness.start().get()
        val home = ViewModelProvider(activity)[HomeViewModel::class.java]
        fun rails() = (home.state.value as? HomeSectionsState.Success)?.takeIf { !it.isRefreshing }
            ?.sections?.associate { section -> section.id to section.items.map { it.movie.id } }
        assertTrue(ShellHarness.waitFor { rails()?.get("for_you")?.firstOrNull() == "t-9" })

        // The onboarding title step finds a catalogue title that is not among its candidates.
        assertTrue(ShellHarness.waitFor { ShellHarness.windowNodes().any { "اکتشاف" in it.labels() } })
        ShellHarness.tap(activity, "اکتشاف")
        assertTrue(ShellHarness.waitFor { ShellHarness.windowNodes().any { "مرحله بعدی" in it.labels() } })
        listOf("درام", "کمدی", "جنایی", "مرحله بعدی").forEach(ShellHarness::tapInDialog)
        ShellHarness.windowNodes().last { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Salt"))
        assertTrue(ShellHarness.waitFor { ShellHarness.windowNodes().any { "نمک و سنگ" in it.labels() } })
        ShellHarness.tap(activity, "خانه")

        // A mood with a genre filter keeps only that genre's titles, in the mood's order.
        val discovery = ViewModelProvider(activity)["discovery:authenticated:${sara.id}", DiscoveryViewModel::class.java]
        fun moodTitles(filter: CatalogFilter): List<String> {
            val applied = discovery.state.value.moodAppliedRevision
            discovery.setMoodFilter(filter)
            discovery.applyMood()
            assertTrue(ShellHarness.waitFor { discovery.state.value.moodAppliedRevision > applied })
            return discovery.state.value.moodResults.map { it.content.publicContentUid }
        }
        discovery.toggleMood("mood.uplifting")
        val all = moodTitles(CatalogFilter())
        val family = ShellHarness.stub.store.catalog.titles.filter { "g-family" in it.genres }.map { it.id }
        assertTrue(all.any { it !in family })
        assertEquals(all.filter { it in family }, moodTitles(CatalogFilter(genreIds = setOf("g-family"))))

        // Sara finishes a title on another device: the stub publishes a new generation, and within
        // the minute Home reloads her rails with no resume.
        ShellHarness.settle(3_000)
        assertTrue(ShellHarness.waitFor { rails()?.let { "rewatch" !in it } == true })
        val app = RuntimeEnvironment.getApplication()
        val auth = AuthStore(app)
        runBlocking {
            DurableUserEventRepository(app, NetworkModule.createBehaviorEventApi(tokenProvider = auth::getToken))
                .track(UserEvent(type = UserEventType.MOVIE_COMPLETED, movieId = "t-7"))
        }
        assertTrue(ShellHarness.waitFor(80_000) { rails()?.get("rewatch") == listOf("t-7") })
        assertEquals("t-5", rails()!!["for_you"]!!.first())

        // Signing out and in as Dara in the same run reloads Home for Dara.
        ViewModelProvider(activity)[MainViewModel::class.java].logout()
        assertTrue(ShellHarness.waitFor { auth.getToken() == null })
        val dara = ShellHarness.newUser("Dara")
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(activity, "ورود به حساب") })
        ShellHarness.type(activity, "ایمیل یا شماره موبایل", dara.email!!)
        ShellHarness.type(activity, "رمز عبور", "secret-pass")
        ShellHarness.tap(activity, "ورود")
        assertTrue("${rails()}", ShellHarness.waitFor { rails()?.let { it["for_you"]?.firstOrNull() == "t-9" && it["rewatch"].isNullOrEmpty() } == true })
    }
}
