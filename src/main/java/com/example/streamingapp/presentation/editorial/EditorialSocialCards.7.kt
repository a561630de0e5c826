package com.example.streamingapp.presentation.editorial

/** Rethrows a throwable without a checked-exception declaration. */
private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
    // The erased cast never fails, so the original throwable propagates unchanged.
    @Suppress("UNCHECKED_CAST")
    throw thrown as T
}
