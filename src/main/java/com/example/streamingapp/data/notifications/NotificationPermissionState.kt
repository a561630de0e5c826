/*
 * The outcomes of NotificationPermissionContract.resolve, one per branch, in its check order.
 */
package com.example.streamingapp.data.notifications

enum class NotificationPermissionState {
    NOT_REQUIRED,
    GRANTED,
    SHOULD_REQUEST,
    DENIED
}
