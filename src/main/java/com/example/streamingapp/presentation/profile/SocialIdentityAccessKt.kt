/*
 * Provides the current SocialIdentityAccess to composition, or null when none is supplied.
 */
@file:JvmName("SocialIdentityAccessKt")

package com.example.streamingapp.presentation.profile

import androidx.compose.runtime.staticCompositionLocalOf

internal val LocalSocialIdentityAccess = staticCompositionLocalOf<SocialIdentityAccess?> { null }
