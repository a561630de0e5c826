/*
 * Builds a FragmentedCacheDataSource around each source the delegate factory creates.
 */
package com.example.streamingapp.data.media

import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource

@OptIn(UnstableApi::class)
internal class FragmentedCacheDataSourceFactory(
    private val delegate: DataSource.Factory,
) : DataSource.Factory {
    override fun createDataSource(): DataSource = FragmentedCacheDataSource(delegate.createDataSource())
}
