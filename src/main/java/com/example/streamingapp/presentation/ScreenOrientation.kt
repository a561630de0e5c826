/*
 * Lets several callers share control of one activity's landscape lock. acquire registers a token
 * in a per-activity State, each Lease records its own wish, and State.apply recomputes
 * requestedOrientation. The last close restores the baseline and drops the State.
 */
package com.example.streamingapp.presentation

import android.app.Activity
import android.content.pm.ActivityInfo
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.WeakHashMap

object ScreenOrientation {
    private val owners = WeakHashMap<Activity, State>()

    fun acquire(activity: Activity?): Lease {
        // A null activity yields an inert lease whose calls do nothing.
        if (activity == null) return Lease(null, null)
        val state = owners.getOrPut(activity) { State(activity) }
        val token = Any()
        // New tokens start false and are placed last in insertion order, but nothing is applied
        // until landscape or close.
        state.requests[token] = false
        return Lease(state, token)
    }

    class Lease(private val state: State?, private val token: Any?) {
        private var closed = false

        fun landscape(enabled: Boolean) {
            if (closed || state == null || token == null) return
            // Reassigning an existing key keeps its insertion position, so the latest-acquired
            // open lease decides. With A then B acquired, A.landscape(true) leaves B's false last,
            // and the baseline stays.
            state.requests[token] = enabled
            state.apply()
        }

        fun close() {
            if (closed || state == null || token == null) return
            closed = true
            state.requests.remove(token)
            state.apply()
            // The state is only removed while it is still the mapped one, so a newer State for the
            // same activity is not dropped.
            if (state.requests.isEmpty()) {
                state.activity.get()?.let { activity ->
                    if (owners[activity] === state) owners.remove(activity)
                }
            }
        }
    }

    class State(activity: Activity) {
        val activity = WeakReference(activity)
        /**
         * Captured once, when the first lease for this activity is acquired.
         */
        val baseline = activity.requestedOrientation
        val requests = LinkedHashMap<Any, Boolean>()

        // The most recent request decides; with none asking for landscape the original orientation returns.
        fun apply() {
            activity.get()?.let { target ->
                target.requestedOrientation =
                    if (requests.values.lastOrNull() == true) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    else baseline
            }
        }
    }
}
