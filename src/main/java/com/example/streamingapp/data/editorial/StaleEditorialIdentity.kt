package com.example.streamingapp.data.editorial

import java.util.concurrent.CancellationException

/**
 * Signals that the editorial session changed; it is raised as a
 * [CancellationException] so callers treat it like cancellation.
 */
class StaleEditorialIdentity : CancellationException("Editorial session changed")
