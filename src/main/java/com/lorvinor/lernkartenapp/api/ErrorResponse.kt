package com.lorvinor.lernkartenapp.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Error body of every call: {"error": "<code>"}. */
@Keep
data class ErrorResponse(@JvmField @SerializedName("error") val error: String?)
