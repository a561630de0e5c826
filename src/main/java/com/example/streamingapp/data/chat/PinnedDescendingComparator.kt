/*
 * Puts pinned summaries first by comparing the flags in reverse; two equally pinned summaries
 * compare as 0.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.domain.model.chat.ChatSummary

import kotlin.comparisons.compareValues

class PinnedDescendingComparator : Comparator<ChatSummary> {
    override fun compare(
        o1: ChatSummary,
        o2: ChatSummary,
    ): Int = compareValues(o2.isPinned, o1.isPinned)
}
