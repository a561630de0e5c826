/*
 * Sorts unfinished downloads ahead of completed ones, and items within either group compare equal.
 */
package com.example.streamingapp.data.media

import androidx.media3.exoplayer.offline.Download

import java.util.Comparator

/** Keeps active/failed work visible ahead of the complete library history. */
private class StreamDownloadActiveFirstComparator : Comparator<StreamDownloadItem> {
    /**
     * The arguments are swapped so that true ranks first. An active item against a completed one
     * gives compareValues(false, true), which is negative.
     */
    override fun compare(first: StreamDownloadItem, second: StreamDownloadItem): Int =
        compareValues(second.state != Download.STATE_COMPLETED, first.state != Download.STATE_COMPLETED)
}
