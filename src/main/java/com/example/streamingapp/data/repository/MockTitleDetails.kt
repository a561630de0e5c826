/*
 * Bundles the extra details for one title in the mock data, with each list empty when its key is
 * missing.
 */
package com.example.streamingapp.data.repository

import com.example.streamingapp.data.remote.BlogPostDto
import com.example.streamingapp.data.remote.CastDto
import com.example.streamingapp.data.remote.QualityDto
import com.example.streamingapp.data.remote.ReviewDto

/**
 * The related entries are plain Long values, while the other lists hold DTOs.
 */
internal data class MockTitleDetails(
    val qualities: List<QualityDto> = emptyList(),
    val cast: List<CastDto> = emptyList(),
    val related: List<Long> = emptyList(),
    val blogs: List<BlogPostDto> = emptyList(),
    val reviews: List<ReviewDto> = emptyList()
)
