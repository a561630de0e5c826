/*
 * Wraps user search results and defaults to an empty list.
 */
package com.example.streamingapp.data.chat

data class UserSearchResponse(val data: List<UserSearchResultDto> = emptyList())
