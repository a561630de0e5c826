/*
 * Names the two data-source modes; current always yields REMOTE.
 */
package com.example.streamingapp.data

enum class AppDataSourceMode {
    MOCK,
    REMOTE;

    companion object {
        /**
         * The data source is not selectable at runtime; it is always REMOTE.
         */
        val current: AppDataSourceMode
            get() = REMOTE
    }
}
