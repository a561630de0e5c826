/*
 * Orders movies by progressSeconds descending, so the furthest-watched comes first; null values
 * sort last.
 */
package com.example.streamingapp.data.repository

import com.example.streamingapp.domain.model.Movie

class HistoryComparator : Comparator<Movie> {
    override fun compare(first: Movie, second: Movie): Int = compareValues(second.progressSeconds, first.progressSeconds)
}
