/*
 * Accumulates per-section visible seconds and interaction signals for one details session and
 * turns them into numbered snapshots. The caller feeds tick with foreground, cover and visibility
 * state, and each tick counts as one second. The interaction methods set flags or bump counters
 * capped at 3. nextSummary compares the current totals with the last emitted ones and returns a
 * new snapshot only when something changed.
 */
package com.example.streamingapp.presentation.details

import kotlin.ranges.coerceAtMost

class DetailsAttentionTracker(
    private val sessionId: String,
) {
    /**
     * Counts back-to-back active ticks during which a section stayed visible. Any other tick
     * resets it to 0.
     */
    private val consecutive = linkedMapOf<DetailSection, Int>()
    private val seconds = linkedMapOf<DetailSection, Int>()
    private var lastInteractionAt = Long.MIN_VALUE
    private var readMoreClicked = false
    private var expandedReviewCount = 0
    private var castRoleOpenCount = 0
    private var trailerPlaybackVerified = false
    private var checkpoint = 0
    /**
     * Holds the values from the last returned snapshot, so identical totals are never reported
     * twice.
     */
    private var emitted: List<Any>? = null

    fun interacted(nowMs: Long) {
        lastInteractionAt = nowMs
    }

    fun readMore() {
        readMoreClicked = true
    }

    fun reviewOpened() {
        expandedReviewCount = (expandedReviewCount + 1).coerceAtMost(3)
    }

    fun castRoleOpened() {
        castRoleOpenCount = (castRoleOpenCount + 1).coerceAtMost(3)
    }

    fun trailerPlayed() {
        trailerPlaybackVerified = true
    }

    fun tick(nowMs: Long, foreground: Boolean, covered: Boolean, visible: Set<DetailSection>) {
        // Compared without subtraction so the "never interacted" sentinel cannot overflow into an active state.
        val active = foreground && !covered &&
            nowMs >= lastInteractionAt &&
            nowMs <= lastInteractionAt + 15_000L
        DetailSection.entries.forEach { section ->
            if (active && section in visible) {
                val run = (consecutive[section] ?: 0) + 1
                consecutive[section] = run
                if (run >= 3) {
                    // A section earns time only from its third consecutive active tick, which
                    // credits all 3 seconds at once. Each later tick adds 1, so a 5-tick run gives
                    // 3+1+1 = 5, while runs of 1 or 2 ticks add nothing. The total per section is
                    // capped at 120.
                    seconds[section] = ((seconds[section] ?: 0) + if (run == 3) 3 else 1).coerceAtMost(120)
                }
            } else {
                consecutive[section] = 0
            }
        }
    }

    fun nextSummary(): DetailEngagementSnapshot? {
        val overview = seconds[DetailSection.OVERVIEW] ?: 0
        val passport = seconds[DetailSection.PASSPORT] ?: 0
        val reviews = seconds[DetailSection.REVIEWS] ?: 0
        if (
            overview == 0 &&
            passport == 0 &&
            reviews == 0 &&
            !readMoreClicked &&
            expandedReviewCount == 0 &&
            castRoleOpenCount == 0 &&
            !trailerPlaybackVerified
        ) {
            return null
        }
        val values = listOf(overview, passport, reviews, readMoreClicked, expandedReviewCount, castRoleOpenCount, trailerPlaybackVerified)
        if (values == emitted) return null
        emitted = values
        // Increments only when a snapshot is returned, so event ids run _1, _2, … within a
        // session.
        checkpoint++
        return DetailEngagementSnapshot(
            eventId = "evt_detail_${sessionId}_$checkpoint",
            sessionId = sessionId,
            overviewVisibleSeconds = overview,
            passportVisibleSeconds = passport,
            reviewsVisibleSeconds = reviews,
            readMoreClicked = readMoreClicked,
            expandedReviewCount = expandedReviewCount,
            castRoleOpenCount = castRoleOpenCount,
            trailerPlaybackVerified = trailerPlaybackVerified,
        )
    }
}
