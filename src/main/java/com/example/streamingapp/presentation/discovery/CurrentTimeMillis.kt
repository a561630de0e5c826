/*
 * Wraps the system wall-clock time in milliseconds as a callable function value.
 */
package com.example.streamingapp.presentation.discovery

private object CurrentTimeMillis : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
