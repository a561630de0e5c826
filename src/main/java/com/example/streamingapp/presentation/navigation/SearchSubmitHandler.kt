/*
 * Wraps search submission in a String-taking function object. The navigation controller, context,
 * query and state holders are fixed when it is built, and only the submitted text varies per call.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

internal class SearchSubmitHandler(
    val navController: NavHostController,
    val callback: Function2<*, *, *>,
    val query: String,
    val context: Context,
    val mainState: State<*>,
    val mandatoryNoticeVisible: MutableState<*>,
    val mandatoryUpdate: State<*>,
    val networkAccess: State<*>,
    val chatAccess: MutableState<*>
) : Function1<String, Any?> {
    /**
     * Each call forwards every stored field unchanged, adds the submitted value last, and returns
     * whatever submitSearch returns; query and value travel as separate arguments.
     */
    override fun invoke(
        value: String
    ): Any? = submitSearch(
        navController,
        callback,
        query,
        context,
        mainState,
        mandatoryNoticeVisible,
        mandatoryUpdate,
        networkAccess,
        chatAccess,
        value
    )
}
