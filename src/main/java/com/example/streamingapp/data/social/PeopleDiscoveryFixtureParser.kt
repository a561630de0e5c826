/*
 * Turns a people-discovery JSON fixture into a PeopleDiscoveryFixture of recommended groups, live
 * sessions, online watchers and a social profile. It also keeps a readable note for every entry it
 * drops. parse decodes the text with Gson, then maps each list on its own. An entry missing a
 * required UID, name or title is skipped, while optional fields fall back to defaults and counts
 * are clamped at zero. parseValidId, toTitles and toTitle all append to the one diagnostics list
 * that parse passes in, so the notes follow traversal order. Malformed or null JSON returns early
 * with an empty fixture and a single note.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.PeopleDiscoveryFixture
import com.example.streamingapp.domain.model.social.PublicGroupDiscovery
import com.example.streamingapp.domain.model.social.PublicLiveMessage
import com.example.streamingapp.domain.model.social.PublicLiveSession
import com.example.streamingapp.domain.model.social.SocialProfile
import com.google.gson.Gson

object PeopleDiscoveryFixtureParser {
    /**
     * One Gson instance is reused for every call; parse keeps no other state between calls.
     */
    private val gson = Gson()

    fun parse(json: String): PeopleDiscoveryParseResult {
        val diagnostics = mutableListOf<String>()
        // Gson throws on malformed JSON, and getOrElse turns that into an early return from parse.
        // Gson may also return null for input such as the literal null, which the elvis branch
        // reports as an empty fixture.
        val dto = runCatching {
            gson.fromJson(json, FixtureDto::class.java)
        }.getOrElse {
            return PeopleDiscoveryParseResult(
                fixture = emptyFixture(),
                diagnostics = listOf("people-discovery fixture JSON is invalid"),
            )
        } ?: return PeopleDiscoveryParseResult(
            fixture = emptyFixture(),
            diagnostics = listOf("people-discovery fixture is empty"),
        )

        // A group needs a non-blank publicUid and name, and everything else gets a default. For
        // example, a memberCount of -5 becomes 0, and a missing one also becomes 0.
        val groups = dto.recommendedGroups.orEmpty().mapIndexedNotNull { index, item ->
            val uid = parseValidId(diagnostics, item.publicUid, "recommendedGroups[$index]") ?: return@mapIndexedNotNull null
            // The name is trimmed before the emptiness check. "   " is skipped with a note, while
            // " Film Club " is kept as "Film Club".
            val name = item.name?.trim()?.takeIf(String::isNotEmpty) ?: run {
                diagnostics += "recommendedGroups[$index] skipped: missing name"
                return@mapIndexedNotNull null
            }
            // A bad entry in watchHistory or toWatch is dropped on its own without dropping the
            // group. groupPublicUid falls back to the group's own uid, and membershipState and
            // recommendationLabel keep their untrimmed text when not blank.
            PublicGroupDiscovery(
                publicUid = uid,
                name = name,
                imageUrl = item.imageUrl.orEmpty(),
                publicDescription = item.publicDescription.orEmpty(),
                memberCount = item.memberCount?.coerceAtLeast(0) ?: 0,
                membershipState = item.membershipState?.takeIf(String::isNotBlank) ?: "none",
                isActive = item.isActive ?: false,
                watchedTitleCount = item.watchedTitleCount?.coerceAtLeast(0) ?: 0,
                toWatchCount = item.toWatchCount?.coerceAtLeast(0) ?: 0,
                watchHistory = toTitles(item.watchHistory, "recommendedGroups[$index].watchHistory", diagnostics),
                toWatch = toTitles(item.toWatch, "recommendedGroups[$index].toWatch", diagnostics),
                recommendationLabel = item.recommendationLabel?.takeIf(String::isNotBlank)
                    ?: "پیشنهادشده بر اساس سلیقه و فعالیت عمومی گروه",
                groupPublicUid = item.groupPublicUid?.takeIf(String::isNotBlank) ?: uid,
                chatPublicUid = item.chatPublicUid?.trim()?.takeIf(String::isNotEmpty),
                imageKey = item.imageKey?.trim()?.takeIf(String::isNotEmpty),
            )
        }

        // The session UID, group UID and title are checked in that order, and the first failure
        // drops the session. A session whose title object is absent is dropped without a note,
        // since the let block never runs; a present title lacking its UID or text gets a note from
        // toTitle.
        val liveSessions = dto.liveGroups.orEmpty().mapIndexedNotNull { index, item ->
            val uid = parseValidId(diagnostics, item.publicUid, "liveGroups[$index]") ?: return@mapIndexedNotNull null
            val groupUid = parseValidId(diagnostics, item.groupPublicUid, "liveGroups[$index].groupPublicUid")
                ?: return@mapIndexedNotNull null
            val sessionTitle = item.title?.let { toTitle(it, "liveGroups[$index].title", diagnostics) }
                ?: return@mapIndexedNotNull null
            // mayReadChat defaults to true, while every other permission flag defaults to false.
            // Position, duration and viewer count are clamped at zero, startedAt is not, and
            // messages always start empty.
            PublicLiveSession(
                publicUid = uid,
                groupPublicUid = groupUid,
                groupName = item.groupName?.takeIf(String::isNotBlank) ?: "گروه عمومی",
                title = sessionTitle,
                authoritativePositionMs = item.authoritativePositionMs?.coerceAtLeast(0L) ?: 0L,
                durationMs = item.durationMs?.coerceAtLeast(0L) ?: 0L,
                playbackStatus = item.playbackStatus?.takeIf(String::isNotBlank) ?: "paused",
                viewerCount = item.viewerCount?.coerceAtLeast(0) ?: 0,
                startedAt = item.startedAt ?: 0L,
                isMember = item.isMember ?: false,
                mayChat = item.mayChat ?: false,
                mayReadChat = item.mayReadChat ?: true,
                joinable = item.joinable ?: false,
                canSeek = item.canSeek ?: false,
                canControlPlayback = item.canControlPlayback ?: false,
                messages = emptyList<PublicLiveMessage>(),
            )
        }

        // Watchers follow the same rule as sessions: the user UID, the session UID, then
        // currentTitle. A missing currentTitle object drops the watcher without a note.
        val onlineWatchers = dto.onlineWatchers.orEmpty().mapIndexedNotNull { index, item ->
            val userUid = parseValidId(diagnostics, item.publicUserUid, "onlineWatchers[$index]") ?: return@mapIndexedNotNull null
            val sessionUid = parseValidId(
                diagnostics,
                item.sessionPublicUid,
                "onlineWatchers[$index].sessionPublicUid",
            ) ?: return@mapIndexedNotNull null
            val currentTitle = item.currentTitle?.let {
                toTitle(it, "onlineWatchers[$index].currentTitle", diagnostics)
            } ?: return@mapIndexedNotNull null
            // isAvailable defaults to true and requestState to "available". Bio, language and
            // avatar key become null when they are blank after trimming, whereas avatarUrl becomes
            // an empty string.
            OnlineWatcher(
                publicUserUid = userUid,
                displayName = item.displayName?.takeIf(String::isNotBlank) ?: "کاربر ABSOLUTE CINEMA",
                avatarUrl = item.avatarUrl.orEmpty(),
                publicBio = item.publicBio?.trim()?.takeIf(String::isNotEmpty),
                conversationLanguage = item.conversationLanguage?.trim()?.takeIf(String::isNotEmpty),
                communicationMode = item.communicationMode?.takeIf(String::isNotBlank) ?: "either",
                sessionPublicUid = sessionUid,
                currentTitle = currentTitle,
                compatibilityLabel = item.compatibilityLabel?.takeIf(String::isNotBlank)
                    ?: "آماده تماشای مشترک",
                requestState = item.requestState?.takeIf(String::isNotBlank) ?: "available",
                avatarImageKey = item.avatarImageKey?.trim()?.takeIf(String::isNotEmpty),
                isAvailable = item.isAvailable ?: true,
            )
        }

        // A missing socialProfile becomes SocialProfile(). The diagnostics list is passed as is.
        return PeopleDiscoveryParseResult(
            fixture = PeopleDiscoveryFixture(
                recommendedGroups = groups,
                liveGroups = liveSessions,
                onlineWatchers = onlineWatchers,
                socialProfile = dto.socialProfile?.toDomain() ?: SocialProfile(),
            ),
            diagnostics = diagnostics,
        )
    }

    /**
     * Trims the value and returns it, so " g-1 " becomes "g-1". A null or whitespace-only value
     * returns null and adds "<label> skipped: missing public UID", and callers use that null to
     * drop the entry.
     */
    private fun parseValidId(
        diagnostics: MutableList<String>,
        value: String?,
        label: String,
    ): String? {
        val normalized = value?.trim()?.takeIf(String::isNotEmpty)
        if (normalized == null) {
            diagnostics += "$label skipped: missing public UID"
        }
        return normalized
    }

    /**
     * Used only by parse's two early returns, for invalid or empty input.
     */
    private fun emptyFixture(): PeopleDiscoveryFixture {
        return PeopleDiscoveryFixture(
            recommendedGroups = emptyList(),
            liveGroups = emptyList(),
            onlineWatchers = emptyList(),
            socialProfile = SocialProfile(),
        )
    }

    /**
     * A null list yields an empty list. Each title is labelled by its index, for example
     * "recommendedGroups[2].toWatch[0]".
     */
    private fun toTitles(
        dtos: List<TitleDto>?,
        path: String,
        diagnostics: MutableList<String>,
    ): List<DiscoveryTitle> {
        return dtos.orEmpty().mapIndexedNotNull { index, item ->
            toTitle(item, "$path[$index]", diagnostics)
        }
    }

    /**
     * The UID is checked before the title text, so an entry missing both reports only the missing
     * UID. contentType defaults to "movie", while releaseYear and imageKey pass through untrimmed.
     */
    private fun toTitle(
        dto: TitleDto,
        path: String,
        diagnostics: MutableList<String>,
    ): DiscoveryTitle? {
        val uid = dto.publicUid?.trim()?.takeIf(String::isNotEmpty) ?: run {
            diagnostics += "$path skipped: missing public UID"
            return null
        }
        val title = dto.title?.trim()?.takeIf(String::isNotEmpty) ?: run {
            diagnostics += "$path skipped: missing title"
            return null
        }
        return DiscoveryTitle(
            publicUid = uid,
            title = title,
            contentType = dto.contentType?.takeIf(String::isNotBlank) ?: "movie",
            posterUrl = dto.posterUrl.orEmpty(),
            releaseYear = dto.releaseYear,
            imageKey = dto.imageKey,
            originalTitle = dto.originalTitle.orEmpty(),
        )
    }

}
