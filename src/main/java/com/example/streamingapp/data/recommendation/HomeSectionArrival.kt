/*
 * Runs one section load and sends its id, paired with the loaded sections or the caught failure,
 * into the shared channel.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.model.HomeSection
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel

internal suspend fun sendHomeSectionArrival(
    load: suspend () -> List<HomeSection>,
    arrivals: Channel<Pair<String, Result<List<HomeSection>>>>,
    id: String,
) {
    val result = try {
        Result.success(load())
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of reporting it as a load
        // failure.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
    arrivals.send(id to result)
}
