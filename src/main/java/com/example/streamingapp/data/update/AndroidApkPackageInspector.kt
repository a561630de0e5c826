/*
 * ApkPackageInspector on the platform PackageManager: signers are the SHA-256 digests, in
 * lowercase hex, of the certificates that sign the APK's contents.
 */
package com.example.streamingapp.data.update

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.io.File
import java.security.MessageDigest

class AndroidApkPackageInspector(private val context: Context) : ApkPackageInspector {
    @Suppress("DEPRECATION")
    private val flags =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES

    override fun inspectArchive(file: File): ApkPackageInfo? =
        context.packageManager.getPackageArchiveInfo(file.path, flags)?.toApkPackageInfo()

    override fun inspectInstalled(packageName: String): ApkPackageInfo? =
        runCatching { context.packageManager.getPackageInfo(packageName, flags) }.getOrNull()?.toApkPackageInfo()

    @Suppress("DEPRECATION")
    private fun PackageInfo.toApkPackageInfo(): ApkPackageInfo {
        val signers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) signingInfo?.apkContentsSigners else signatures
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else versionCode.toLong()
        return ApkPackageInfo(
            packageName = packageName,
            versionCode = versionCode,
            signerSha256 = signers.orEmpty().map { signer ->
                MessageDigest.getInstance("SHA-256").digest(signer.toByteArray()).joinToString("") { "%02x".format(it) }
            }.toSet(),
        )
    }
}
