/*
 * Request body mapping string keys to lists of chosen answer strings.
 */
package com.example.streamingapp.data.recommendation

data class MoviePickerAnswersRequest(
    val answers: Map<String, List<String>>
)
