/*
 * Works out a display name for catalog titles. It first builds a name from title and
 * originalTitle, and falls back to a network lookup for movie and series uids when
 * needsCatalogTitleLookup says that name still needs one. Results go into a process-wide LRU cache
 * of 512 entries that every label shares. Sixteen striped mutexes make lookups for the same uid
 * run one at a time, a two-permit semaphore allows at most two requests in flight, and all callers
 * share one lazily created API client.
 */
package com.example.streamingapp.presentation.components

import android.util.LruCache
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.remote.StreamingApi
import com.example.streamingapp.domain.model.catalogTitleName
import com.example.streamingapp.domain.model.needsCatalogTitleLookup
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

private var catalogNameApi: StreamingApi? = null
private val catalogNames = LruCache<String, String>(512)
private val catalogNameLocks = List(16) { Mutex() }

private val catalogNameRequests = Semaphore(2)

/**
 * Holding the lock list's monitor means concurrent first lookups create only one client.
 */
private fun catalogApi(auth: AuthStore): StreamingApi = synchronized(catalogNameLocks) {
    catalogNameApi ?: NetworkModule.createApi(tokenProvider = auth::getToken).also { catalogNameApi = it }
}

@Composable
fun catalogTitleLabel(uid: String, title: String, originalTitle: String? = null): String {
    val initial = catalogTitleName(title, originalTitle)
    // Only uids prefixed mov_ or ser_ are looked up; any other uid shows the initial name
    // unchanged.
    if (!initial.needsCatalogTitleLookup() || (!uid.startsWith("mov_") && !uid.startsWith("ser_"))) {
        return initial
    }
    val context = LocalContext.current.applicationContext
    val auth = remember(context) { AuthStore(context) }
    val identity = auth.identityKey()
    // Keying on identity restarts the lookup after a sign-in change, and a cache hit shows on the
    // first frame.
    val resolved by produceState(initialValue = catalogNames[uid], uid, initial, identity) {
        value = catalogNames[uid]
        if (value != null || auth.getToken() == null) return@produceState
        // Masking clears the sign bit so negative hash codes still give an index from 0 to 15; for
        // example, hashCode 37 maps to lock 5.
        val lock = catalogNameLocks[(uid.hashCode() and 0x7fffffff) % catalogNameLocks.size]
        value = lock.withLock {
            // Re-reading the cache under the lock lets a second caller for the same uid reuse the
            // first caller's result instead of fetching again.
            catalogNames[uid] ?: try {
                catalogNameRequests.withPermit {
                    // Skip the lookup if the signed-in account changed meanwhile.
                    if (auth.identityKey() != identity) return@withPermit null
                    val api = catalogApi(auth)
                    val dto = if (uid.startsWith("ser_")) api.catalogSeriesTitle(uid) else api.movie(uid)
                    // An empty entry marks titles that could not be resolved.
                    val name = catalogTitleName(dto.title, dto.originalTitle)
                        .takeUnless { it.needsCatalogTitleLookup() } ?: ""
                    catalogNames.put(uid, name)
                    name
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
        }
    }
    val name = resolved
    // A blank cached entry or a failed lookup falls back to the initial name.
    return if (name.isNullOrBlank()) initial else name
}
