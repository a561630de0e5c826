/*
 * Four feedback actions; their declaration order fixes each value's ordinal.
 */
package com.example.streamingapp.domain.model

enum class FeedbackAction {
    LIKE,
    REJECT,
    MORE_LIKE_THIS,
    LESS_LIKE_THIS
}
