/*
 * Declares the Retrofit endpoints the app calls for backups, closing the account, login, token
 * refresh, sign-up and card transfers. The suspend methods return a Response, so callers check the
 * HTTP status before they read the body. Login, refresh and sign-up instead return a Call that is
 * executed or enqueued. The nested data classes model the JSON that Gson reads: ServiceResponse
 * unwraps the top-level "data" object, and @Keep keeps the classes intact under shrinking so their
 * serialized names still match.
 */
package com.lorvinor.lernkartenapp.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lorvinor.lernkartenapp.models.BackupFile
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.*

interface ApiService {

    @POST("2.0/auth/backup_fetch")
    suspend fun fetchBackups(): Response<ServiceResponse<BackupList>>

    @POST("2.0/auth/close_account")
    suspend fun closeAccount(): Response<ServiceResponse<Result>>

    @FormUrlEncoded
    @POST("2.0/auth/backup_remove")
    suspend fun removeBackup(@Field("uid") uid: String): Response<ServiceResponse<Result>>

    // @Streaming leaves the body unbuffered, so the caller must read the stream and close the
    // ResponseBody itself.
    @Streaming
    @GET("2.0/auth/backup_restore")
    suspend fun restoreBackup(@Query("uid") uid: String): Response<ResponseBody>

    @FormUrlEncoded
    @POST("2.0/login")
    fun login(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("country") country: String
    ): Call<AuthResponse>

    @FormUrlEncoded
    @POST("2.0/refresh")
    fun refreshToken(
        @Field("refresh_token") refreshToken: String
    ): Call<AuthResponse>

    @FormUrlEncoded
    @POST("2.0/signup")
    fun signUp(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("email") email: String,
        @Field("country") country: String
    ): Call<AuthResponse>

    @Keep
    data class BackupList(
        @SerializedName("backups") val backups: List<BackupFile>
    )

    @Keep
    data class ServiceResponse<T>(
        @SerializedName("data") val data: T
    )

    @Keep
    data class Result(
        @SerializedName("result") val result: String
    )

    @Streaming
    @GET("2.0/transfer_download")
    suspend fun downloadTransfer(@Query("code") code: String, @Query("flashcards_left") flashcardsCount: String): Response<ResponseBody>

    // Each entry of files becomes one multipart part, and each key of metadata becomes a part with
    // that name and RequestBody.
    @Multipart
    @POST("2.0/transfer_upload")
    suspend fun uploadTransfer(
        @Part files: List<MultipartBody.Part>,
        @PartMap metadata: HashMap<String, RequestBody>
    ): Response<ServiceResponse<Result>>
}
