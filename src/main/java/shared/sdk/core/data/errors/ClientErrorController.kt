package shared.sdk.core.data.errors

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Reports the errors that the SDK meets in what it is sent.
 */
class ClientErrorController {
    fun sendClientError(message: String) {
        DraraTixLog.e("Client error: $message")
    }
}
