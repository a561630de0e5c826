/*
 * A FileProvider whose shareable paths come from the update_file_paths XML resource.
 */
package com.example.streamingapp.data.update

import androidx.core.content.FileProvider

import com.example.streamingapp.R

class MovieBoxUpdateFileProvider : FileProvider(R.xml.update_file_paths)
