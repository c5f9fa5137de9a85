package com.vk.core.network

/** The server's clock against the device's: [serverTimeDiff] is how far the server runs ahead, in ms. */
object TimeProvider {

    @JvmStatic
    var serverTimeDiff = 0L

    /** A server time in ms as the device's time. */
    @JvmStatic
    fun toLocalTime(serverTime: Long): Long = serverTime - serverTimeDiff
}
