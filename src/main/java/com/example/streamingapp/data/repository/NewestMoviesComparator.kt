/*
 * Orders movie DTOs by releaseYear descending, so the newest year comes first.
 */
package com.example.streamingapp.data.repository

internal class NewestMoviesComparator : Comparator<MovieDto> {
    override fun compare(first: MovieDto, second: MovieDto): Int = compareValues(second.releaseYear, first.releaseYear)
}
