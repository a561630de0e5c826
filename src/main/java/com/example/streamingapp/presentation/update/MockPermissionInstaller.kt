/*
 * Wraps a real install gateway so that the install-permission step is always reported as required,
 * while both intents still come unchanged from the delegate.
 */
package com.example.streamingapp.presentation.update

import android.content.Intent
import com.example.streamingapp.data.update.UpdateInstallGateway
import java.io.File

private class MockPermissionInstaller(
    private val delegate: UpdateInstallGateway
) : UpdateInstallGateway {
    override fun isPermissionRequired(): Boolean = true

    override fun createInstallIntent(verifiedApk: File): Intent =
        delegate.createInstallIntent(verifiedApk)

    override fun createPermissionIntent(): Intent = delegate.createPermissionIntent()
}
