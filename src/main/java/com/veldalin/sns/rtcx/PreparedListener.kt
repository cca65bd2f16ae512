package com.veldalin.sns.rtcx

import android.media.MediaPlayer

/**
 * Starts the shared companion player once prepared, not the player passed to the callback.
 */
object PreparedListener : MediaPlayer.OnPreparedListener {

  override fun onPrepared(mediaPlayer: MediaPlayer?) {
    if (TRTCViewModule.Companion.mediaPlayer != null) {
      TRTCViewModule.Companion.mediaPlayer?.start()
    }
    TRTCViewModule.Companion.mediaPlayer?.isLooping
  }
}
