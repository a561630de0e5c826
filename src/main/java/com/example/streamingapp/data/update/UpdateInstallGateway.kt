/*
 * Decides whether install permission is needed and builds permission and install intents.
 */
package com.example.streamingapp.data.update

import android.content.Intent
import java.io.File

interface UpdateInstallGateway {
    fun isPermissionRequired(): Boolean
    fun createPermissionIntent(): Intent
    fun createInstallIntent(verifiedApk: File): Intent
}
