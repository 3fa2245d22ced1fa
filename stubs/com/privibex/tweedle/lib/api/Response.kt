// Stand-in for the Tweedle library's Response (the Tweedle library is not served).
package com.privibex.tweedle.lib.api

sealed class Response<out T> {
    data class Success<out T>(val data: T) : Response<T>()
    data class Error(val exception: Exception) : Response<Nothing>()
}
