/*
 * Orders movie DTOs by popularityScore, highest first, by swapping the compared arguments.
 */
package com.example.streamingapp.data.repository

internal class TitleDetailsComparator : Comparator<MovieDto> {
    override fun compare(first: MovieDto, second: MovieDto): Int = compareValues(second.popularityScore, first.popularityScore)
}
