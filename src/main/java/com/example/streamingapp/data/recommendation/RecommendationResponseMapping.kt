/*
 * Converts the recommendation, curated-section and playlist responses into the domain's home,
 * playlist and recommendation models. Every title is read from its nested movie, then its nested
 * series, then the entry itself. Titles without a non-blank public uid are dropped. toItems builds
 * personalised items and their attribution, while toHomeSections builds editorial sections.
 * toSectionPage sends each page item down one of these two paths, depending on whether the item
 * carries attribution or recommendation data. Section and page titles have legacy brand spellings
 * replaced before they reach the domain.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.example.streamingapp.domain.model.DisplayStyle
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.HomeSectionPage
import com.example.streamingapp.domain.model.HomeSectionType
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.PlaylistType
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.domain.model.RecommendationSource
import com.example.streamingapp.domain.model.SmartPlaylist
import com.example.streamingapp.domain.model.catalogTitleName
import retrofit2.HttpException

/**
 * Returns null when the id is null or blank. The type is matched against PlaylistType names
 * ignoring case, with EDITORIAL as the fallback. Movies go through toItems under
 * "playlist_affinity", which falls to the default branches: TASTE_PROFILE source and the discovery
 * badge. isPersonalized is true only for an explicit true, and a blank explanation becomes a null
 * curatorNote.
 */
internal fun PlaylistAffinityDto.toDomain(): SmartPlaylist? {
    val safeId = id?.takeIf { it.isNotBlank() } ?: return null
    return SmartPlaylist(
        id = safeId,
        title = title.orEmpty(),
        subtitle = subtitle.orEmpty(),
        description = description.orEmpty(),
        type = PlaylistType.entries.firstOrNull { it.name.equals(type, true) } ?: PlaylistType.EDITORIAL,
        items = PreparedRecommendationResponse(items).toItems("playlist_affinity"),
        isPersonalized = isPersonalized == true,
        moodTags = moodTags.orEmpty(),
        tasteTags = tasteTags.orEmpty(),
        explanation = explanation?.takeIf { it.isNotBlank() }
    )
}

// Legacy brand spellings (Latin and Persian, with optional separators) replaced by the current brand.
private val legacyEnglishBrand = Regex(
    """\bmovie[\s\p{Pd}\u200C]*box\b""",
    RegexOption.IGNORE_CASE
)

private val legacyPersianBrand = Regex(
    """موو[\u06CC\u064A][\s\p{Pd}\u200C]*با[\u06A9\u0643]س"""
)

/**
 * The English pattern runs first, then the Persian one, and each replaces every match. Because of
 * IGNORE_CASE and the optional separators, "Best of MovieBox" and "best of movie-box" both become
 * "Best of Absolute Cinema".
 */
private fun String.withCurrentBrand(): String =
    replace(legacyEnglishBrand, "Absolute Cinema")
        .replace(legacyPersianBrand, "ابسولوت سینما")

/**
 * Drops any section with a null or blank id. Every item is tagged EDITORIAL with a fixed published
 * badge. Thumbnail and poster URLs fall back to each other, and the title falls back to
 * persianTitle when catalogTitleName yields blank. Duration is runtime times 60, so 95 minutes
 * gives 5700 seconds.
 */
fun CuratedHomeSectionsResponse.toHomeSections(): List<HomeSection> {
    return items.orEmpty().mapNotNull { section ->
        val safeId = section.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        val sectionItems = section.items.orEmpty().mapIndexedNotNull { index, preparedItem ->
            val media = preparedItem.movie ?: preparedItem.series ?: preparedItem
            val recId = media.publicUid?.takeIf { it.isNotBlank() } ?: return@mapIndexedNotNull null
            
            RecommendationItem(
                movie = Movie(
                    id = recId,
                    type = media.type ?: "movie",
                    title = catalogTitleName(media.title, media.originalTitle).ifBlank { media.persianTitle.orEmpty() },
                    originalTitle = media.originalTitle,
                    description = media.description.orEmpty(),
                    thumbnailUrl = media.thumbnailUrl ?: media.posterUrl.orEmpty(),
                    posterUrl = media.posterUrl ?: media.thumbnailUrl.orEmpty(),
                    backdropUrl = media.backdropUrl.orEmpty(),
                    hlsUrl = media.hlsUrl.orEmpty(),
                    categoryId = "",
                    category = "",
                    durationSeconds = (media.runtimeMinutes ?: 0) * 60,
                    releaseYear = media.releaseYear ?: 0,
                    imdbRating = media.imdbRating ?: 0.0,
                    ageRating = media.ageRating.orEmpty(),
                    isFeatured = false,
                    popularityScore = media.popularityScore ?: 0,
                    persianTitle = media.persianTitle,
                    runtimeMinutes = media.runtimeMinutes,
                    commentsCount = media.commentsCount
                ),
                reason = null,
                badge = "منتشرشده",
                confidence = null,
                source = RecommendationSource.EDITORIAL,
                spoilerFreeSummary = null,
                isNew = false,
                isTrending = false,
                isTasteShaping = false,
                isUnderratedForYou = false,
                attribution = preparedItem.attribution
            )
        }
        
        // A section in which every item lacked a public uid is omitted entirely rather than
        // returned with no items.
        if (sectionItems.isEmpty()) return@mapNotNull null
        
        // displayStyle is compared in lowercase, and null or unknown values become POSTER_ROW.
        // collectionId is set only when the metadata value under "custom_trend_id" is a String.
        // isCatalogSection is always true for curated sections.
        HomeSection(
            id = safeId,
            title = section.title.orEmpty().withCurrentBrand(),
            subtitle = section.subtitle?.withCurrentBrand(),
            type = HomeSectionType.GENERAL,
            displayStyle = when (section.displayStyle?.lowercase()) {
                "carousel" -> DisplayStyle.CAROUSEL
                "explainable_cards" -> DisplayStyle.EXPLAINABLE_CARDS
                else -> DisplayStyle.POSTER_ROW
            },
            items = sectionItems,
            personalizedRanking = false,
            badge = "منتشرشده",
            explanation = null,
            seeAllEnabled = true,
            customTrendId = section.metadata?.get("custom_trend_id") as? String,
            sortOrder = section.sortOrder,
            totalItems = section.totalItems,
            isCatalogSection = true
        )
    }
}

/**
 * True only for a failed Result whose exception is an HttpException with code 401. Successful
 * results and all other errors give false.
 */
internal fun Result<*>.isExpectedGuestFailure(): Boolean =
    (exceptionOrNull() as? HttpException)?.code() == 401

/**
 * sectionId picks the source, the badge and the trending flag. For example,
 * "personalized_trending" gives TRENDING, "ترند برای تو" and isTrending true. "trending_now"
 * matches no branch but still contains "trending", so it gives TASTE_PROFILE, the discovery badge
 * and isTrending true. popularityScore is always 0 here, unlike the curated mapping.
 */
fun PreparedRecommendationResponse.toItems(sectionId: String): List<RecommendationItem> {
    return items.orEmpty().mapIndexedNotNull { index, con ->
        val m = con.movie ?: con.series ?: con
        val id = m.publicUid?.takeIf { it.isNotBlank() } ?: return@mapIndexedNotNull null
        // Recommendation data on the container wins over data on the nested media.
        val recommendation = con.recommendation ?: m.recommendation
        // The same codes feed both the reason text and the synthesized attribution.
        val itemReasonCodes = recommendation?.reasonCodes.orEmpty()
        // Attribution prefers a prebuilt object on the container, then one on the media. Otherwise
        // it is assembled from the recommendation and the response meta. A missing rank becomes
        // the 1-based position, so the third item gets 3. titleId falls back to analysisTitleUid
        // and then to the public uid. The attribution's sectionId prefers the recommendation's own
        // value over the argument.
        RecommendationItem(
            movie = Movie(
                id = id,
                type = m.type ?: "movie",
                title = catalogTitleName(m.title, m.originalTitle).ifBlank { m.persianTitle.orEmpty() },
                originalTitle = m.originalTitle,
                description = m.description.orEmpty(),
                thumbnailUrl = m.thumbnailUrl ?: m.posterUrl.orEmpty(),
                posterUrl = m.posterUrl ?: m.thumbnailUrl.orEmpty(),
                backdropUrl = m.backdropUrl.orEmpty(),
                hlsUrl = m.hlsUrl.orEmpty(),
                categoryId = "",
                category = "",
                durationSeconds = (m.runtimeMinutes ?: 0) * 60,
                releaseYear = m.releaseYear ?: 0,
                imdbRating = m.imdbRating ?: 0.0,
                ageRating = m.ageRating.orEmpty(),
                isFeatured = false,
                popularityScore = 0,
                persianTitle = m.persianTitle,
                runtimeMinutes = m.runtimeMinutes,
                commentsCount = m.commentsCount
            ),
            reason = semanticReason(itemReasonCodes),
            confidence = null,
            spoilerFreeSummary = null,
            isNew = false,
            isTasteShaping = false,
            isUnderratedForYou = false,
            source = when (sectionId) {
                "similar_taste" -> RecommendationSource.COLLABORATIVE_FILTER
                "global_trending" -> RecommendationSource.TRENDING
                "personalized_trending" -> RecommendationSource.TRENDING
                else -> RecommendationSource.TASTE_PROFILE
            },
            badge = semanticBadge(sectionId),
            isTrending = sectionId.contains("trending"),
            attribution = con.attribution ?: m.attribution ?: RecommendationAttribution(
                analysisTitleUid = recommendation?.analysisTitleUid.orEmpty(),
                recommendationId = recommendation?.recommendationId.orEmpty(),
                snapshotVersion = meta?.snapshotVersion.orEmpty(),
                strategy = recommendation?.strategy ?: meta?.strategy.orEmpty(),
                baseStrategy = recommendation?.baseStrategy,
                candidateSource = recommendation?.candidateSource,
                sourceCategory = recommendation?.sourceCategory,
                sourceSubtype = recommendation?.sourceSubtype,
                rankPosition = recommendation?.rank ?: (index + 1),
                shownScore = recommendation?.score,
                experimentId = recommendation?.experimentId,
                targetCluster = recommendation?.targetCluster,
                explorationDistance = recommendation?.explorationDistance,
                requestId = recommendation?.requestId,
                sectionId = recommendation?.sectionId ?: sectionId,
                reasonCodes = itemReasonCodes,
                titleId = recommendation?.titleId
                    ?: recommendation?.analysisTitleUid
                    ?: id,
                policyVersion = meta?.policyVersion
            )
        )
    }
}

/**
 * Any unlisted id, including "playlist_affinity", gets the discovery label "کشف".
 */
internal fun semanticBadge(sectionId: String): String = when (sectionId) {
    "for_you" -> "برای تو"
    "similar_taste" -> "هم\u200Cسلیقه"
    "global_trending" -> "ترند"
    "personalized_trending" -> "ترند برای تو"
    "rewatch" -> "دوباره ببین"
    else -> "کشف"
}

/**
 * Codes are matched as case-insensitive substrings, and the first rule in order wins. ["trend_up",
 * "content_sim"] yields the trend text because trend is checked before content. Taste or profile
 * codes, like no match at all, give null, so no reason is shown.
 */
private fun semanticReason(codes: List<String>): String? {
    fun has(value: String) = codes.any { it.contains(value, ignoreCase = true) }
    return when {
        has("session_mood") || has("mood_match") -> "با حال\u200Cوهوای انتخابی تو هماهنگ است"
        has("onboarding_declared") -> "بر اساس انتخاب\u200Cهای آغازین تو"
        has("rewatch") -> "عنوانی که شاید دوباره از دیدنش لذت ببری"
        has("similar_user") -> "پرطرفدار میان هم\u200Cسلیقه\u200Cها"
        has("trend") -> "در حال رشد در ABSOLUTE CINEMA"
        has("content") -> "مرتبط با سلیقه محتوایی شما"
        has("taste") || has("profile") -> null
        else -> null
    }
}

/**
 * Only whether attribution or recommendation data is present matters, not its type. Items with it
 * go through toItems using the page id. Items without it are wrapped in a one-section curated
 * response and reuse toHomeSections. That path yields nothing when the page id is blank, because
 * toHomeSections drops blank-id sections. Items that fail to map vanish from the flattened list.
 */
private fun HomeSectionPageDto.toSectionPageMapped(items: List<PreparedTitleDto>): List<RecommendationItem> =
    items.flatMap { item ->
        val media = item.movie ?: item.series ?: item
        val attribution = item.attribution
            ?: media.attribution
            ?: item.recommendation
            ?: media.recommendation
        if (attribution != null) {
            PreparedRecommendationResponse(listOf(item)).toItems(id)
        } else {
            // Only the single section's items are kept, so the wrapper's title and brand rewriting
            // have no effect on the result.
            CuratedHomeSectionsResponse(
                listOf(
                    CuratedHomeSectionDto(
                        id = id,
                        title = title,
                        items = listOf(item)
                    )
                )
            ).toHomeSections().firstOrNull()?.items.orEmpty()
        }
    }

/**
 * The hero goes through the same per-item mapping and keeps only its movie. It becomes null when
 * the hero has no usable uid.
 */
fun HomeSectionPageDto.toSectionPage(): HomeSectionPage {
    // A reported page of 0 or below is treated as page 1.
    val currentPage = pagination.currentPage.coerceAtLeast(1)
    // hasMore true guarantees at least one further page: current 2 with last 2 gives 3. false pins
    // the last page to the current one. With null, the reported last page is raised to at least
    // the current page, so last 1 with current 3 gives 3.
    val lastPage = when (pagination.hasMore) {
        true -> maxOf(pagination.lastPage, currentPage + 1)
        false -> currentPage
        null -> pagination.lastPage.coerceAtLeast(currentPage)
    }
    return HomeSectionPage(
        id = id,
        title = title.withCurrentBrand(),
        subtitle = subtitle?.withCurrentBrand(),
        hero = hero?.let { toSectionPageMapped(listOf(it)).firstOrNull()?.movie },
        items = toSectionPageMapped(items),
        total = pagination.total,
        page = currentPage,
        lastPage = lastPage,
        generationId = pagination.generationId
    )
}
