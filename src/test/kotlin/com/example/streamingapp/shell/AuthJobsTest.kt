/*
 * Runs the authentication flows through MainActivity and its MainViewModel against the shell's
 * stub backend: sign-in validation, registration with an emailed code, password reset and change,
 * and sign-out. Some steps type and tap in the UI and look for the text shown, while others call
 * the view model directly. One-time codes are read from the stub store by email and purpose.
 * Results are checked on the store's user records and sessions.
 */
package com.example.streamingapp.shell

import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.MainActivity
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.presentation.screens.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Sign-in, sign-up, password and sign-out jobs, from MainActivity against the stub. */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AuthJobsTest {
    /**
     * Read through ShellHarness on every access rather than kept in a field.
     */
    private val stub get() = ShellHarness.stub

    /**
     * Starts the activity, waits for the sign-in screen, and returns the MainViewModel scoped to
     * that activity, which is the instance its screens use.
     */
    private fun started(): Pair<MainActivity, MainViewModel> {
        val activity = ShellHarness.start().get()
        ShellHarness.waitFor { ShellHarness.shows(activity, "ورود به حساب") }
        return activity to ViewModelProvider(activity)[MainViewModel::class.java]
    }

    @Test
    fun signedOutStartShowsTheSplashThenSignIn() {
        val activity = ShellHarness.start().get()
        // The splash text is checked at once, before any wait; the sign-in screen appears after
        // it.
        assertTrue(ShellHarness.shows(activity, "ابسولوت سینما"))
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(activity, "ورود به حساب") })
    }

    @Test
    fun signInRefusesEmptyFieldsAndAWrongPasswordThenAcceptsAPhoneNumber() {
        val user = ShellHarness.newUser("Reza")
        val (activity, viewModel) = started()
        // Tapping sign-in with empty fields must show the fill-all-fields message.
        ShellHarness.tap(activity, "ورود")
        assertTrue(ShellHarness.shows(activity, "لطفاً همهٔ فیلدها را پر کنید."))

        ShellHarness.type(activity, "ایمیل یا شماره موبایل", user.email!!)
        ShellHarness.type(activity, "رمز عبور", "wrong-pass")
        ShellHarness.tap(activity, "ورود")
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(activity, "اطلاعات واردشده معتبر نیست.") })
        assertFalse(viewModel.state.value.isLoggedIn)

        // The phone number works as the login identifier, and here the view model is called
        // directly.
        viewModel.login(user.phone!!, "secret-pass")
        assertTrue(ShellHarness.waitFor { viewModel.state.value.isLoggedIn })
    }

    @Test
    fun registrationWaitsForTheEmailedCodeAndThenSignsIn() {
        val (_, viewModel) = started()
        var codeAsked = false
        viewModel.register("Mina", "mina@example.com", "secret-pass", "preset_avatar_02", onVerificationRequired = { codeAsked = true })
        assertTrue(ShellHarness.waitFor { codeAsked })
        assertEquals("کد تأیید برای شما ارسال شد", viewModel.state.value.authMessage)

        viewModel.verifyRegistration("000000")
        assertTrue(ShellHarness.waitFor { viewModel.state.value.error == "کد تأیید معتبر نیست" })
        // A made-up code was refused above; the real one is the store's latest register code for
        // this email.
        viewModel.verifyRegistration(stub.store.lastCode("mina@example.com", "register")!!.code)
        assertTrue(ShellHarness.waitFor { viewModel.state.value.isLoggedIn })
        assertEquals("Mina", stub.store.findUser("mina@example.com")!!.name)
    }

    @Test
    fun aForgottenPasswordIsResetWithTheCodeAndAChangedOneWithTheEmailedCode() {
        val user = ShellHarness.newUser("Ali")
        val (_, viewModel) = started()
        var resetOpened = false
        viewModel.requestPasswordReset(user.email!!) { resetOpened = true }
        assertTrue(ShellHarness.waitFor { resetOpened })
        var reset = false
        viewModel.resetPassword(stub.store.lastCode(user.email!!, "reset")!!.code, "new-secret-1") { reset = true }
        assertTrue(ShellHarness.waitFor { reset })
        // The same user object reports the new password, so the store updates the user in place.
        assertTrue(user.checkPassword("new-secret-1"))

        viewModel.login(user.email!!, "new-secret-1")
        assertTrue(ShellHarness.waitFor { viewModel.state.value.isLoggedIn })
        // Changing a password while signed in first requests an emailed code; the change code is
        // then read from the store.
        viewModel.preparePasswordChange()
        assertTrue(ShellHarness.waitFor { viewModel.state.value.passwordChangeEmailRequired })
        var changed = false
        viewModel.changePasswordWithCode(stub.store.lastCode(user.email!!, "change")!!.code, "new-secret-2") { changed = true }
        assertTrue(ShellHarness.waitFor { changed })
        assertEquals("رمز عبور با موفقیت تغییر کرد", viewModel.state.value.authMessage)
        assertTrue(user.checkPassword("new-secret-2"))
    }

    @Test
    fun signOutEndsTheSessionOnTheServer() {
        val user = ShellHarness.newUser("Neda")
        val (_, viewModel) = started()
        viewModel.login(user.email!!, "secret-pass")
        assertTrue(ShellHarness.waitFor { viewModel.state.value.isLoggedIn })
        // The token is read from a new AuthStore over the application, so it was persisted on the
        // device, and the store maps it to this user.
        val token = AuthStore(RuntimeEnvironment.getApplication()).getToken()!!
        assertEquals(user.id, stub.store.userForToken(token)?.id)

        viewModel.logout()
        // Logout counts as done only once the server no longer knows the token.
        assertTrue(ShellHarness.waitFor { stub.store.userForToken(token) == null })
        assertFalse(viewModel.state.value.isLoggedIn)
    }
}
