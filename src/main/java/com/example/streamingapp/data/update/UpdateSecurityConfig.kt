/*
 * Supplies the default signer SHA-256 that UpdateVerifier requires of both APKs.
 */
package com.example.streamingapp.data.update

object UpdateSecurityConfig {
    // Public certificate fingerprint only.
    const val DISTRIBUTION_CERTIFICATE_SHA256 =
        "4073a23092035889d1d2c8bc0df44707517372ce73fb1ae9c57e2fd1cd995816"
}
