/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): sign-in,
 * registration with a verification code, password forgot/reset/change, logout and the profile
 * (StreamingApi: register, auth/register/verify, login, auth/capabilities, auth/password/...,
 * logout, profile, me/avatar). Codes are "sent" through Store.send: they appear in the stub's log
 * and in store.outbox, never fixed.
 */
package stubs.backend

import java.util.concurrent.ConcurrentHashMap

private const val MIN_PASSWORD = 8

/** A registration waiting for its code, keyed by challenge id. */
private class PendingRegistration(val email: String?, val phone: String?, val password: String, val name: String?,
                                  val username: String?, val avatarPreset: String?, val code: String)

fun Router.authRoutes(store: Store) {
    val pending = ConcurrentHashMap<String, PendingRegistration>()

    fun userDto(u: User) = mapOf("id" to u.id, "name" to u.name, "email" to (u.email ?: u.phone ?: ""), "avatar" to u.avatarUrl)
    fun session(u: User) = mapOf("token" to store.newSession(u), "user" to userDto(u),
        "registrationPendingVerification" to false, "challengeId" to null)
    fun identifier(call: Call): Pair<String?, String?> {
        val email = call.json.get("email")?.takeIf { !it.isJsonNull }?.asString?.trim()?.lowercase()?.takeIf(String::isNotEmpty)
        val phone = call.json.get("phone")?.takeIf { !it.isJsonNull }?.asString?.trim()?.takeIf(String::isNotEmpty)
        if (email == null && phone == null) throw HttpError(422, "ایمیل یا شماره تلفن لازم است")
        return email to phone
    }
    fun checkNewPassword(password: String?, confirmation: String? = password) {
        if (password == null || password.length < MIN_PASSWORD) throw HttpError(422, "رمز عبور باید دست‌کم $MIN_PASSWORD نویسه باشد")
        if (password != confirmation) throw HttpError(422, "تکرار رمز عبور یکسان نیست")
    }
    fun String?.str(call: Call) = this?.let { call.json.get(it) }?.takeIf { !it.isJsonNull }?.asString

    get("auth/capabilities", open = true) { call ->
        call.json(mapOf("registrationEnabled" to true, "emailPasswordLoginEnabled" to true, "phonePasswordLoginEnabled" to true,
            "emailVerificationEnabled" to true, "passwordRecoveryEnabled" to true, "passwordMinLength" to MIN_PASSWORD))
    }

    post("register", open = true) { call ->
        val (email, phone) = identifier(call)
        val password = "password".str(call)
        checkNewPassword(password)
        val username = "username".str(call)?.trim()?.lowercase()?.takeIf(String::isNotEmpty)
        if (store.findUser(email ?: phone) != null) throw HttpError(422, "این حساب پیش‌تر ساخته شده است")
        if (username != null && store.findUser(username) != null) throw HttpError(422, "این نام کاربری گرفته شده است")
        val challengeId = "challengeId".str(call)
        val code = "code".str(call)
        if (challengeId != null && code != null) {
            // The phone path: the registration is sent again with its code.
            val waiting = pending[challengeId]
            if (waiting == null || waiting.code != code || waiting.phone != phone || waiting.email != email) {
                return@post call.json(mapOf("token" to null, "user" to null, "registrationPendingVerification" to true, "challengeId" to challengeId))
            }
            pending.remove(challengeId)
            return@post call.json(session(create(store, waiting)))
        }
        val sent = store.send(email ?: phone!!, "register")
        pending[sent.challengeId] = PendingRegistration(email, phone, password!!, "name".str(call), username, "avatarPreset".str(call), sent.code)
        call.json(mapOf("token" to null, "user" to null, "registrationPendingVerification" to true, "challengeId" to sent.challengeId))
    }

    post("auth/register/verify", open = true) { call ->
        val email = "email".str(call)?.trim()?.lowercase()
        val challengeId = "challengeId".str(call) ?: throw HttpError(422, "challengeId لازم است")
        val waiting = pending[challengeId]
        if (waiting == null || waiting.email != email || waiting.code != "code".str(call)) {
            return@post call.json(mapOf("token" to null, "user" to null, "registrationPendingVerification" to true, "challengeId" to challengeId))
        }
        if (store.findUser(email) != null) throw HttpError(422, "این حساب پیش‌تر ساخته شده است")
        pending.remove(challengeId)
        call.json(session(create(store, waiting)))
    }

    post("login", open = true) { call ->
        val (email, phone) = identifier(call)
        val user = store.findUser(email ?: phone)
        if (user == null || !user.checkPassword("password".str(call))) throw HttpError(422, "نام کاربری یا رمز عبور نادرست است")
        call.json(session(user))
    }

    post("logout") { call ->
        call.header("Authorization")?.removePrefix("Bearer ")?.trim()?.let(store::endSession)
        call.ok()
    }

    post("auth/password/forgot", open = true) { call ->
        val (email, phone) = identifier(call)
        val address = email ?: phone!!
        // An unknown address gets the same answer, with a challenge no code can open.
        val challengeId = if (store.findUser(address) != null) store.send(address, "reset").challengeId else store.randomToken(8)
        call.json(mapOf("accepted" to true, "challengeId" to challengeId, "expiresIn" to 600, "requiresEmailCode" to true))
    }

    post("auth/password/reset", open = true) { call ->
        val (email, phone) = identifier(call)
        val address = email ?: phone!!
        val sent = store.lastCode(address, "reset")
        val user = store.findUser(address)
        val password = "password".str(call)
        checkNewPassword(password, "password_confirmation".str(call))
        if (user == null || sent == null || sent.challengeId != "challengeId".str(call) || sent.code != "code".str(call)) {
            return@post call.json(mapOf("passwordChanged" to false, "passwordReset" to false))
        }
        user.setPassword(password!!)
        store.outbox.remove(sent)
        store.endSessions(user.id)
        call.json(mapOf("passwordChanged" to false, "passwordReset" to true))
    }

    post("auth/password/change/request") { call ->
        val sent = store.send(call.user.email ?: call.user.phone!!, "change")
        call.json(mapOf("accepted" to true, "challengeId" to sent.challengeId, "expiresIn" to 600, "requiresEmailCode" to true))
    }

    post("auth/password/change") { call ->
        val user = call.user
        val password = "password".str(call)
        checkNewPassword(password, "password_confirmation".str(call))
        val challengeId = "challengeId".str(call)
        val proven = if (challengeId != null) {
            store.lastCode(user.email ?: user.phone!!, "change")
                ?.takeIf { it.challengeId == challengeId && it.code == "code".str(call) }
                ?.also { store.outbox.remove(it) } != null
        } else user.checkPassword("currentPassword".str(call))
        if (proven) user.setPassword(password!!)
        call.json(mapOf("passwordChanged" to proven, "passwordReset" to false))
    }

    get("profile") { call -> call.json(profileDto(call.user)) }

    patch("profile") { call ->
        val user = call.user
        val username = "username".str(call)?.trim()?.lowercase()?.takeIf(String::isNotEmpty)
        if (username != null && store.findUser(username)?.let { it.id != user.id } == true) {
            throw HttpError(422, "این نام کاربری گرفته شده است")
        }
        "name".str(call)?.takeIf(String::isNotBlank)?.let { user.name = it }
        user.username = username ?: user.username
        "avatarPreset".str(call)?.let { user.avatarPreset = it }
        for (key in PROFILE_FIELDS) if (call.json.has(key)) {
            val value = call.json.get(key)
            user.profile[key] = when {
                value.isJsonNull -> null
                value.asJsonPrimitive.isBoolean -> value.asBoolean
                else -> value.asString
            }
        }
        call.ok()
    }

    post("me/avatar") { call ->
        val user = call.user
        val image = multipartFile(call) ?: throw HttpError(422, "تصویر لازم است")
        user.avatarBytes = image
        user.avatarUrl = "${store.origin}/media/avatars/${user.id}?v=${store.nextId()}"
        call.json(mapOf("avatarUrl" to user.avatarUrl))
    }

    get("/media/avatars/{userId}", open = true) { call ->
        val bytes = store.users[call.param("userId")]?.avatarBytes ?: throw HttpError(404, "no avatar")
        call.media(bytes, "image/jpeg")
    }
}

private val PROFILE_FIELDS = listOf("displayName", "gender", "dateOfBirth", "motherTongue", "englishLevel",
    "notifyMovieSuggestions", "notifyLearning", "notifyEmailPromo")

private fun create(store: Store, waiting: PendingRegistration): User {
    val user = User("u-${store.nextId()}", waiting.email, waiting.phone, waiting.password,
        waiting.name?.takeIf(String::isNotBlank) ?: waiting.username ?: (waiting.email ?: waiting.phone!!).substringBefore('@'),
        waiting.username, waiting.avatarPreset)
    store.users[user.id] = user
    return user
}

fun profileDto(u: User): Map<String, Any?> {
    val p = u.profile
    val filled = listOf(u.name, p["displayName"], u.email, u.phone, u.avatarUrl ?: u.avatarPreset, p["gender"],
        p["dateOfBirth"], p["motherTongue"], p["englishLevel"], u.username).count { it != null && it != "" }
    return mapOf(
        "id" to u.id, "name" to u.name, "displayName" to (p["displayName"] ?: u.name), "email" to u.email,
        "avatarUrl" to u.avatarUrl, "avatarPreset" to u.avatarPreset, "phoneNumber" to u.phone,
        "gender" to p["gender"], "dateOfBirth" to p["dateOfBirth"], "motherTongue" to p["motherTongue"],
        "englishLevel" to p["englishLevel"], "notifyMovieSuggestions" to (p["notifyMovieSuggestions"] ?: true),
        "notifyLearning" to (p["notifyLearning"] ?: true), "notifyEmailPromo" to (p["notifyEmailPromo"] ?: false),
        "profileCompletion" to filled / 10f, "username" to u.username,
    )
}

/** The first file part of a multipart/form-data body. */
fun multipartFile(call: Call): ByteArray? {
    val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf(String::isNotEmpty) ?: return null
    val body = okio.Buffer().write(call.bytes)
    val reader = okhttp3.MultipartReader(body, boundary)
    while (true) {
        val part = reader.nextPart() ?: return null
        val disposition = part.headers["Content-Disposition"].orEmpty()
        val bytes = part.body.readByteArray()
        if ("filename=" in disposition) return bytes
    }
}
