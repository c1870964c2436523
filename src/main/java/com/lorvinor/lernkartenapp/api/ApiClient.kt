package com.lorvinor.lernkartenapp.api

import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the clients of the account service. The base URL is the default preference
 * "api_base_url", else the string resource api_base_url. The authenticated service sends the
 * session's access token and, on a 401, renews it once through refresh and retries.
 */
object ApiClient {
    private var baseUrl: String = ""

    @JvmField
    var retrofit: Retrofit = build(currentBaseUrl())

    @JvmField
    var apiService: ApiService = retrofit.create(ApiService::class.java)

    private fun currentBaseUrl(): String {
        val context = MainApplication.instance.context
        val url = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("api_base_url", null) ?: context.getString(R.string.api_base_url)
        return if (url.endsWith("/")) url else "$url/"
    }

    private fun client(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)

    private fun build(url: String, httpClient: OkHttpClient = client().build()): Retrofit {
        baseUrl = url
        return Retrofit.Builder()
            .baseUrl(url)
            .client(httpClient)
            // The screens' callbacks run on the main thread, on a device and under Robolectric alike.
            .callbackExecutor(ContextCompat.getMainExecutor(MainApplication.instance.context))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /** Rebuilds the shared instances when the base URL setting changed. */
    @Synchronized
    private fun refresh() {
        val url = currentBaseUrl()
        if (url != baseUrl) {
            retrofit = build(url)
            apiService = retrofit.create(ApiService::class.java)
        }
    }

    /** The service for calls without an account. */
    @JvmStatic
    fun create(): ApiService {
        refresh()
        return apiService
    }

    @JvmStatic
    fun getApiService(): ApiService = create()

    /** The service for the account's calls (2.0/auth/...). */
    @JvmStatic
    fun getService(session: AccountSession): ApiService {
        refresh()
        val httpClient = client()
            .addInterceptor { chain ->
                val token = session.accessToken
                val request = if (token.isNullOrEmpty()) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }
            .authenticator(TokenRenewer(session))
            .build()
        return retrofit.newBuilder().client(httpClient).build().create(ApiService::class.java)
    }

    @JvmStatic
    fun create(session: AccountSession): ApiService = getService(session)

    @JvmStatic
    fun createService(session: AccountSession): ApiService = getService(session)

    /** On a 401, renews the tokens once through refresh; without that, the 401 passes through. */
    private class TokenRenewer(val session: AccountSession) : Authenticator {
        override fun authenticate(route: Route?, response: Response): Request? {
            if (response.priorResponse != null) return null
            val sent = response.request.header("Authorization")
            synchronized(session) {
                // Another call may have renewed the tokens meanwhile.
                if (session.accessToken != null && sent != "Bearer ${session.accessToken}") {
                    return response.request.newBuilder().header("Authorization", "Bearer ${session.accessToken}").build()
                }
                val refreshToken = session.refreshToken ?: return null
                val renewed = try {
                    create().refreshToken(refreshToken).execute()
                } catch (e: Exception) {
                    return null
                }
                val body = renewed.body()
                if (!renewed.isSuccessful || body?.accessToken == null) return null
                session.save(body)
                return response.request.newBuilder().header("Authorization", "Bearer ${body.accessToken}").build()
            }
        }
    }
}
