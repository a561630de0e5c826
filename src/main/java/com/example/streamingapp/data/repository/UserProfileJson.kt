/*
 * Stores a user's profile and notification choices; every field has a default, so an empty object
 * is still complete.
 */
package com.example.streamingapp.data.repository

data class UserProfileJson(
    val id: String = "u1",
    val name: String = "کاربر",
    val displayName: String = "کاربر",
    val email: String = "",
    val avatarUrl: String = "",
    val phoneNumber: String = "",
    val gender: String = "",
    val dateOfBirth: String? = null,
    val motherTongue: String = "فارسی",
    val englishLevel: String = "متوسط",
    val notifyMovieSuggestions: Boolean = true,
    val notifyLearning: Boolean = true,
    val notifyEmailPromo: Boolean = false,
    val profileCompletion: Float = 0.5f
)
