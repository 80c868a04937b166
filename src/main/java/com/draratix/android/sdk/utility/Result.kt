package com.draratix.android.sdk.utility

/**
 * The outcome of work that can fail: its value, or what went wrong.
 */
sealed class Result<out T> {
    class Success<out T>(val value: T) : Result<T>()
    class Failure(val message: String) : Result<Nothing>()
}
