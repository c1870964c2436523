package com.lorvinor.lernkartenapp.api

import android.content.Context
import android.content.SharedPreferences

/**
 * The signed-in account: access token, refresh token and user name, kept in one preferences file
 * (the app's "prefs" file) for every reader.
 */
class AccountSession(private val preferences: SharedPreferences) {
    /** The token pair as the callers read it. */
    class Tokens(@JvmField var accessToken: String?, @JvmField var refreshToken: String?)

    /** The user name with its access token. */
    class Credentials(@JvmField var username: String?, @JvmField var token: String?)

    @JvmField var accessToken: String? = preferences.getString(KEY_ACCESS, null)
    @JvmField var refreshToken: String? = preferences.getString(KEY_REFRESH, null)
    @JvmField var username: String? = preferences.getString(KEY_USERNAME, null)

    val tokens: Tokens get() = Tokens(accessToken, refreshToken)

    fun tokens(): Tokens = tokens

    fun getCredentials(): Credentials = Credentials(username, accessToken)

    fun account(): Credentials = getCredentials()

    /** Stores a login, signup or refresh answer. */
    @Synchronized
    fun save(response: AuthResponse) {
        accessToken = response.accessToken
        refreshToken = response.refreshToken
        if (response.username != null) username = response.username
        preferences.edit()
            .putString(KEY_ACCESS, accessToken)
            .putString(KEY_REFRESH, refreshToken)
            .putString(KEY_USERNAME, username)
            .commit()
    }

    @Synchronized
    fun clear() {
        accessToken = null
        refreshToken = null
        username = null
        preferences.edit().remove(KEY_ACCESS).remove(KEY_REFRESH).remove(KEY_USERNAME).commit()
    }

    fun logout() = clear()

    companion object {
        const val KEY_ACCESS = "account_access_token"
        const val KEY_REFRESH = "account_refresh_token"
        const val KEY_USERNAME = "account_username"

        /** The preferences file that keeps the session (the one the account screens read). */
        const val PREFERENCES_FILE = "prefs"

        /** The session of the app's "prefs" file; its tokens are null when nobody is signed in. */
        @JvmStatic
        fun load(context: Context): AccountSession? = load(context.getSharedPreferences(PREFERENCES_FILE, 0))

        /** The session kept in preferences (null only without preferences); a login is saved into it. */
        @JvmStatic
        fun load(preferences: SharedPreferences?): AccountSession? = preferences?.let { AccountSession(it) }

        @JvmStatic
        fun fromPreferences(preferences: SharedPreferences?): AccountSession? = load(preferences)

        fun loadSession(preferences: SharedPreferences?): AccountSession? = load(preferences)

        val provider: Companion get() = this
    }
}
