/*
 * Escapes a string through Uri.encode, so "a/b c" becomes "a%2Fb%20c".
 */
package com.example.streamingapp.presentation.navigation

import android.net.Uri

private fun String.routeArg(): String = Uri.encode(this)
