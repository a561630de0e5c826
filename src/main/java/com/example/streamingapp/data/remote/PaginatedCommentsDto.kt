/*
 * One page of movie comments, whose items may be null, with the page position and total count.
 */
package com.example.streamingapp.data.remote

data class PaginatedCommentsDto(
    val items: List<MovieCommentDto>?,
    val currentPage: Int,
    val lastPage: Int,
    val totalCount: Int,
)
