/*
 * Carries the editable profile fields sent for an update, with most values required to be
 * non-null.
 */
package com.example.streamingapp.data.remote

/**
 * It has no id, email, phoneNumber, avatarUrl or profileCompletion; only dateOfBirth, avatarPreset
 * and username may be null.
 */
data class ProfileUpdateRequest(
    val name:                   String,
    val displayName:            String,
    val gender:                 String,
    val dateOfBirth:            String?,
    val motherTongue:           String,
    val englishLevel:           String,
    val notifyMovieSuggestions: Boolean,
    val notifyLearning:         Boolean,
    val notifyEmailPromo:       Boolean,
    val avatarPreset:           String? = null,
    val username:               String? = null
)
