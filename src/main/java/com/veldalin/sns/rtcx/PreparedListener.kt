/*
 * Starts the shared static media player once it finishes preparing, if one is still set.
 */
package com.veldalin.sns.rtcx

import android.media.MediaPlayer

object PreparedListener : MediaPlayer.OnPreparedListener {

  override fun onPrepared(mediaPlayer: MediaPlayer?) {
    if (TRTCViewModule.mediaPlayer != null) {
      TRTCViewModule.mediaPlayer?.start()
    }
    TRTCViewModule.mediaPlayer?.isLooping
  }
}
