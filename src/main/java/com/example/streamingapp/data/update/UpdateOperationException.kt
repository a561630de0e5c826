/*
 * Carries an UpdateFailureReason, and the exception message is that reason's enum name.
 */
package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateFailureReason

class UpdateOperationException(
    val reason: UpdateFailureReason,
    cause: Throwable? = null,
) : Exception(reason.name, cause)
