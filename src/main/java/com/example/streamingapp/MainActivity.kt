/*
 * The launcher activity: builds the app's repositories and view models through the factories the
 * code has (MainViewModelFactory over NetworkMovieRepository, SearchStore and the durable event
 * queue; UpdateViewModelFactory), sets the Compose root (StreamingTheme, the adaptive performance
 * and learning-mode providers, StreamingNavHost) and hands UpdateViewModel's external actions
 * (install permission, package installer) to the system. A moviebox:// or absolute-cinema:// link
 * the activity is opened with (PushNotificationContract) becomes the route to show once the app
 * has started.
 */
package com.example.streamingapp

import android.content.ActivityNotFoundException
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.auth.SearchStore
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.notifications.NotificationPermissionContract
import com.example.streamingapp.data.notifications.NotificationPermissionState
import com.example.streamingapp.data.notifications.PushDeepLinkTarget
import com.example.streamingapp.data.notifications.PushNotificationContract
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.repository.NetworkMovieRepository
import com.example.streamingapp.presentation.learning.LearningModeProvider
import com.example.streamingapp.presentation.navigation.AppRoute
import com.example.streamingapp.presentation.navigation.StreamingNavHost
import com.example.streamingapp.presentation.performance.AdaptivePerformanceProvider
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.MainViewModelFactory
import com.example.streamingapp.presentation.theme.StreamingTheme
import com.example.streamingapp.presentation.update.UpdateViewModel
import com.example.streamingapp.presentation.update.UpdateViewModelFactory
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private lateinit var updateViewModel: UpdateViewModel

    /** A link's route, shown by StreamingNavHost once the splash is done and the user is signed in. */
    private val pendingRoute = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val authStore = AuthStore(applicationContext)
        val eventRepository = DurableUserEventRepository(
            applicationContext,
            NetworkModule.createBehaviorEventApi(tokenProvider = authStore::getToken),
        )
        val mainViewModel = ViewModelProvider(
            this,
            MainViewModelFactory(NetworkMovieRepository(authStore, applicationContext), SearchStore(applicationContext), eventRepository),
        )[MainViewModel::class.java]
        updateViewModel = ViewModelProvider(this, UpdateViewModelFactory(applicationContext))[UpdateViewModel::class.java]
        lifecycleScope.launch {
            for (action in updateViewModel.externalActions) {
                try {
                    startActivity(updateViewModel.intentFor(action))
                } catch (_: ActivityNotFoundException) {
                    updateViewModel.onExternalActionLaunchFailed()
                }
            }
        }
        pendingRoute.value = routeFor(intent)
        // The notification permission is asked once (the first start that needs it).
        val prompts = getPreferences(MODE_PRIVATE)
        val notifications = NotificationPermissionContract.resolve(
            Build.VERSION.SDK_INT,
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED,
            !prompts.getBoolean("notificationPermissionAsked", false),
        )
        if (notifications == NotificationPermissionState.SHOULD_REQUEST) {
            prompts.edit().putBoolean("notificationPermissionAsked", true).apply()
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        setContent {
            StreamingTheme {
                AdaptivePerformanceProvider(this) {
                    LearningModeProvider {
                        StreamingNavHost(mainViewModel, updateViewModel, eventRepository, pendingRoute)
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        routeFor(intent)?.let { pendingRoute.value = it }
    }

    override fun onResume() {
        super.onResume()
        // Back from the installer or the install-permission screen, the update flow goes on.
        updateViewModel.onExternalFlowReturned()
        updateViewModel.refreshForegroundPolicy()
    }

    private fun routeFor(intent: Intent?): String? =
        intent?.dataString?.let(PushNotificationContract::deepLinkTarget)?.let(::routeForLink)
}

/** The screen each push link opens. */
internal fun routeForLink(target: PushDeepLinkTarget): String = when (target) {
    is PushDeepLinkTarget.Chat -> AppRoute.ChatConversation.create(target.chatUid)
    PushDeepLinkTarget.Social -> AppRoute.FriendRequests.route
    PushDeepLinkTarget.Recommendations -> AppRoute.SmartPlaylists.route
    PushDeepLinkTarget.Trending -> AppRoute.TrendExplorer.route
    PushDeepLinkTarget.Downloads -> AppRoute.Downloads.route
    PushDeepLinkTarget.Subscription -> AppRoute.SubscriptionPlans.route
    PushDeepLinkTarget.Security -> AppRoute.ChangePassword.route
}
