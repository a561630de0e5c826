/*
 * Ranks movies by progressSeconds, largest first, because second is compared against first.
 */
package com.example.streamingapp.data.repository

import com.example.streamingapp.domain.model.Movie

class RecommendationsComparator : Comparator<Movie> {
    override fun compare(first: Movie, second: Movie): Int = compareValues(second.progressSeconds, first.progressSeconds)
}
