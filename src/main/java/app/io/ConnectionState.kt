package app.io

/** Whether a connection is up (CallbackHandler kind 2). */
class ConnectionState {
    @JvmField var isConnected = false
}
