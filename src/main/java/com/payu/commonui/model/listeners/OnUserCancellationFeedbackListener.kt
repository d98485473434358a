package com.payu.commonui.model.listeners

/**
 * OnUserCancellationFeedbackListener
 *
 * This listener listens for the feedback provided by the user for cancellation
 */
interface OnUserCancellationFeedbackListener {

    /**
     * onUserCancellationFeedbackReceived
     * Called with the reason chosen by the user; an empty string is sent when the sheet is cancelled
     * @param reason the cancellation reason
     */
    fun onUserCancellationFeedbackReceived(reason:String)
}
