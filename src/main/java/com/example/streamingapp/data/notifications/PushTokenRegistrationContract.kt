/*
 * Builds the call that reports a push token: a full registration with key and version data when no
 * device id is known, and otherwise a token-only update for that device. A blank token fails
 * require with IllegalArgumentException before either branch.
 */
package com.example.streamingapp.data.notifications

object PushTokenRegistrationContract {
    fun request(
        token: String,
        deviceUid: String?,
        appInstallUid: String,
        publicKey: String,
        appVersion: String
    ): PushTokenRegistrationRequest {
        require(token.isNotBlank())
        // A null deviceUid and a blank one both take the registration branch.
        return if (deviceUid.isNullOrBlank()) {
            PushTokenRegistrationRequest(
                method = "POST",
                path = "devices/register",
                fields = mapOf(
                    "platform" to "android",
                    "appInstallUid" to appInstallUid,
                    "publicKey" to publicKey,
                    "publicKeyAlgorithm" to "ECDSA_P256_SHA256",
                    "appVersion" to appVersion,
                    "pushToken" to token
                )
            )
        } else {
            PushTokenRegistrationRequest(
                method = "PUT",
                path = "devices/$deviceUid/push-token",
                fields = mapOf("pushToken" to token)
            )
        }
    }
}
