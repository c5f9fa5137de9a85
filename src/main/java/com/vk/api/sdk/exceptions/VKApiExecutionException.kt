package com.vk.api.sdk.exceptions

/** The API's error answer to a call: its code and message. */
class VKApiExecutionException(val code: Int, val apiMethod: String, val errorMsg: String) :
        RuntimeException("$apiMethod failed: $code $errorMsg")
