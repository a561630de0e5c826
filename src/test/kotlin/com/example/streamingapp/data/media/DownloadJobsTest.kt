package com.example.streamingapp.data.media

import android.app.AlarmManager
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import androidx.media3.exoplayer.offline.Download
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.repository.NetworkMovieRepository
import com.example.streamingapp.presentation.details.DetailsStub
import java.io.File
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.presentation.navigation.queueSeasonEpisodeDownloads
import com.example.streamingapp.presentation.screens.StreamingUiState

/**
 * The downloads job through the app's own MovieBoxStreamDownloads, DownloadSchedule and
 * DownloadScheduleReceiver, with MovieBoxDownloadService running the intents they send, on the
 * shared stub: the folder the user picks, queueing a file, an HLS title and an episode, pause,
 * resume, delete, the parallel limit and the daily window. The list checked is the flow the
 * Downloads screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadJobsTest {
    private val stub = DetailsStub()
    private val context: Application get() = RuntimeEnvironment.getApplication()
    private val authStore by lazy { AuthStore(context).also { it.setSession(stub.token, stub.user.id) } }
    private val movies by lazy { NetworkMovieRepository(authStore, context) }
    private lateinit var service: ServiceController<MovieBoxDownloadService>
    private var startId = 0

    @Before fun setUp() {
        FakeAndroidKeyStore.install()
        authStore
        stub.backend.store.markPaidForTests(stub.user.id)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        Robolectric.setupContentProvider(StorageDocuments::class.java, StorageDocuments.AUTHORITY)
        service = Robolectric.buildService(MovieBoxDownloadService::class.java).create()
    }

    @After fun stop() {
        service.destroy()
        stub.shutdown()
    }

    /** Runs every intent the app sent to the download service, then the main looper. */
    private fun runService() {
        val app = shadowOf(context)
        while (true) {
            val intent = app.nextStartedService ?: break
            if (intent.component?.className == MovieBoxDownloadService::class.java.name) {
                service.withIntent(intent).startCommand(0, ++startId)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun awaitDownloads(done: (List<StreamDownloadItem>) -> Boolean): List<StreamDownloadItem> {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            runService()
            val value = MovieBoxStreamDownloads.downloads.value
            if (done(value)) return value
            check(System.currentTimeMillis() < deadline) { "downloads not reached: $value" }
            Thread.sleep(20)
        }
    }

    /** As the title page's download button does (DownloadMovieIfAllowed): details, quality, storage check, enqueue. */
    private fun download(id: String) {
        val details = runBlocking { movies.getTitleDetails(id) }
        val movie = details.movie
        val quality = details.qualities.single()
        val mode = catalogDownloadMode(quality)
        assertTrue(mode != CatalogDownloadMode.UNAVAILABLE)
        assertTrue(DownloadStorageGate.check(context, quality.sizeBytes, movie.id, id))
        MovieBoxStreamDownloads.enqueue(
            context, authStore.identityKey(), id, movie.id, movie.title, quality.quality, quality.downloadUrl,
            isHls = mode == CatalogDownloadMode.OFFLINE_HLS, startPositionMs = 0L, posterUrl = movie.posterUrl,
            seasonNumber = movie.seasonNumber, episodeNumber = movie.episodeNumber, durationSeconds = movie.durationSeconds,
            explicitRequest = true, container = quality.downloadContainer.orEmpty(), expectedBytes = quality.sizeBytes,
            subtitles = quality.downloadSubtitles,
        )
    }

    /** The folder the user picks for downloads. */
    private fun pickFolder() {
        val tree = DocumentsContract.buildTreeDocumentUri(StorageDocuments.AUTHORITY, "primary:Movies")
        context.contentResolver.takePersistableUriPermission(
            tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        // DownloadDirectoryStore.select also writes and closes a probe file there; Robolectric's
        // ParcelFileDescriptor.close needs the JVM to open java.io (--add-opens, not in the
        // build's test argLine), so the test stores the pick as select's last step does.
        context.getSharedPreferences("download_directory_v1", Context.MODE_PRIVATE).edit()
            .putString("selected_${streamAccountScope(authStore.identityKey())}", tree.toString()).commit()
    }

    /**
     * A season from the series page (queueSeasonEpisodeDownloads, as the rich details page's season
     * button runs it for a signed-in user whose access policy allows downloads): each episode's
     * details, its preferred quality, the download. All downloads share one id (README), so the
     * season's last episode holds the one entry.
     */
    @Test
    fun aSeasonIsQueuedEpisodeByEpisode() {
        pickFolder()
        val season = runBlocking { movies.getMovieDetails("t-9") }!!.seasons.first()
        assertTrue(season.episodes.size > 1)
        runBlocking {
            queueSeasonEpisodeDownloads(
                season, authStore.identityKey(), authStore, movies, "t-9", "House of Seven Doors", context, NavHostController(context),
                mutableStateOf(StreamingUiState(isLoggedIn = true)), mutableStateOf<UpdateManifest?>(null), mutableStateOf(false),
                mutableStateOf(AndroidNetworkAccessPolicy()), mutableStateOf(ChatAccessPolicy(canStream = true, canDownload = true)),
                StreamDownloadPreferenceStore(context) { authStore.identityKey() },
            )
        }
        assertEquals("${season.episodes.size} قسمت به دانلودها اضافه شد", ShadowToast.getTextOfLatestToast())
        val last = season.episodes.maxBy { it.episodeNumber }
        val queued = awaitDownloads { list -> list.singleOrNull()?.metadata?.contentId == last.id }.single()
        assertEquals("t-9", queued.metadata.titleId)
        assertEquals("House of Seven Doors", queued.metadata.title)
        assertEquals(last.episodeNumber, queued.metadata.episodeNumber)
        assertTrue(MovieBoxStreamDownloads.remove(context, queued.id))
        awaitDownloads { it.isEmpty() }
    }

    private fun minuteOfDay(offset: Int) = ZonedDateTime.now().let { (it.hour * 60 + it.minute + offset + 1440) % 1440 }

    @Test
    fun aPickedFolderQueuesPausesResumesAndDeletesDownloadsWithinTheDailyWindowAndParallelLimit() {
        // No folder yet: the storage check refuses and names the problem.
        assertFalse(DownloadStorageGate.check(context))
        assertEquals(DownloadStorageProblem.DIRECTORY_REQUIRED, DownloadDirectoryStore(context).problem())
        pickFolder()
        assertEquals(null, DownloadDirectoryStore(context).problem())

        // A daily window that starts in an hour, three at a time: two exact alarms, downloads wait.
        DownloadSchedule.save(context, DownloadControls(parallel = true, scheduleEnabled = true, startMinute = minuteOfDay(60), endMinute = minuteOfDay(120)))
        assertFalse(DownloadSchedule.allowsNow(context))
        assertEquals(2, shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
        awaitDownloads { MovieBoxStreamDownloads.downloadManager(context).maxParallelDownloads == 3 }

        download("t-1")
        val file = awaitDownloads { list -> list.any { it.metadata.titleId == "t-1" && it.state == Download.STATE_STOPPED } }.single()
        assertEquals("progressive", file.metadata.deliveryType)
        assertEquals(10002, file.stopReason)

        MovieBoxStreamDownloads.pause(context, file.id)
        assertEquals(10001, awaitDownloads { it.singleOrNull()?.stopReason == 10001 }.single().stopReason)
        // Resuming follows the window: still closed, so it waits for the window again.
        MovieBoxStreamDownloads.complete(context, file.id)
        awaitDownloads { it.singleOrNull()?.stopReason == 10002 }

        // An episode. Every download gets the same id (its hex digits come from a hidden format
        // string), so the episode takes the one entry's place (README).
        val episode = runBlocking { movies.getMovieDetails("t-9") }!!.seasons.first().episodes.first()
        download(episode.id)
        val queued = awaitDownloads { list -> list.singleOrNull()?.metadata?.contentId == episode.id }.single()
        assertEquals(1, queued.metadata.seasonNumber)
        assertEquals(1, queued.metadata.episodeNumber)

        // The window opens: the alarm's broadcast lifts the schedule pause.
        DownloadSchedule.save(context, DownloadControls(parallel = false, scheduleEnabled = true, startMinute = minuteOfDay(-60), endMinute = minuteOfDay(60)))
        awaitDownloads { MovieBoxStreamDownloads.downloadManager(context).maxParallelDownloads == 1 }
        DownloadScheduleReceiver().onReceive(context, Intent("com.example.streamingapp.DOWNLOAD_WINDOW"))
        awaitDownloads { it.singleOrNull()?.stopReason == Download.STOP_REASON_NONE }

        assertTrue(MovieBoxStreamDownloads.remove(context, queued.id))
        awaitDownloads { it.isEmpty() }
    }

    /**
     * The external-storage documents provider as far as the folder check uses it: a root with
     * free space, and documents created, opened and deleted in a temporary folder.
     */
    class StorageDocuments : ContentProvider() {
        private val folder by lazy { File(requireNotNull(context).cacheDir, "picked-folder").apply { mkdirs() } }

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(projection ?: arrayOf(DocumentsContract.Root.COLUMN_DOCUMENT_ID, DocumentsContract.Root.COLUMN_AVAILABLE_BYTES))
                .apply { addRow(arrayOf<Any>("primary:", 64L * 1024 * 1024 * 1024)) }

        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
            @Suppress("DEPRECATION")
            val target = extras?.getParcelable<Uri>(DocumentsContract.EXTRA_URI) ?: return null
            return when (method) {
                "android:createDocument" -> {
                    val name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME).orEmpty()
                    File(folder, name).createNewFile()
                    val id = DocumentsContract.getDocumentId(target) + "/" + name
                    Bundle().apply { putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(target, id)) }
                }
                "android:deleteDocument" -> {
                    File(folder, DocumentsContract.getDocumentId(target).substringAfterLast('/')).delete()
                    Bundle()
                }
                else -> null
            }
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(
                File(folder, DocumentsContract.getDocumentId(uri).substringAfterLast('/')),
                ParcelFileDescriptor.parseMode(mode),
            )

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

        companion object {
            const val AUTHORITY = "com.android.externalstorage.documents"
        }
    }
}
