/*
 * Flag a caller sends to confirm account deletion, which defaults to true.
 */
package com.example.streamingapp.domain.model

data class AccountDeletionConfirmation(
    val confirmDeletion: Boolean = true,
)
