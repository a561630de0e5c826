/*
 * Orders movie DTOs by popularityScore descending; a null score sorts after all others.
 */
package com.example.streamingapp.data.repository

internal class PopularMoviesComparator : Comparator<MovieDto> {
    override fun compare(first: MovieDto, second: MovieDto): Int = compareValues(second.popularityScore, first.popularityScore)
}
