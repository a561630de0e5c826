package com.example.streamingapp.data.repository

import com.example.streamingapp.data.remote.AuthRequest
import com.example.streamingapp.data.remote.CastDto
import com.example.streamingapp.data.remote.CatalogSubtitleDto
import com.example.streamingapp.data.remote.CinematicFingerprintDto
import com.example.streamingapp.data.remote.CinematicTasteProfileDto
import com.example.streamingapp.data.remote.CinematicTasteTraitDto
import com.example.streamingapp.data.remote.MediaAssetDto
import com.example.streamingapp.data.remote.MovieCommentDto
import com.example.streamingapp.data.remote.MovieDto
import com.example.streamingapp.data.remote.NamedMetadataDto
import com.example.streamingapp.data.remote.PaginatedCommentsDto
import com.example.streamingapp.data.remote.ProfileDto
import com.example.streamingapp.data.remote.RichMovieDetailsDto
import com.example.streamingapp.data.remote.RichPersonDto
import com.example.streamingapp.data.remote.TitleDetailsDto
import com.example.streamingapp.data.remote.UserMovieInteractionDto
import com.example.streamingapp.data.remote.VideoTimeDto
import com.example.streamingapp.domain.model.AdminReply
import com.example.streamingapp.domain.model.CastMember
import com.example.streamingapp.domain.model.CatalogSubtitle
import com.example.streamingapp.domain.model.CinematicFingerprint
import com.example.streamingapp.domain.model.CinematicFingerprintDimension
import com.example.streamingapp.domain.model.CinematicFingerprintGroup
import com.example.streamingapp.domain.model.CinematicTasteProfile
import com.example.streamingapp.domain.model.CinematicTasteTrait
import com.example.streamingapp.domain.model.CommentMessage
import com.example.streamingapp.domain.model.Country
import com.example.streamingapp.domain.model.EpisodeRating
import com.example.streamingapp.domain.model.EpisodeStreamLink
import com.example.streamingapp.domain.model.Genre
import com.example.streamingapp.domain.model.MediaAsset
import com.example.streamingapp.domain.model.MediaAssetType
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieCollection
import com.example.streamingapp.domain.model.MovieComment
import com.example.streamingapp.domain.model.MovieDetails
import com.example.streamingapp.domain.model.MovieQuality
import com.example.streamingapp.domain.model.NextEpisodeSuggestion
import com.example.streamingapp.domain.model.PaginatedComments
import com.example.streamingapp.domain.model.PersonRole
import com.example.streamingapp.domain.model.PersonRoleType
import com.example.streamingapp.domain.model.ResumeEpisode
import com.example.streamingapp.domain.model.SeriesEpisode
import com.example.streamingapp.domain.model.SeriesSeason
import com.example.streamingapp.domain.model.TitleDetails
import com.example.streamingapp.domain.model.UserMovieInteraction
import com.example.streamingapp.domain.model.UserProfile
import com.example.streamingapp.domain.model.VideoScoreState
import com.example.streamingapp.domain.model.VideoTime
import com.example.streamingapp.domain.model.catalogTitleName
import com.example.streamingapp.domain.model.legacyPersonPublicId
import com.google.gson.JsonElement
import java.net.URI

/**
 * Builds the request for either an email or a phone login, chosen only by whether the identifier
 * contains '@'.
 */
internal fun authRequest(
    identifier: String,
    password: String,
    name: String? = null,
    avatarPreset: String? = null,
    username: String? = null
): AuthRequest {
    val normalized = identifier.trim()
    return if (normalized.contains('@')) {
        AuthRequest(
            email = normalized.lowercase(),
            password = password,
            name = name,
            avatarPreset = avatarPreset,
            username = username?.trim()?.lowercase()
        )
    } else {
        // The phone branch keeps the identifier's inner characters and case; only the outer
        // whitespace is removed. In both branches the username is trimmed and lowercased, and a
        // null username stays null.
        AuthRequest(
            phone = normalized,
            password = password,
            name = name,
            avatarPreset = avatarPreset,
            username = username?.trim()?.lowercase()
        )
    }
}

/**
 * Quality variants come from the top-level mediaAssets when that list is non-empty, and otherwise
 * from the movie's own assets. The Movie itself is always built from the movie's own assets, so
 * its hlsUrl and the quality list can come from different lists. Episode links with no delivery
 * type default to "hls".
 */
internal fun RichMovieDetailsDto.toDomain(): MovieDetails {
    // takeIf treats an empty top-level list the same as an absent one, so the movie's assets are
    // used in both cases.
    val assets = mediaAssets?.takeIf { it.isNotEmpty() } ?: movie.mediaAssets.orEmpty()
    val qualities = mapRemoteMovieQualities(assets)
    val movie = movie.toDomain(movie.mediaAssets.orEmpty())
    // The playbackSources field keeps only entries with a non-blank stream URL, while mediaQualities at
    // the end receives every mapped entry unfiltered.
    return MovieDetails(
        movie = movie,
        playbackSources = qualities.filter { it.streamUrl.isNotBlank() },
        countries = countries.orEmpty().map { Country(it.id, it.originalTitle.orEmpty(), it.persianTitle.orEmpty()) },
        genres = genres.orEmpty().map { Genre(it.id, it.originalTitle.orEmpty(), it.persianTitle.orEmpty(), it.slug) },
        cast = cast.orEmpty().map { it.toDomain(PersonRoleType.ACTOR) },
        directors = directors.orEmpty().map { it.toDomain(PersonRoleType.DIRECTOR) },
        writers = writers.orEmpty().map { it.toDomain(PersonRoleType.WRITER) },
        producers = producers.orEmpty().map { it.toDomain(PersonRoleType.PRODUCER) },
        composers = composers.orEmpty().map { it.toDomain(PersonRoleType.COMPOSER) },
        cinematographers = cinematographers.orEmpty().map { it.toDomain(PersonRoleType.CINEMATOGRAPHER) },
        images = images.orEmpty().map { MediaAsset(it.id, MediaAssetType.IMAGE, it.url, it.thumbnailUrl) },
        trailers = trailers.orEmpty().mapNotNull {
            // A trailer with no logical URI is dropped, and a missing asset UID becomes an empty
            // ID.
            val logicalUri = it.logicalUri ?: return@mapNotNull null
            MediaAsset(
                id = it.assetUid.orEmpty(),
                type = MediaAssetType.TRAILER,
                url = logicalUri,
                title = it.label
            )
        },
        userInteraction = userInteraction?.toDomain() ?: UserMovieInteraction(),
        collection = collection?.let { MovieCollection(it.id, it.title, it.bannerUrl) },
        similarByGenre = similarByGenre.orEmpty().map { it.toDomain() },
        cinematicFingerprint = cinematicFingerprint?.toDomain(),
        seasons = seasons.orEmpty().map { season ->
            SeriesSeason(
                id = season.id,
                seasonNumber = season.seasonNumber,
                title = season.title,
                overview = season.overview,
                episodeCount = season.episodeCount,
                episodes = season.episodes.orEmpty().map { episode ->
                    SeriesEpisode(
                        id = episode.id,
                        seasonId = episode.seasonId,
                        seasonNumber = episode.seasonNumber,
                        episodeNumber = episode.episodeNumber,
                        title = episode.title.orEmpty(),
                        overview = episode.overview,
                        runtimeMinutes = episode.runtimeMinutes,
                        imdbRating = episode.imdbRating,
                        imdbVotes = episode.imdbVotes,
                        links = episode.links.orEmpty().map { link ->
                            EpisodeStreamLink(
                                id = link.id,
                                label = link.label,
                                quality = link.quality,
                                url = link.url,
                                deliveryType = link.deliveryType ?: "hls"
                            )
                        },
                        previousEpisodeId = episode.previousEpisodeId,
                        nextEpisodeId = episode.nextEpisodeId
                    )
                }
            )
        },
        episodeRatings = episodeRatings.orEmpty().map { rating ->
            EpisodeRating(rating.episodeId, rating.seasonNumber, rating.episodeNumber, rating.rating, rating.votes)
        },
        resumeEpisode = resumeEpisode?.let {
            // Resume and next-episode data are mapped only when the payload has them; otherwise
            // the fields stay null rather than getting a default.
            ResumeEpisode(it.episodeId, it.progressMs, it.seasonNumber, it.episodeNumber)
        },
        nextEpisodeSuggestion = nextEpisodeSuggestion?.let {
            NextEpisodeSuggestion(
                episodeId = it.episodeId,
                seasonNumber = it.seasonNumber,
                episodeNumber = it.episodeNumber
            )
        },
        mediaQualities = qualities
    )
}

/**
 * Every dimension strength is clamped to 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0. A group
 * whose dimension list is missing or empty is removed entirely.
 */
internal fun CinematicFingerprintDto.toDomain(): CinematicFingerprint =
    CinematicFingerprint(
        title = title,
        subtitle = subtitle,
        groups = groups.orEmpty().mapNotNull { group ->
            val dimensions = group.dimensions.orEmpty().map { dimension ->
                CinematicFingerprintDimension(
                    key = dimension.key,
                    label = dimension.label,
                    strength = dimension.strength.coerceIn(0f, 1f)
                )
            }
            // An empty dimension list yields null here, and the surrounding mapNotNull then drops
            // the whole group.
            dimensions.takeIf { it.isNotEmpty() }?.let {
                CinematicFingerprintGroup(
                    key = group.key,
                    label = group.label,
                    dimensions = it
                )
            }
        }
    )

/**
 * isReady is true only for the exact, case-sensitive status "ready". A null title is replaced by a
 * fixed fallback string, and a null message becomes empty.
 */
internal fun CinematicTasteProfileDto.toDomain(): CinematicTasteProfile =
    CinematicTasteProfile(
        isReady = status == "ready",
        title = title ?: "\u0633\u0644\u06cc\u0642\u0647\u0654 \u0633\u06cc\u0646\u0645\u0627\u06cc\u06cc \u0645\u0646",
        message = message.orEmpty(),
        favoriteGenres = favoriteGenres.orEmpty().map { it.toDomain() },
        dominantMoods = dominantMoods.orEmpty().map { it.toDomain() },
        narrativePreferences = narrativePreferences.orEmpty().map { it.toDomain() }
    )

/**
 * Clamped like fingerprint dimensions, so strengths always stay within 0..1.
 */
internal fun CinematicTasteTraitDto.toDomain(): CinematicTasteTrait =
    CinematicTasteTrait(
        key = key,
        label = label,
        strength = strength.coerceIn(0f, 1f)
    )

/**
 * The payload role is used only when it exactly matches a PersonRoleType constant name. A null
 * role resolves to defaultRole, and an unknown value such as "actor" makes valueOf throw, which
 * runCatching turns into defaultRole.
 */
internal fun RichPersonDto.toDomain(defaultRole: PersonRoleType): PersonRole =
    PersonRole(
        id = id,
        originalName = originalName,
        persianName = persianName.orEmpty(),
        imageUrl = imageUrl,
        characterName = characterName,
        role = runCatching { PersonRoleType.valueOf(role ?: defaultRole.name) }.getOrDefault(defaultRole)
    )

/**
 * A null value maps to NONE through the "NONE" name, and any unrecognized name also yields NONE
 * instead of throwing.
 */
internal fun String?.toVideoScore(): VideoScoreState =
    runCatching { VideoScoreState.valueOf(this ?: "NONE") }.getOrDefault(VideoScoreState.NONE)

/**
 * Time values pass through unchanged; only a null updatedAt is replaced, with an empty string.
 */
internal fun VideoTimeDto.toDomain(): VideoTime =
    VideoTime(
        currentTimeMs = currentTimeMs,
        lastTimeMs = lastTimeMs,
        durationMs = durationMs,
        isWatched = isWatched,
        updatedAt = updatedAt.orEmpty()
    )

/**
 * Each nullable flag counts only when it is explicitly true, so null and false both map to false.
 * A missing video time stays null.
 */
internal fun UserMovieInteractionDto.toDomain(): UserMovieInteraction =
    UserMovieInteraction(
        score = score.toVideoScore(),
        isBookmarked = isBookmarked == true,
        seenAnswer = seenAnswer,
        isReported = isReported == true,
        willBeNotified = willBeNotified == true,
        videoTime = videoTime?.toDomain()
    )

internal fun MovieCommentDto.toDomain(): MovieComment =
    MovieComment(
        id = id,
        authorName = authorName,
        authorAvatarUrl = authorAvatarUrl,
        body = body,
        hasSpoiler = hasSpoiler,
        createdAt = createdAt,
        likes = likes,
        dislikes = dislikes,
        messages = messages.orEmpty().map {
            // Thread messages keep their payload order, and a null list becomes empty.
            CommentMessage(it.id, it.authorType, it.authorName, it.authorAvatarUrl, it.body, it.createdAt)
        },
        adminReply = adminReply?.let { AdminReply(it.adminName, it.adminAvatarUrl, it.body, it.createdAt) },
        isPending = isPending,
        authorUserUid = authorUserUid
    )

/**
 * Page numbers and the total count pass through unchanged; a null item list becomes an empty page.
 */
internal fun PaginatedCommentsDto.toDomain(): PaginatedComments =
    PaginatedComments(
        items = items.orEmpty().map { it.toDomain() },
        currentPage = currentPage,
        lastPage = lastPage,
        totalCount = totalCount
    )

/**
 * Entries whose name is null or blank after trimming are dropped. A missing or blank ID falls back
 * to legacyPersonPublicId(index), where index counts positions in the original list, including
 * dropped entries. For example, the third item with no ID gets legacyPersonPublicId(2) even if the
 * first item was dropped.
 */
internal fun mapRemoteCast(cast: List<CastDto>): List<CastMember> =
    cast.mapIndexedNotNull { index, item ->
        val itemName = item.name?.trim()?.takeIf { it.isNotBlank() } ?: return@mapIndexedNotNull null
        // A missing photo or character name becomes an empty string, so these fields are never
        // null.
        CastMember(
            id = item.id?.takeIf { it.isNotBlank() } ?: legacyPersonPublicId(index.toLong()),
            name = itemName,
            photoUrl = item.photoUrl.orEmpty(),
            characterName = item.characterName.orEmpty()
        )
    }

internal fun mapRemoteTitleDetails(details: TitleDetailsDto): TitleDetails {
    // Prefers the trimmed Persian title, falling back to the trimmed original title.
    fun metadataNames(items: List<NamedMetadataDto>): List<String> =
        items.mapNotNull { item ->
            item.persianTitle?.trim()?.takeIf(String::isNotBlank)
                ?: item.originalTitle?.trim()?.takeIf(String::isNotBlank)
        }

    // Throws IllegalStateException when the payload has no movie, so callers must expect failure
    // here.
    val remoteMovie = details.movie ?: error("Remote movie payload is missing")
    // Uses the same asset preference as the rich details mapping: the top-level list if non-empty,
    // otherwise the movie's own list.
    val payloadAssets = (details.mediaAssets?.takeIf { it.isNotEmpty() } ?: remoteMovie.mediaAssets.orEmpty())
    val playbackAssets = payloadAssets
        .filter { asset -> asset.purpose in setOf("playback", "download") }
    // Blog posts and reviews are always empty from this mapping. Progress is read from the loosely
    // typed JSON by remoteProgressSeconds.
    return TitleDetails(
        movie = remoteMovie.toDomain(playbackAssets),
        qualities = mapRemoteMovieQualities(playbackAssets),
        cast = mapRemoteCast(details.cast.orEmpty()),
        related = details.related.orEmpty().map { relatedMovie -> relatedMovie.toDomain() },
        blogs = emptyList(),
        reviews = emptyList(),
        progressSeconds = remoteProgressSeconds(details.progress),
        genres = metadataNames(details.genres.orEmpty()),
        countries = metadataNames(details.countries.orEmpty()),
        directors = mapRemoteCast(details.directors.orEmpty()),
        writers = mapRemoteCast(details.writers.orEmpty()),
        producers = mapRemoteCast(details.producers.orEmpty()),
        cinematicFingerprint = details.cinematicFingerprint?.toDomain()
    )
}

/**
 * Builds one entry per playback asset, enriched with its matching download, and then adds the
 * downloads that no playback asset matched.
 */
internal fun mapRemoteMovieQualities(assets: List<MediaAssetDto>): List<MovieQuality> {
    // Pairs by source UID when either side has one, otherwise by label or quality.
    fun matches(source: MediaAssetDto, candidate: MediaAssetDto): Boolean =
        if (!source.sourceUid.isNullOrBlank() || !candidate.sourceUid.isNullOrBlank()) {
            // Once either side has a source UID, matching requires both UIDs to be equal and
            // non-blank, with no fallback to labels. For example, "a" against null fails, and null
            // against "b" fails.
            source.sourceUid?.isNotBlank() == true && source.sourceUid == candidate.sourceUid
        } else {
            // Labels are compared after trimming, and a missing label counts as empty.
            val thisLabel = source.label?.trim().orEmpty()
            val otherLabel = candidate.label?.trim().orEmpty()
            // If either label is empty, the quality fields decide. Two assets with no UID, no
            // label and null quality therefore match each other.
            if (thisLabel.isNotEmpty() && otherLabel.isNotEmpty()) thisLabel == otherLabel
            else source.quality == candidate.quality
        }

    // Assets with any other purpose are ignored here.
    val playback = assets.filter { it.purpose == "playback" }
    val download = assets.filter { it.purpose == "download" }
    // Each playback asset pairs with the first matching download. The same download can be paired
    // with several playback assets.
    val playbackVariants = playback.map { source ->
        val matchingDownload = download.firstOrNull { candidate -> matches(source, candidate) }
        // The entry's name is the trimmed label, then the trimmed quality, then a fixed fallback
        // string. The size prefers the download's file size, then the playback asset's, then 0.
        // Delivery type defaults to "progressive". Each side's subtitles are mapped separately.
        MovieQuality(
            quality = source.label?.trim()?.takeIf { it.isNotBlank() }
                ?: source.quality?.trim()?.takeIf { it.isNotBlank() }
                ?: "\u067e\u06cc\u0634\u200c\u0641\u0631\u0636",
            downloadUrl = matchingDownload?.logicalUri.orEmpty(),
            streamUrl = source.logicalUri.orEmpty(),
            sizeBytes = matchingDownload?.fileSize ?: source.fileSize ?: 0L,
            0,
            deliveryType = source.deliveryType ?: matchingDownload?.deliveryType ?: "progressive",
            container = source.container ?: matchingDownload?.container,
            videoCodec = source.videoCodec ?: matchingDownload?.videoCodec,
            downloadContainer = matchingDownload?.container,
            downloadDeliveryType = matchingDownload?.deliveryType,
            playbackSubtitles = mapCatalogSubtitles(source.subtitleTracks),
            downloadSubtitles = mapCatalogSubtitles(matchingDownload?.subtitleTracks)
        )
    }
    // Downloads that match no playback asset become standalone entries with an empty streamUrl,
    // and only their download subtitles are filled.
    val downloadOnly = download.filter { candidate ->
        playback.none { source -> matches(source, candidate) }
    }.map { source ->
        MovieQuality(
            quality = source.label?.trim()?.takeIf { it.isNotBlank() }
                ?: source.quality?.trim()?.takeIf { it.isNotBlank() }
                ?: "\u067e\u06cc\u0634\u200c\u0641\u0631\u0636",
            downloadUrl = source.logicalUri.orEmpty(),
            streamUrl = "",
            sizeBytes = source.fileSize ?: 0L,
            0,
            deliveryType = source.deliveryType ?: "progressive",
            container = source.container,
            videoCodec = source.videoCodec,
            downloadContainer = source.container,
            downloadDeliveryType = source.deliveryType,
            downloadSubtitles = mapCatalogSubtitles(source.subtitleTracks)
        )
    }
    // The result lists playback-based entries in input order first, followed by the download-only
    // entries.
    return playbackVariants + downloadOnly
}

/**
 * Keeps only well-formed tracks, and distinctBy keeps the first track for each ID.
 */
internal fun mapCatalogSubtitles(tracks: List<CatalogSubtitleDto>?): List<CatalogSubtitle> =
    tracks.orEmpty().mapNotNull { dto ->
        val id = dto.uid?.trim()?.takeIf(String::isNotEmpty) ?: return@mapNotNull null
        // The trimmed URI string itself, not the parsed URI, is stored in the result.
        val rawUri = dto.logicalUri?.trim() ?: return@mapNotNull null
        // A string that URI cannot parse throws, which is caught here and drops the track.
        val uri = runCatching { URI(rawUri) }.getOrNull() ?: return@mapNotNull null
        if (uri.scheme != "mbx" ||
            uri.host !in setOf("play", "download") ||
            uri.userInfo != null ||
            uri.port != -1 ||
            uri.rawPath.orEmpty().matches(Regex("/[A-Za-z0-9_-]+")).not()
        ) return@mapNotNull null
        // The MIME type is lowercased before the allow-list check and stored lowercased; a null
        // type drops the track.
        val mime = dto.mimeType?.lowercase() ?: return@mapNotNull null
        if (mime !in setOf(
                "text/vtt", "text/x-ssa", "application/x-subrip",
                "application/ttml+xml"
            )
        ) return@mapNotNull null

        // A blank language or label becomes null, and the default and forced flags count only when
        // explicitly true.
        CatalogSubtitle(
            id = id,
            logicalUri = rawUri,
            language = dto.language?.takeIf(String::isNotBlank),
            label = dto.label?.takeIf(String::isNotBlank),
            mimeType = mime,
            isDefault = dto.isDefault == true,
            forced = dto.forced == true
        )
    }.distinctBy(CatalogSubtitle::id)

/**
 * Returns 0 when the value is absent or not a JSON object.
 */
internal fun remoteProgressSeconds(value: JsonElement?): Int {
    val progress = value?.takeIf { it.isJsonObject }?.asJsonObject ?: return 0
    // Keys are tried in order: "seconds", then "progressSeconds", then videoTime.currentTimeMs.
    // The first primitive found wins, and negative values are clamped to 0.
    progress["seconds"]
        ?.takeIf { it.isJsonPrimitive }
        ?.asInt
        ?.let { return it.coerceAtLeast(0) }
    progress["progressSeconds"]
        ?.takeIf { it.isJsonPrimitive }
        ?.asInt
        ?.let { return it.coerceAtLeast(0) }
    // Without a nested videoTime object there is nothing left to read, so the result is 0.
    val videoTime = progress["videoTime"]
        ?.takeIf { it.isJsonObject }
        ?.asJsonObject
        ?: return 0
    // Milliseconds become seconds by integer division and are clamped to the Int range. For
    // example, 90500 becomes 90, and -3000 becomes 0.
    videoTime["currentTimeMs"]
        ?.takeIf { it.isJsonPrimitive }
        ?.asLong
        ?.let { return (it / 1000L).coerceAtLeast(0).coerceAtMost(Int.MAX_VALUE.toLong()).toInt() }
    // Reached when videoTime exists but has no primitive currentTimeMs.
    return 0
}

/**
 * The override list is used only when it is non-empty; otherwise the DTO's own assets are used.
 */
internal fun MovieDto.toDomain(assetsOverride: List<MediaAssetDto> = emptyList()): Movie {
    val assets = assetsOverride.ifEmpty { mediaAssets.orEmpty() }
    // Only playback assets with a non-blank logical URI are candidates for the movie's video URL.
    val playbackAssets = assets
        .filter { it.purpose == "playback" && !it.logicalUri.isNullOrBlank() }
    // Prefers an MP4 asset that is not HEVC: the container is mp4 or the label mentions mp4, the
    // codec is not hevc, and the label mentions neither x265 nor hevc. For example, "1080p x265
    // mp4" is skipped and "720p mp4" is chosen. Otherwise the first candidate is used, or an empty
    // string when there is none.
    val streamUrl = playbackAssets
        .firstOrNull { asset ->
            val label = asset.label.orEmpty()
            (asset.container.equals("mp4", ignoreCase = true) || label.contains("mp4", ignoreCase = true)) &&
                !asset.videoCodec.equals("hevc", ignoreCase = true) &&
                !label.contains("x265", ignoreCase = true) &&
                !label.contains("hevc", ignoreCase = true)
        }
        ?.logicalUri
        ?: playbackAssets.firstOrNull()?.logicalUri
        .orEmpty()
    // Throws when the ID is missing. type defaults to "movie", and isReleased is true unless
    // explicitly false. Missing numbers become 0 and missing text becomes empty.
    return Movie(
        id = id ?: error("Remote movie ID is missing"),
        type = type ?: "movie",
        title = catalogTitleName(originalTitle, title),
        description = description.orEmpty(),
        thumbnailUrl = thumbnailUrl.orEmpty(),
        posterUrl = posterUrl.orEmpty(),
        backdropUrl = backdropUrl.orEmpty(),
        hlsUrl = streamUrl,
        categoryId = categoryId.orEmpty(),
        category = category.orEmpty(),
        durationSeconds = durationSeconds ?: 0,
        releaseYear = releaseYear ?: 0,
        imdbRating = imdbRating ?: 0.0,
        ageRating = ageRating.orEmpty(),
        isFeatured = isFeatured == true,
        popularityScore = popularityScore ?: 0,
        0,
        hasLearningContent = hasLearningContent == true,
        originalTitle = originalTitle,
        persianTitle = persianTitle,
        overview = description,
        runtimeMinutes = runtimeMinutes,
        releaseDate = releaseDate,
        isReleased = isReleased != false,
        imdbId = imdbId,
        seriesId = seriesId,
        seasonId = seasonId,
        seasonNumber = seasonNumber,
        episodeNumber = episodeNumber,
        episodeTitle = episodeTitle,
        previousEpisodeId = previousEpisodeId,
        previousEpisodeSeasonNumber = previousEpisodeSeasonNumber,
        previousEpisodeNumber = previousEpisodeNumber,
        nextEpisodeId = nextEpisodeId,
        nextEpisodeSeasonNumber = nextEpisodeSeasonNumber,
        nextEpisodeNumber = nextEpisodeNumber
    )
}

/**
 * displayName falls back to name when it is null or blank. Notification flags count only when
 * explicitly true, and a missing completion becomes 0f.
 */
internal fun ProfileDto.toUserProfile(): UserProfile =
    UserProfile(
        id = id.orEmpty(),
        name = name.orEmpty(),
        displayName = displayName?.takeIf(String::isNotBlank) ?: name.orEmpty(),
        email = email.orEmpty(),
        avatarUrl = avatarUrl.orEmpty(),
        phoneNumber = phoneNumber.orEmpty(),
        gender = gender.orEmpty(),
        dateOfBirth = dateOfBirth,
        motherTongue = motherTongue.orEmpty(),
        englishLevel = englishLevel.orEmpty(),
        notifyMovieSuggestions = notifyMovieSuggestions == true,
        notifyLearning = notifyLearning == true,
        notifyEmailPromo = notifyEmailPromo == true,
        profileCompletion = profileCompletion ?: 0f,
        avatarPreset = avatarPreset,
        username = username.orEmpty()
    )
