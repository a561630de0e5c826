package com.example.streamingapp.domain.model

/**
 * Page of comments.
 * `items` is the visible page; `currentPage` is the page just fetched,
 * `lastPage` is the highest page available, and `totalCount` is the total
 * number of comments across all pages.
 */
data class PaginatedComments(
    val items: List<MovieComment>,
    val currentPage: Int,
    val lastPage: Int,
    val totalCount: Int
)
