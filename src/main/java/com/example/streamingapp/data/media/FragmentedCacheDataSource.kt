/*
 * Wraps another DataSource so that only open changes behaviour. The incoming DataSpec is first
 * rewritten by fragmentedCacheDataSpec before it reaches the delegate. Reads, the URI, listeners
 * and close pass straight through.
 */
package com.example.streamingapp.data.media

import android.net.Uri
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener

@OptIn(UnstableApi::class)
internal class FragmentedCacheDataSource(private val delegate: DataSource) : DataSource {
    override fun addTransferListener(transferListener: TransferListener) = delegate.addTransferListener(transferListener)
    override fun open(dataSpec: DataSpec): Long = delegate.open(fragmentedCacheDataSpec(dataSpec))
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int = delegate.read(buffer, offset, length)
    override fun getUri(): Uri? = delegate.uri
    override fun close() = delegate.close()
}
