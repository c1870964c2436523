package com.lorvinor.lernkartenapp.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Body of login, signup and refresh: the token pair and the account name. */
@Keep
data class AuthResponse(
    @JvmField @SerializedName("access_token") val accessToken: String?,
    @JvmField @SerializedName("refresh_token") val refreshToken: String?,
    @JvmField @SerializedName("username") val username: String?,
    @JvmField @SerializedName("expires_in") val expiresIn: Long = 0
)
