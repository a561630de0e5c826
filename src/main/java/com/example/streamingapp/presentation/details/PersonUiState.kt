/*
 * Holds person screen state, which starts loading with no details or error and is sorted by plays.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.PersonDetails

data class PersonUiState(
    val loading: Boolean = true,
    val details: PersonDetails? = null,
    val sort: String = "plays",
    val error: String? = null,
)
