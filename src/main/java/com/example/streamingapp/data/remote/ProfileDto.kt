/*
 * Holds a user profile as received from the remote side, with every field nullable so that any
 * absent value can be represented as null.
 */
package com.example.streamingapp.data.remote

/**
 * Only avatarPreset and username default to null, so Kotlin callers must pass every other argument
 * explicitly, even when the value is null.
 */
data class ProfileDto(
    val id:                    String?,
    val name:                  String?,
    val displayName:           String?,
    val email:                 String?,
    val avatarUrl:             String?,
    val avatarPreset:          String? = null,
    val phoneNumber:           String?,
    val gender:                String?,
    val dateOfBirth:           String?,
    val motherTongue:          String?,
    val englishLevel:          String?,
    val notifyMovieSuggestions:Boolean?,
    val notifyLearning:        Boolean?,
    val notifyEmailPromo:      Boolean?,
    val profileCompletion:     Float?,
    val username:              String? = null
)
