/*
 * Reads the package name, version code and signer certificate digests of an APK file and of an
 * installed package; null when the package can't be read.
 */
package com.example.streamingapp.data.update

import java.io.File

data class ApkPackageInfo(
    val packageName: String,
    val versionCode: Long,
    val signerSha256: Set<String>,
)

interface ApkPackageInspector {
    fun inspectArchive(file: File): ApkPackageInfo?
    fun inspectInstalled(packageName: String): ApkPackageInfo?
}
