/*
 * Closed set of failure reasons; UpdateManifestException carries one of them and uses its name as
 * the exception message.
 */
package com.example.streamingapp.domain.update

enum class UpdateFailureReason {
    NETWORK,
    INVALID_MANIFEST,
    UNSUPPORTED_SCHEMA,
    UNTRUSTED_ORIGIN,
    WRONG_PACKAGE,
    INVALID_VERSION,
    DOWNLOAD_FAILED,
    SIZE_MISMATCH,
    HASH_MISMATCH,
    INVALID_APK,
    SIGNATURE_MISMATCH,
    INSUFFICIENT_STORAGE,
    INSTALL_PERMISSION_REQUIRED,
    INSTALL_LAUNCH_FAILED,
}
