/*
 * Groups a movie with its qualities, cast, related movies, blog posts, reviews and watch progress
 * in seconds into one immutable value.
 */
package com.example.streamingapp.domain.model

data class TitleDetails(
    val movie: Movie,
    val qualities: List<MovieQuality>,
    val cast: List<CastMember>,
    val related: List<Movie>,
    val blogs: List<BlogPost>,
    val reviews: List<Review>,
    val progressSeconds: Int,
    val genres: List<String> = emptyList(),
    val countries: List<String> = emptyList(),
    val directors: List<CastMember> = emptyList(),
    val writers: List<CastMember> = emptyList(),
    val producers: List<CastMember> = emptyList(),
    val cinematicFingerprint: CinematicFingerprint? = null
)
