/*
 * Shows the offline downloads for one account, along with the card used for each download. The
 * screen refreshes a shared download registry every second and keeps only the items whose account
 * scope matches identityKey. It then splits them into an in-progress section and a completed
 * section. Delete, export and directory choice each store a pending value in screen state first; a
 * dialog or a system document picker then acts on it, and any failure goes into actionError, which
 * appears as a banner. Each card works out its progress, speed and remaining time from the item's
 * byte counts and the elapsed-realtime clock.
 */
package com.example.streamingapp.presentation.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.exoplayer.offline.Download
import com.example.streamingapp.data.media.DownloadDirectoryStore
import com.example.streamingapp.data.media.DownloadSchedule
import com.example.streamingapp.data.media.MovieBoxStreamDownloads
import com.example.streamingapp.data.media.StreamDownloadItem
import com.example.streamingapp.data.media.streamAccountScope
import com.example.streamingapp.data.media.streamDownloadEpisodeLabel
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.toPersianDigits
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Folder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Colours used across the screen: DownloadInk is the list background, DownloadPanel fills
 * surfaces, DownloadLine draws borders and progress tracks, DownloadMuted tints secondary text and
 * icons, and DownloadPurple marks progress and accented buttons.
 */
val DownloadInk = Color(0xFF070B14)
val DownloadPanel = Color(0xFF101523)
val DownloadLine = Color(0xFF282F46)
val DownloadMuted = Color(0xFF9EA5C6)
val DownloadPurple = Color(0xFF913AFF)

/**
 * Screen state that is remembered with identityKey as its key resets when the account changes: the
 * pending delete, the error text, the export target, the directory store and its label. The
 * repository, onItemClick, isOnline and onMessage values are only passed through to the sections.
 */
@Composable
fun DownloadsScreen(
    userEmail: String,
    movieRepository: MovieRepository,
    onOpenDownload: ((StreamDownloadItem) -> Unit)? = null,
    onBack: () -> Unit = {},
    canOpenDownloads: () -> Boolean = { true },
    onOpenTitle: (String) -> Unit = {}
) {
    val identityKey = userEmail
    val context = LocalContext.current
    // Because the key is identityKey, controls and schedule are applied once per account. The
    // refresh loop then runs every second until the effect is cancelled, which happens when the
    // composition leaves or identityKey changes.
    LaunchedEffect(identityKey) {
        MovieBoxStreamDownloads.applyDownloadControls(context)
        DownloadSchedule.reschedule(context)
        while (true) {
            MovieBoxStreamDownloads.refresh(context)
            delay(1_000)
        }
    }
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // list stops updating while the screen is not visible.
    val downloads by MovieBoxStreamDownloads.downloads.collectAsStateWithLifecycle()
    val accountScope = streamAccountScope(identityKey)
    // Recomputed on every recomposition, so switching accounts immediately hides items that belong
    // to another scope.
    val userDownloads = downloads.filter { it.metadata.accountScope == accountScope }
    val deleteState = remember(identityKey) { mutableStateOf<StreamDownloadItem?>(null) }
    var delete by deleteState
    val actionErrorState = remember(identityKey) { mutableStateOf<String?>(null) }
    var actionError by actionErrorState
    // Holds the item chosen for export while the create-document picker is open, because the
    // launcher callback receives only the destination Uri.
    val exportJobState = remember(identityKey) { mutableStateOf<StreamDownloadItem?>(null) }
    var exportJob by exportJobState
    val messageScope = rememberCoroutineScope()
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream")
    ) { destination ->
        val item = exportJob
        // Cleared before the checks so a cancelled picker, which returns a null destination, also
        // drops the pending item; export runs only when both an item and a destination are
        // present.
        exportJob = null
        if (destination != null && item != null) {
            messageScope.launch { exportDownload(context, item, destination, actionErrorState) }
        }
    }
    // The label is read once when the store is created for this account; after that it changes
    // only through chooseDirectory's callback.
    val directoryStore = remember(identityKey) { DownloadDirectoryStore(context) }
    var directoryLabel by remember(identityKey) {
        mutableStateOf(directoryStore.label())
    }
    val directoryLauncher = rememberLauncherForActivityResult(
        object : ActivityResultContracts.OpenDocumentTree() {
            // Adds EXTRA_LOCAL_ONLY to the standard tree-picker intent, asking the picker to offer
            // only on-device locations.
            override fun createIntent(context: Context, input: Uri?): Intent =
                super.createIntent(context, input).putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        }
    ) { selectedDirectory ->
        if (selectedDirectory != null) {
            messageScope.launch { chooseDirectory(directoryStore, selectedDirectory, { directoryLabel = it }, { actionError = it }) }
        }
    }
    // The three requesters are shared by the sync header, the settings row and the sections. They
    // are remembered without a key, so they survive account changes, and currentFocus stores the
    // index the sync header reports.
    val focusRequesters = remember { List(3) { BringIntoViewRequester() } }
    val currentFocus = remember { mutableIntStateOf(0) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(DownloadInk),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { DownloadsHeader(onBack = onBack) }
        item { DownloadsTabsItem(messageScope, focusRequesters, currentFocus) }
        item(key = "download-directory") { DownloadDirectoryRow(directoryLauncher, directoryStore, directoryLabel) }
        // The empty state is added only when the account has no downloads. The error banner is
        // added only while actionError is non-null, and it sits above both sections.
        if (userDownloads.isEmpty()) {
            item { DownloadsEmptyState() }
        }
        actionError?.let { error ->
            item { ActionErrorBanner(error) }
        }
        // Each pair is (completedSection, title), with false first, so in-progress items come
        // before completed ones and the settings row is inserted right before the completed
        // section. Only STATE_COMPLETED counts as completed; queued, stopped, failed, removing and
        // restarting items all land in the first section. The keys "downloads-false" and
        // "downloads-true" keep the two section items distinct.
        listOf(false to "در حال دانلود", true to "دانلودشده‌ها").forEach { (completedSection, title) ->
            if (completedSection) item(key = "download-settings") { with(DownloadsScreenItemContent(focusRequesters, identityKey, userDownloads, actionErrorState)) { Content() } }
            val sectionDownloads = userDownloads
                .filter { (it.state == Download.STATE_COMPLETED) == completedSection }
            item(key = "downloads-$completedSection") {
                DownloadSurface { DownloadGroupSection(focusRequesters, completedSection, identityKey, sectionDownloads, actionErrorState, title, movieRepository, onOpenTitle, canOpenDownloads, context, deleteState, onOpenDownload, exportJobState, exportLauncher)() }
            }
        }
        item { DownloadsFooter(context) }
        item { DownloadsDeviceNote() }
    }
    // The dialog is shown while delete holds an item. Confirming removes the item by id: a false
    // result stores the failure message, and success clears any earlier error. Confirm, cancel and
    // outside dismissal all reset delete, which closes the dialog.
    delete?.let { item ->
        AlertDialog(
            onDismissRequest = { delete = null },
            confirmButton = {
                TextButton(onClick = {
                    val removed = MovieBoxStreamDownloads.remove(context, item.id)
                    actionError = if (removed) null else "حذف فایل دانلود انجام نشد؛ دوباره تلاش کنید."
                    delete = null
                }) { Text("حذف") }
            },
            dismissButton = { TextButton(onClick = { delete = null }) { Text("انصراف") } },
            title = { Text("حذف فایل دانلود") },
            text = { Text("بخش‌های دانلودشدهٔ «${item.metadata.title}» از دستگاه حذف شوند؟") }
        )
    }
}

/**
 * Card for one download showing poster, title, details line, progress, amount, speed and actions.
 * Failed items count as stopped, so they get the resume button in the same way as paused ones.
 */
@Composable
internal fun DownloadPosterCard(
    download: StreamDownloadItem,
    movieRepository: MovieRepository? = null,
    onTitle: () -> Unit,
    onComplete: () -> Unit,
    onPause: () -> Unit,
    onDelete: () -> Unit,
    onPlay: (() -> Unit)? = null,
    onExport: (() -> Unit)? = null
) {
    val completed = download.state == Download.STATE_COMPLETED
    val stopped = download.state == Download.STATE_STOPPED || download.state == Download.STATE_FAILED
    val removing = download.state == Download.STATE_REMOVING
    // Completed items always show full progress. Otherwise percentDownloaded is scaled to 0..1,
    // for example 42.5 becomes 0.425 and 150 is clamped to 1. A negative percent gives null, which
    // marks the progress as unknown.
    val displayedProgress = if (completed) {
        1f
    } else {
        download.percentDownloaded.takeIf { it >= 0f }?.div(100f)?.coerceIn(0f, 1f)
    }
    var legacyTitle by remember(download.id) { mutableStateOf<Movie?>(null) }
    // Downloads saved without a poster fall back to the repository's title details.
    LaunchedEffect(download.id, movieRepository) {
        // The lookup is skipped when a poster already exists or no repository was given. Any
        // exception from getMovie is swallowed and leaves legacyTitle null, so the card still
        // renders from metadata alone.
        if (download.metadata.posterUrl.isNotBlank()) return@LaunchedEffect
        val repository = movieRepository ?: return@LaunchedEffect
        legacyTitle = runCatching { repository.getMovie(download.metadata.contentId) }.getOrNull()
    }
    // Keyed on download.id so that a card reused for a different item measures speed from that
    // item's own starting byte count.
    val speed = remember(download.id) { mutableLongStateOf(0L) }
    val previousSample = remember(download.id) {
        mutableStateOf(download.bytesDownloaded to SystemClock.elapsedRealtime())
    }
    // Runs whenever the byte count or state changes. Speed equals the byte delta times 1000
    // divided by the milliseconds since the previous sample; for example, 3,145,728 new bytes
    // after 1,500 ms gives 2,097,152 B/s. A negative delta is clamped to zero, and any state other
    // than downloading, or no elapsed time, gives 0. The sample is replaced every run so that the
    // next delta is measured from now.
    LaunchedEffect(download.bytesDownloaded, download.state) {
        val now = SystemClock.elapsedRealtime()
        speed.longValue = if (download.state == Download.STATE_DOWNLOADING && now > previousSample.value.second) {
            val bytesPerSecond = (download.bytesDownloaded - previousSample.value.first).coerceAtLeast(0) * 1000 / (now - previousSample.value.second)
            bytesPerSecond
        } else 0L
        previousSample.value = download.bytesDownloaded to now
    }
    // Season and episode numbers stored in the metadata take precedence; only missing ones are
    // filled from the fetched title before the label is built.
    val label = streamDownloadEpisodeLabel(
        download.metadata.copy(
            seasonNumber = download.metadata.seasonNumber ?: legacyTitle?.seasonNumber,
            episodeNumber = download.metadata.episodeNumber ?: legacyTitle?.episodeNumber
        )
    )
    // Forces left-to-right layout regardless of the ambient direction, so the poster stays on the
    // left and the action buttons on the right.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            MovieBoxImage(
                title = download.metadata.title,
                remoteUrl = download.metadata.posterUrl.ifBlank { legacyTitle?.posterUrl.orEmpty() },
                modifier = Modifier
                    .width(54.dp)
                    .height(80.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .clickable(enabled = !removing, onClick = onTitle),
                stableKey = download.metadata.contentId
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    download.metadata.title,
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Joins the episode label, quality and status with a bullet, dropping blank parts
                // such as the label of a non-episode title. A download at 99.99% or above that is
                // still downloading shows the preparing-file status instead of the generic state
                // text.
                Text(
                    listOf(
                        label,
                        download.metadata.quality,
                        when {
                            // Stop reason used while a download waits for its scheduled start.
                            download.stopReason == 10002 -> "منتظر ساعت شروع"
                            download.state == Download.STATE_DOWNLOADING && download.percentDownloaded >= 99.99f -> "در حال آماده‌سازی فایل"
                            else -> downloadStateLabel(download.state)
                        }
                    ).filter { it.isNotBlank() }.joinToString(" • "),
                    color = DownloadMuted,
                    fontSize = 10.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Clip,
                )
                if (!completed) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The indeterminate bar appears only when progress is unknown and the item
                        // is active. Stopped, failed or removing items with unknown progress
                        // instead show a determinate bar at zero.
                        if (displayedProgress == null && !stopped && !removing) LinearProgressIndicator(
                            modifier = Modifier
                                .weight(1f)
                                .height(5.dp),
                            color = DownloadPurple,
                            trackColor = DownloadLine
                        ) else LinearProgressIndicator(
                            progress = { displayedProgress ?: 0f },
                            modifier = Modifier
                                .weight(1f)
                                .height(5.dp)
                                .clip(CircleShape),
                            color = DownloadPurple,
                            trackColor = DownloadLine
                        )
                        // toInt truncates, so a progress of 0.999 is shown as 99 rather than 100.
                        Text("${((displayedProgress ?: 0f) * 100).toInt().toPersianDigits()}٪", color = Color.White, fontSize = 10.sp)
                    }
                }
                Text(downloadAmountLabel(download.bytesDownloaded, download.contentLength), color = DownloadMuted, fontSize = 9.sp)
                // Speed in KB comes from integer division by 1024. Remaining minutes equal the
                // remaining bytes divided by speed, then by 60, plus one, so anything under a
                // minute shows 1; for example, 10,485,760 bytes at 2,097,152 B/s is 5 s, which
                // shows 1. The remaining time is omitted when contentLength is not greater than
                // bytesDownloaded.
                if (speed.longValue > 0) {
                    val speedKb = speed.longValue / 1024
                    val remainingMinutes = if (download.contentLength > download.bytesDownloaded) {
                        (download.contentLength - download.bytesDownloaded) / speed.longValue / 60 + 1
                    } else null
                    Text(
                        "${speedKb.toPersianDigits()} کیلوبایت/ثانیه" + remainingMinutes?.let { " • ${it.toPersianDigits()} دقیقه باقی‌مانده" }.orEmpty(),
                        color = DownloadMuted,
                        fontSize = 9.sp,
                    )
                }
                // The export action appears only for completed items and only when the caller
                // supplies an export callback.
                if (completed && onExport != null) {
                    TextButton(onClick = onExport, modifier = Modifier.height(30.dp), contentPadding = PaddingValues(0.dp)) {
                        Icon(Icons.Outlined.Download, contentDescription = null, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("خروجی فایل در پوشه انتخاب‌شده", fontSize = 10.sp)
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // For unfinished items that are not being removed, a stopped or failed item gets
                // the resume icon calling onComplete, and any other gets pause calling onPause.
                // The delete button is always shown but is disabled while the item is being
                // removed.
                if (!completed && !removing) DownloadRoundAction(
                    if (stopped) Icons.Outlined.Download else Icons.Outlined.Pause,
                    if (stopped) "ادامه" else "توقف",
                    if (stopped) onComplete else onPause
                )
                if (completed && onPlay != null) DownloadRoundAction(Icons.Outlined.PlayArrow, "پخش آفلاین", onPlay, true)
                DownloadRoundAction(Icons.Outlined.Close, "حذف دانلود ${download.metadata.title}", onDelete, enabled = !removing)
            }
        }
    }
}

/**
 * Full-width rounded panel with a thin border, used as a container around content.
 */
@Composable
internal fun DownloadSurface(content: @Composable () -> Unit) = Surface(
    modifier = Modifier.fillMaxWidth(),
    shape = RoundedCornerShape(22.dp),
    color = DownloadPanel,
    border = BorderStroke(1.dp, DownloadLine)
) { content() }

/**
 * The accent variant uses the accent colour at low alpha as the background, plus a lighter icon
 * tint. The default variant uses the line colour at half alpha. The label also serves as the
 * icon's content description.
 */
@Composable
private fun DownloadRoundAction(icon: ImageVector, label: String, onClick: () -> Unit, accent: Boolean = false, enabled: Boolean = true) {
    IconButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
            .background((if (accent) DownloadPurple else DownloadLine).copy(alpha = if (accent) 0.18f else 0.5f))
            .border(1.dp, if (accent) DownloadPurple else DownloadLine, CircleShape)
    ) { Icon(icon, label, modifier = Modifier.size(20.dp), tint = if (accent) Color(0xFFE4CCFF) else DownloadMuted) }
}

/**
 * Converts bytes to whole mebibytes by integer division after clamping negatives to zero, so
 * 157,286,400 bytes shows 150. A total of zero or less is treated as unknown, and the text
 * switches to the received-only form.
 */
private fun downloadAmountLabel(bytes: Long, total: Long): String {
    fun amount(value: Long): String = "${(value.coerceAtLeast(0L) / (1024L * 1024L)).toPersianDigits()} مگابایت"
    val downloaded = amount(bytes)
    return if (total > 0) "$downloaded از ${amount(total)}" else "$downloaded دریافت شده"
}

/**
 * Maps each media3 download state constant to its status text; any other value falls through to a
 * generic unknown label.
 */
private fun downloadStateLabel(state: Int): String = when (state) {
    Download.STATE_QUEUED -> "در صف"
    Download.STATE_DOWNLOADING -> "در حال دانلود"
    Download.STATE_COMPLETED -> "کامل‌شده"
    Download.STATE_STOPPED -> "متوقف"
    Download.STATE_FAILED -> "ناموفق؛ قابل ادامه"
    Download.STATE_REMOVING -> "در حال حذف"
    Download.STATE_RESTARTING -> "در حال شروع مجدد"
    else -> "نامشخص"
}

@Composable
private fun DownloadsHeader(onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "بازگشت", tint = Color.White) }
        Text("دانلودها", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

/** The folder that finished downloads are saved to, with a button to choose another one. */
@Composable
private fun DownloadDirectoryRow(
    launcher: ManagedActivityResultLauncher<Uri?, Uri?>,
    store: DownloadDirectoryStore,
    label: String,
) {
    DownloadSurface {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.Folder, null, tint = DownloadPurple)
            Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                Text("پوشهٔ ذخیره", color = Color.White, fontWeight = FontWeight.Bold)
                Text(label.ifBlank { "هنوز پوشه‌ای انتخاب نشده است" }, color = DownloadMuted, fontSize = 11.sp)
            }
            TextButton(onClick = { launcher.launch(store.selected()) }) { Text(if (label.isBlank()) "انتخاب" else "تغییر") }
        }
    }
}

@Composable
private fun DownloadsEmptyState() {
    Text("هنوز دانلودی ندارید.", color = DownloadMuted, modifier = Modifier.fillMaxWidth().padding(24.dp))
}

@Composable
private fun ActionErrorBanner(message: String) {
    Surface(shape = RoundedCornerShape(14.dp), color = Color(0xFF3A1420)) {
        Text(message, color = Color(0xFFFFB4C0), modifier = Modifier.fillMaxWidth().padding(12.dp), fontSize = 12.sp)
    }
}

/** Opens the app's notification settings, where download progress notifications can be allowed. */
@Composable
private fun DownloadsFooter(context: Context) {
    TextButton(onClick = {
        context.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }) { Text("تنظیمات اعلان دانلود") }
}

@Composable
private fun DownloadsDeviceNote() {
    Text(
        "فایل‌های دانلودشده فقط روی همین دستگاه و با همین حساب پخش می‌شوند.",
        color = DownloadMuted,
        fontSize = 10.sp,
    )
}

/**
 * Saves the chosen tree as the download folder. Selecting checks that the folder is writable and
 * has measurable space; the first failing check's message becomes the screen's error.
 */
private suspend fun chooseDirectory(
    store: DownloadDirectoryStore,
    tree: Uri,
    onLabel: (String) -> Unit,
    onError: (String?) -> Unit,
) {
    runCatching { withContext(Dispatchers.IO) { store.select(tree) } }
        .onSuccess {
            onLabel(store.label())
            onError(null)
        }
        .onFailure { error ->
            if (error is CancellationException) throw error
            onError(error.message?.takeIf { it.isNotBlank() } ?: "انتخاب پوشه انجام نشد؛ دوباره تلاش کنید.")
        }
}
