/*
 * Posted runnable that reports a successful room entry to the listener's module.
 */
package com.veldalin.sns.rtcx

class EnterRoomSuccessRunnable(private val listener: TRTCRoomListener) : Runnable {

  override fun run() {
    listener.module.enterRoomSuccessEvent(true)
  }
}
