/*
 * Reads a playlist link from chat text and converts a playlist detail into the summary shape that
 * chat cards use.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.chat.ChatMessageType
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The uid must be 1–128 letters, digits, underscores or hyphens, and the whole token must match.
 */
private val ChatPlaylistLink = Regex("""moviebox://playlist/([A-Za-z0-9_-]{1,128})""")

internal fun chatPlaylistUid(content: String): String? {
    // Exactly one whitespace-separated token must contain the link prefix; zero or several tokens
    // give null. Trailing punctuation on that token also makes matchEntire fail.
    val token = content.split(Regex("\\s+"))
        .filter { it.contains("moviebox://playlist/") }
        .singleOrNull() ?: return null
    return ChatPlaylistLink.matchEntire(token)?.groupValues?.get(1)
}

/**
 * itemCount is taken from the detail's pagination.
 */
internal fun SocialPlaylistDetail.chatSummary(): SocialPlaylistSummary = SocialPlaylistSummary(
    playlistUid = playlistUid,
    title = title,
    bannerUrl = bannerUrl,
    visibility = visibility,
    ownerUserUid = ownerUserUid,
    ownerDisplayName = ownerDisplayName,
    ownerAvatarUrl = ownerAvatarUrl,
    itemCount = pagination.totalItems,
    posterPreviews = posterPreviews,
    ownerProfileIsPublic = ownerProfileIsPublic,
    averageRating = averageRating,
    ratingCount = ratingCount,
    cardPosters = cardPosters,
    creatorPostPreviews = creatorPostPreviews,
    commentPreviews = commentPreviews,
    isSaved = isSaved,
)

/*
 * Lets the user share a public playlist into this chat and keeps preview summaries for playlists
 * linked in recent chat messages, all by reading and updating the shared ChatConversationUiState
 * flow. openPicker loads shareable playlists for the picker. share checks the playlist and chat
 * details again, sends a text message holding the title and a playlist link, merges it into the
 * message list, then calls refreshPreviews. refreshPreviews starts one background pass that finds
 * linked uids in recent text messages and fetches each at most once a minute. Every coroutine runs
 * in the supplied scope.
 */
/** Playlist share picker and live chat playlist preview cache. */
class ChatPlaylistSharing(
    private val chatUid: String,
    private val chats: ChatRepository,
    private val people: PeopleDiscoveryRepository?,
    private val state: MutableStateFlow<ChatConversationUiState>,
    private val scope: CoroutineScope,
) {
    /**
     * Holds the running preview pass so refreshPreviews does not start a second one while it is
     * active.
     */
    private var previewsJob: Job? = null
    /**
     * Maps a playlist uid to the System.nanoTime value of its last fetch attempt; each pass prunes
     * it to the uids still linked.
     */
    private val checkedAt = mutableMapOf<String, Long>()
    private val previewMutex = Mutex()
    /**
     * Bumped on every open and close; a picker load applies its result only if its captured
     * revision still matches.
     */
    private var pickerRevision = 0L
    /**
     * Blocks a second share until the first one's finally block clears it.
     */
    private var sending = false

    fun openPicker() {
        val details = state.value.details ?: return
        if (!canComposeChat(details)) return
        val repository = people ?: return
        // Example: open sets revision 1, close makes it 2, so a load finishing with 1 is
        // discarded.
        val revision = ++pickerRevision
        state.update {
            it.copy(
                errorMessage = null,
                playlistPickerOpen = true,
                playlistPickerLoading = true,
            )
        }
        scope.launch {
            try {
                // Keeps only "PUBLIC" entries whose uid passes validUid, so the picker never
                // offers a uid that share would reject.
                val playlists = repository.getPublicPlaylists().filter {
                    it.visibility == "PUBLIC" && validUid(it.playlistUid)
                }
                if (revision == pickerRevision) {
                    state.update {
                        it.copy(
                            playlistPickerLoading = false,
                            shareablePlaylists = playlists,
                        )
                    }
                }
            } catch (error: CancellationException) {
                // Rethrown so cancelling the scope is not reported as a load failure.
                throw error
            } catch (error: Exception) {
                if (revision == pickerRevision) {
                    state.update {
                        it.copy(
                            errorMessage =
                                "فهرست پلی‌لیست‌ها بارگذاری نشد؛ دوباره تلاش کنید",
                            playlistPickerLoading = false,
                            shareablePlaylists = emptyList(),
                        )
                    }
                }
            }
        }
    }

    fun closePicker() {
        pickerRevision++
        state.update { it.copy(playlistPickerOpen = false, playlistPickerLoading = false) }
    }

    fun share(uid: String) {
        val repository = people ?: return
        if (sending || !validUid(uid)) return
        val currentDetails = state.value.details ?: return
        if (!canComposeChat(currentDetails)) return
        // Only a uid the picker currently lists as public can be shared.
        if (state.value.shareablePlaylists.none { it.playlistUid == uid && it.visibility == "PUBLIC" }) return
        sending = true
        state.update { it.copy(playlistSharing = true) }
        scope.launch {
            try {
                // The playlist and chat details are fetched again so the permission check uses
                // fresh data rather than the cached UI state.
                val detail = repository.getPublicPlaylist(uid)
                val freshDetails = chats.getChatDetails(chatUid)
                // sharingEnabled rejects only an explicit false; a null value passes.
                if (
                    detail.playlistUid != uid ||
                    detail.visibility != "PUBLIC" ||
                    detail.sharingEnabled == false ||
                    !canComposeChat(freshDetails)
                ) {
                    state.update {
                        it.copy(
                            errorMessage =
                                "اجازهٔ ارسال این پلی‌لیست در این گفتگو را ندارید",
                        )
                    }
                    // The finally block still runs after this return, clearing the sending flag.
                    return@launch
                }
                // Title on the first line, link on the second; linkedUids later finds the uid in
                // text messages like this one.
                val content = "${detail.title}\nmoviebox://playlist/$uid"
                val message = chats.sendTextMessage(chatUid, content)
                state.update { current ->
                    current.copy(
                        details = current.details?.let { details ->
                            // Replaces any earlier copy of the same message and moves the summary forward.
                            details.copy(
                                summary = details.summary.copy(
                                    lastMessagePreview = message.content,
                                    lastActivityAt = message.createdAt,
                                ),
                                messages = details.messages.filter { it.publicUid != message.publicUid } + message,
                            )
                        },
                        errorMessage = null,
                        playlistPickerOpen = false,
                    )
                }
                // Lets the newly sent link get a preview; this does nothing if a pass is already
                // running.
                refreshPreviews()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                state.update {
                    it.copy(
                        errorMessage = "ارسال پلی‌لیست انجام نشد؛ دوباره تلاش کنید",
                    )
                }
            } finally {
                sending = false
                state.update { it.copy(playlistSharing = false) }
            }
        }
    }

    /**
     * Starts a preview pass for the playlists linked in the chat unless one is
     * already running. Each linked playlist is rechecked at most once a minute.
     */
    fun refreshPreviews() {
        // While a pass is active, this call is ignored rather than queued.
        if (previewsJob?.isActive == true) return
        previewsJob = scope.launch { hydratePreviews() }
    }

    private suspend fun hydratePreviews() {
        val repository = people ?: return
        // The mutex keeps passes from interleaving their updates to checkedAt and the preview map.
        previewMutex.withLock {
            val links = linkedUids()
            // Timestamps and previews for uids no longer linked are dropped before any fetch.
            checkedAt.keys.retainAll(links)
            state.update { current ->
                current.copy(
                    sharedPlaylistPreviews = current.sharedPlaylistPreviews
                        .filterKeys { it in links },
                )
            }
            for (uid in links) {
                val now = System.nanoTime()
                val previous = checkedAt[uid]
                // 60_000_000_000 ns is 60 s: a uid checked at t is skipped at t+30 s and fetched
                // again at t+61 s.
                if (previous != null && now - previous < 60_000_000_000L) continue
                // Recorded before the fetch, so a failed or timed-out fetch also waits a full
                // minute.
                checkedAt[uid] = now
                val preview = try {
                    // After 8000 ms this yields null, which is treated like a failed or non-public
                    // result.
                    val detail = withTimeoutOrNull(8_000L) {
                        repository.getPublicPlaylist(uid)
                    }
                        ?.takeIf { it.playlistUid == uid && it.visibility == "PUBLIC" }
                    detail?.chatSummary()
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    null
                }
                state.update { current ->
                    current.copy(
                        sharedPlaylistPreviews = if (preview == null || uid !in linkedUids()) {
                            current.sharedPlaylistPreviews - uid
                        } else {
                            current.sharedPlaylistPreviews + (uid to preview)
                        },
                    )
                }
            }
        }
    }

    /**
     * Scans the last 100 messages, keeps TEXT ones, and extracts uids with chatPlaylistUid.
     * distinct keeps first-occurrence order, and takeLast(20) then keeps the 20 uids whose first
     * appearance is latest.
     */
    private fun linkedUids(): Set<String> {
        return state.value.details?.messages
            .orEmpty()
            .takeLast(100)
            .filter { it.type == ChatMessageType.TEXT }
            .mapNotNull { message ->
                chatPlaylistUid(message.content)
            }
            .distinct()
            .takeLast(20)
            .toSet()
    }

    /**
     * A uid is valid only if putting it into a playlist link and parsing it back returns exactly
     * the same string.
     */
    private fun validUid(uid: String): Boolean {
        return chatPlaylistUid("moviebox://playlist/$uid") == uid
    }
}
