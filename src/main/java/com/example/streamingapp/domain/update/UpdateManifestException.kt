/*
 * Exception that carries a failure reason, with the reason's name as its message, e.g.
 * HASH_MISMATCH.
 */
package com.example.streamingapp.domain.update

class UpdateManifestException(
    val reason: UpdateFailureReason,
    cause: Throwable? = null,
) : Exception(reason.name, cause)
