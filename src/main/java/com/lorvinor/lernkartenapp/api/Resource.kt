/*
 * Pairs a value with a load status for an observer. The companion factories build the three
 * states, and only error takes a message.
 */
package com.lorvinor.lernkartenapp.api

/** A loaded value with its state, as the backup list observes it. */
data class Resource<T>(@JvmField val status: Status, @JvmField val data: T?, @JvmField val message: String? = null) {
    enum class Status { SUCCESS, ERROR, LOADING }

    /**
     * These hold the same values as message and data, under the names that readers use.
     */
    @JvmField val errorMessage: String? = message
    @JvmField val backupFiles: T? = data

    companion object {
        @JvmStatic
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data)

        @JvmStatic
        fun <T> error(message: String?, data: T? = null): Resource<T> = Resource(Status.ERROR, data, message)

        @JvmStatic
        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data)
    }
}
