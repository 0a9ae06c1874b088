// Stand-in for LibVLC's MediaPlayer (see LibVLC.kt): keeps its media, whether it plays and the
// layout it is attached to; no picture is drawn.
package org.videolan.libvlc

import org.videolan.libvlc.util.VLCVideoLayout

class MediaPlayer(val libVlc: LibVLC?) {

    var media: Media? = null
        set(value) {
            value?.retain()
            field?.release()
            field = value
        }

    var isPlaying = false
        private set

    var videoLayout: VLCVideoLayout? = null
        private set

    fun attachViews(layout: VLCVideoLayout, displayManager: Any?, enableSubtitles: Boolean, useTextureView: Boolean) {
        videoLayout = layout
    }

    fun detachViews() {
        videoLayout = null
    }

    fun play() {
        isPlaying = media != null
    }

    fun stop() {
        isPlaying = false
    }

    fun release() {
        stop()
        media = null
    }
}
