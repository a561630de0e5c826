package com.example.streamingapp.domain.model

/** Full user profile */
data class UserProfile(
    val id: String,
    val name: String,
    val displayName: String,
    val email: String,
    val avatarUrl: String,
    val phoneNumber: String,
    val gender: String,
    val dateOfBirth: String?,
    val motherTongue: String,
    val englishLevel: String,
    val notifyMovieSuggestions: Boolean,
    val notifyLearning: Boolean,
    val notifyEmailPromo: Boolean,
    val profileCompletion: Float,
    val avatarPreset: String? = null,
    val username: String = ""
)
