package com.example.streamingapp.shell

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.DocumentsContract
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.media.DownloadJobsTest
import com.example.streamingapp.data.media.FakeAndroidKeyStore
import com.example.streamingapp.data.media.MovieBoxDownloadService
import com.example.streamingapp.data.media.MovieBoxStreamDownloads
import com.example.streamingapp.data.media.streamAccountScope
import com.example.streamingapp.data.repository.NetworkLearningRepository
import com.example.streamingapp.domain.model.LearningStatus
import com.example.streamingapp.domain.model.UserSavedLearningItem
import com.example.streamingapp.shell.ShellHarness.labels
import com.example.streamingapp.shell.ShellHarness.tapInWindows
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A paid member (marked by the test) as the root hands membership, identity and learning on: the
 * title page offers its sources and queues the title and an episode for Downloads; words saved
 * after the start are counted on Profile's learning card; the chat hub keeps chats from an
 * identity the stub reports as not set up, asks for one in the setup dialog and shows them once
 * it is saved on SocialProfile.
 */
@RunWith(ShellTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PaidMemberJobTest {
    private val service by lazy { Robolectric.buildService(MovieBoxDownloadService::class.java).create() }
    private var startId = 0

    /** Runs the download service's intents (Robolectric only records started services), then the looper. */
    private fun queued(contentId: String): Boolean {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            if (intent.component?.className == MovieBoxDownloadService::class.java.name) service.withIntent(intent).startCommand(0, ++startId)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return MovieBoxStreamDownloads.downloads.value.any { it.metadata.contentId == contentId }
    }

    /** Whether any window shows [label] (lazy items are laid out as windowNodes draws them). */
    private fun shows(label: String) = ShellHarness.windowNodes().any { node -> node.labels().any { label in it } }

    @Test
    fun aPaidMemberQueuesFromTheTitlePageSeesNewWordsAndNeedsASetUpIdentityForChats() {
        FakeAndroidKeyStore.install()
        val user = ShellHarness.newUser("Dara")
        ShellHarness.stub.store.markPaidForTests(user.id)
        ShellHarness.signIn(user)
        // The download folder the user picked (as DownloadJobsTest picks it).
        val context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(DownloadJobsTest.StorageDocuments::class.java, DownloadJobsTest.StorageDocuments.AUTHORITY)
        val tree = DocumentsContract.buildTreeDocumentUri(DownloadJobsTest.StorageDocuments.AUTHORITY, "primary:Movies")
        context.contentResolver.takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        context.getSharedPreferences("download_directory_v1", Context.MODE_PRIVATE).edit()
            .putString("selected_${streamAccountScope(AuthStore(context).identityKey())}", tree.toString()).commit()
        ShellHarness.online()
        val activity = ShellHarness.start().get()
        assertTrue(ShellHarness.waitFor { shows("The Quiet Orchard") })
        tapInWindows("The Quiet Orchard")
        assertTrue(ShellHarness.waitFor(20_000) { shows("دانلود 480p") })
        tapInWindows("دانلود 480p")
        assertTrue(ShellHarness.waitFor(10_000) { queued("t-1") })
        tapInWindows("بازگشت")
        tapInWindows("House of Seven Doors")
        assertTrue(ShellHarness.waitFor(20_000) { shows("Season 1") })
        tapInWindows("Season 1")
        tapInWindows("قسمت ۲")
        tapInWindows("بافر قسمت")
        assertTrue(ShellHarness.waitFor(10_000) { queued("t-9-s1e2") })
        // All downloads share one id (README), so the episode holds the one entry; its label joins
        // season and episode ("12").
        tapInWindows("بازگشت")
        tapInWindows("پروفایل")
        assertTrue(ShellHarness.waitFor { shows("مدیریت دانلودها") })
        tapInWindows("مدیریت دانلودها")
        assertTrue(ShellHarness.waitFor { shows("12 • 480p • در صف") })

        // Two words saved meanwhile, through the call the player's word sheet makes.
        val learning = NetworkLearningRepository(AuthStore(context))
        runBlocking {
            learning.getLearningSubtitles("t-1").flatMap { line ->
                line.learningItems.map { UserSavedLearningItem("", it, "t-1", "The Quiet Orchard", line.enText, line.startMs, line.endMs, LearningStatus.NEW) }
            }.take(2).forEach { learning.saveLearningItem(it) }
        }
        tapInWindows("بازگشت")
        assertTrue(ShellHarness.waitFor { shows("2 واژه") })

        // No username yet: the hub, under no shell header of its own, asks for one in the setup
        // dialog, which closes; asked again, it opens SocialProfile, whose save returns to the chats.
        tapInWindows("اجتماعی")
        assertTrue(ShellHarness.waitFor { shows("گفتگوها") && !shows("ابسولوت سینما") })
        tapInWindows("گفتگوها")
        assertTrue(ShellHarness.waitFor { shows("اول پروفایل اجتماعی خود را بسازید") })
        assertFalse(shows("گفتگویی وجود ندارد"))
        tapInWindows("بعداً")
        assertTrue(ShellHarness.waitFor { !shows("اول پروفایل اجتماعی خود را بسازید") })
        tapInWindows("گفتگوها")
        assertTrue(ShellHarness.waitFor { shows("اول پروفایل اجتماعی خود را بسازید") })
        tapInWindows("رفتن به پروفایل اجتماعی")
        assertTrue(ShellHarness.waitFor { shows("نام کاربری") })
        ShellHarness.type(activity, "نام کاربری", "dara_films")
        assertTrue(ShellHarness.waitFor { shows("ذخیره کنید و وارد بخش چت شوید") })
        tapInWindows("ذخیره")
        assertTrue(ShellHarness.waitFor { shows("گفتگویی وجود ندارد") })
        assertEquals("dara_films", user.username)
        service.destroy()
    }
}
