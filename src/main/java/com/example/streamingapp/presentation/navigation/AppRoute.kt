/*
 * Defines every navigation destination as a closed set of singleton objects, each holding a route
 * pattern in which braces mark argument placeholders. Destinations that take arguments also offer
 * create, which builds a concrete path for that pattern: text values mostly go through routeArg,
 * while numbers and booleans are written directly. Callers navigate with create's result, while
 * route holds the pattern a navigation graph would register. Both must therefore keep the same
 * path segments and query keys, and renaming a placeholder means changing the pattern and its
 * create together.
 *
 * routeArg escapes a string through Uri.encode, so "a/b c" becomes "a%2Fb%20c".
 */
package com.example.streamingapp.presentation.navigation

import android.net.Uri

private fun routeArg(value: String): String = Uri.encode(value)

/**
 * For destinations without placeholders, route is both the pattern and the exact path to navigate
 * to. For the others it is only the pattern, and create must be used to get a usable path.
 */
sealed class AppRoute(val route: String) {
    data object Splash : AppRoute("splash")
    data object Login : AppRoute("login")
    data object Register : AppRoute("register")
    data object Home : AppRoute("home")
    data object Search : AppRoute("search")

    data object Details :
        AppRoute("details/{movieId}?source={source}&recommendationId={recommendationId}") {
        fun create(movieId: String, source: String = "", recommendationId: String = ""): String =
            RichDetails.create(movieId)
    }

    /**
     * The three concatenated literals form one pattern with eight query keys, and Player.create
     * writes exactly these keys in the same order.
     */
    data object Player :
        AppRoute(
            "player/{movieId}?startMs={startMs}&endMs={endMs}&mode={mode}&playlistUid={playlistUid}" +
                "&playlistSessionId={playlistSessionId}&saveWhilePlaying={saveWhilePlaying}&downloadTitleId={downloadTitleId}" +
                "&sourceIndex={sourceIndex}",
        ) {
        /**
         * Every query key is always written, even when the argument is left at its default. For
         * example, create("42", startMs = 5000) yields startMs=5000, endMs=0,
         * saveWhilePlaying=false and sourceIndex=-1. It also repeats the routed movie id as
         * downloadTitleId, because that parameter defaults to movieId.
         */
        fun create(
            movieId: String,
            startMs: Long = 0L,
            endMs: Long = 0L,
            mode: String = "",
            playlistUid: String = "",
            playlistSessionId: String = "",
            saveWhilePlaying: Boolean = false,
            downloadTitleId: String = movieId,
            sourceIndex: Int = -1,
        ): String =
            "player/${routeArg(movieId)}?startMs=$startMs&endMs=$endMs&mode=${routeArg(mode)}" +
                "&playlistUid=${routeArg(playlistUid)}&playlistSessionId=${routeArg(playlistSessionId)}" +
                "&saveWhilePlaying=$saveWhilePlaying&downloadTitleId=${routeArg(downloadTitleId)}&sourceIndex=$sourceIndex"
    }

    data object Profile : AppRoute("profile")
    data object Downloads : AppRoute("downloads")
    data object Chats : AppRoute("chats")

    data object ChatConversation : AppRoute("chat/{chatUid}") {
        fun create(chatUid: String): String = "chat/${routeArg(chatUid)}"
    }

    data object Playlists : AppRoute("playlists")
    data object CreatePlaylist : AppRoute("create_playlist")
    data object SmartPlaylists : AppRoute("smart_playlists")

    data object SmartPlaylistDetail : AppRoute("smart_playlist/{playlistId}") {
        fun create(playlistId: String): String = "smart_playlist/$playlistId"
    }

    data object Dictionary : AppRoute("dictionary")
    data object MoviePicker : AppRoute("movie_picker")
    data object Collection : AppRoute("collection/{collectionId}") {
        fun create(collectionId: String): String = "collection/${routeArg(collectionId)}"
    }

    data object SavedPlaylists : AppRoute("saved_playlists")

    /**
     * The uid fills the path segment and the title goes into the query. Both pass through routeArg
     * because either may be arbitrary text.
     */
    data object PlaylistCategory : AppRoute("playlist_category/{categoryUid}?title={title}") {
        fun create(uid: String, title: String): String =
            "playlist_category/${routeArg(uid)}?title=${routeArg(title)}"
    }

    data object ProfileEdit : AppRoute("profile_edit")
    data object ProfilePrivacy : AppRoute("profile_privacy")
    data object ProfileSavedPosts : AppRoute("profile_saved_posts")
    data object ProfileSavedTitles : AppRoute("profile_saved_titles")
    data object SocialProfile : AppRoute("social_profile")
    data object UserSearch : AppRoute("user_search")
    data object CinematicProfile : AppRoute("cinematic_profile/{userUid}") {
        fun create(userUid: String): String = "cinematic_profile/${routeArg(userUid)}"
    }

    data object CinematicTaste : AppRoute("cinematic_taste")
    data object LearningProgress : AppRoute("learning_progress")
    data object LearningReview : AppRoute("learning_review/{movieId}") {
        fun create(movieId: String): String = "learning_review/${routeArg(movieId)}"
    }

    /**
     * Unlike Player.create, both time bounds are required here. The values are written as plain
     * decimal longs, so create("9", 1000, 4000) ends with startMs=1000&endMs=4000.
     */
    data object ClipReplay : AppRoute("clip_replay/{movieId}?startMs={startMs}&endMs={endMs}") {
        fun create(movieId: String, startMs: Long, endMs: Long): String =
            "clip_replay/${routeArg(movieId)}?startMs=$startMs&endMs=$endMs"
    }

    data object FriendRequests : AppRoute("friend_requests")
    data object SocialReview : AppRoute("social_review/{reviewUid}") {
        fun create(reviewUid: String): String = "social_review/${routeArg(reviewUid)}"
    }

    data object MovieComments : AppRoute("movie_comments/{movieId}") {
        fun create(movieId: String): String = "movie_comments/${routeArg(movieId)}"
    }

    data object Discovery : AppRoute("discovery")
    data object DiscoveryCandidates :
        AppRoute("discovery_candidates?source={source}&contentType={contentType}") {
        /**
         * The default source and contentType values pass through routeArg in the same way as
         * values supplied by a caller.
         */
        fun create(source: String = "discovery_recommendations", contentType: String = "all"): String =
            "discovery_candidates?source=${routeArg(source)}&contentType=${routeArg(contentType)}"
    }

    data object History : AppRoute("history")
    data object WatchHistory : AppRoute("watch_history")
    data object ForgotPassword : AppRoute("forgot_password")
    data object ChangePassword : AppRoute("change_password")
    data object RegistrationCode : AppRoute("registration_code")
    data object ResetPassword : AppRoute("reset_password")
    data object SubscriptionPlans : AppRoute("subscription_plans")
    data object Support : AppRoute("support?category={category}") {
        /**
         * The category key is always present in the result, even when the caller omits the
         * argument.
         */
        fun create(category: String = ""): String = "support?category=${routeArg(category)}"
    }

    data object SupportTicketDetail : AppRoute("support_ticket_detail/{ticketId}") {
        fun create(ticketId: String): String = "support_ticket_detail/$ticketId"
    }

    data object SupportNewTicket : AppRoute("support_new_ticket")

    data object EditorialDetail : AppRoute("editorial/{contentUid}") {
        fun create(uid: String): String = "editorial/${routeArg(uid)}"
    }

    /**
     * Two path placeholders are filled in order, type first and uid second. Swapping the arguments
     * yields a path that still matches the pattern but carries the wrong values.
     */
    data object EditorialBrowse : AppRoute("editorial_browse/{type}/{uid}") {
        fun create(type: String, uid: String): String =
            "editorial_browse/${routeArg(type)}/${routeArg(uid)}"
    }

    data object EditorialShorts :
        AppRoute("editorial_shorts?initialUid={initialUid}") {
        /**
         * The initialUid key is always written, so the resulting path has the same shape whether
         * or not a starting item is given.
         */
        fun create(uid: String = ""): String =
            "editorial_shorts?initialUid=${routeArg(uid)}"
    }

    data object RichDetails : AppRoute("rich_details/{movieId}") {
        fun create(movieId: String): String = "rich_details/${routeArg(movieId)}"
    }

    data object Person : AppRoute("person/{personId}") {
        fun create(personId: String): String = "person/${routeArg(personId)}"
    }

    data object ImageGallery :
        AppRoute("image_gallery/{movieId}?startIndex={startIndex}") {
        /**
         * The startIndex is written as a plain integer. For example, create("7", 3) ends with
         * ?startIndex=3, and omitting it gives ?startIndex=0.
         */
        fun create(movieId: String, startIndex: Int = 0): String =
            "image_gallery/${routeArg(movieId)}?startIndex=$startIndex"
    }

    data object HomeSectionCatalog : AppRoute("home_section/{sectionId}") {
        fun create(id: String): String = "home_section/${routeArg(id)}"
    }
    data object Blog : AppRoute("blog")
    data object AppUpdate : AppRoute("app_update")
    data object PaymentTicket : AppRoute("payment_ticket/{ticketId}") {
        /**
         * The parameter named ticket fills the ticketId placeholder of the pattern.
         */
        fun create(ticket: String): String = "payment_ticket/${routeArg(ticket)}"
    }
    data object BroadcastInbox : AppRoute("broadcast_inbox")
    data object BroadcastDetail : AppRoute("broadcast_detail/{messageId}") {
        /**
         * The return type is inferred as String from the template.
         */
        fun create(messageId: String) = "broadcast_detail/$messageId"
    }
    data object TrendExplorer : AppRoute("trend_explorer")
    data object CardPayment : AppRoute("card_payment/{planId}") {
        fun create(planId: String) = "card_payment/${routeArg(planId)}"
    }
    data object ChatPrivacy : AppRoute("chat_privacy")
}
