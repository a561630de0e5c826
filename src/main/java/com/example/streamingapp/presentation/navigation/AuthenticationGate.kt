/*
 * Classifies route strings and decides which ones must be gated behind login, chat access or
 * social access, using exact matches plus path prefixes.
 */
package com.example.streamingapp.presentation.navigation

private val unauthenticatedRoutes = setOf(
    AppRoute.Splash.route,
    AppRoute.Login.route,
    AppRoute.Register.route,
    AppRoute.RegistrationCode.route,
    AppRoute.ForgotPassword.route,
    AppRoute.ResetPassword.route,
)

/**
 * A null route never requires login.
 */
fun requiresWholeAppAuthentication(route: String?, isLoggedIn: Boolean): Boolean =
    !isLoggedIn && route != null && route !in unauthenticatedRoutes

/**
 * The Chats route itself is exempt, so "chat/5" is gated but the Chats tab is not.
 */
fun requiresChatAccess(route: String?, canUseChat: Boolean): Boolean =
    !canUseChat &&
        route != null &&
        route != AppRoute.Chats.route &&
        protectedFeatureForRoute(route) == ProtectedFeature.CHAT

/**
 * Since && binds tighter than ||, chat routes count only when chat is also denied, while profile
 * and review routes count whenever social is denied.
 */
fun requiresSocialAccess(
    route: String?,
    canUseSocial: Boolean,
    canUseChat: Boolean = false,
): Boolean =
    !canUseSocial && route != null && (
        protectedFeatureForRoute(route) == ProtectedFeature.CHAT && !canUseChat ||
        route == AppRoute.CinematicProfile.route ||
        route.startsWith("cinematic_profile/") ||
        route == AppRoute.SocialReview.route ||
        route.startsWith("social_review/")
    )

/**
 * For example, "player/7" gives ONLINE_PLAYBACK, while Downloads must match exactly.
 */
fun protectedFeatureForRoute(route: String): ProtectedFeature? = when {
    route == AppRoute.Chats.route ||
        route == AppRoute.FriendRequests.route ||
        route == AppRoute.UserSearch.route ||
        route == AppRoute.ChatPrivacy.route ||
        route.startsWith("chat/") -> ProtectedFeature.CHAT
    route == AppRoute.Downloads.route -> ProtectedFeature.DOWNLOAD
    route.startsWith("player/") -> ProtectedFeature.ONLINE_PLAYBACK
    else -> null
}

fun requiresAuthentication(isLoggedIn: Boolean, feature: ProtectedFeature): Boolean = !isLoggedIn
