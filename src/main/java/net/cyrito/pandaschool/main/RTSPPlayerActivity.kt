/*
 * Plays an RTSP stream with libVLC: the library and player live from onCreate to onDestroy, while
 * each onStart attaches the video layout and starts the URL from the rtsp_url extra, and onStop
 * stops and detaches.
 */
package net.cyrito.pandaschool.main

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import net.cyrito.pandaschool.R
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

class RTSPPlayerActivity : AppCompatActivity() {

    private var libVlc: LibVLC? = null
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var videoLayout: VLCVideoLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rtsp_player)

        libVlc = LibVLC(this)
        mediaPlayer = MediaPlayer(libVlc)
        videoLayout = findViewById(R.id.rtspVideoLayout)
    }

    override fun onStart() {
        super.onStart()

        mediaPlayer.attachViews(videoLayout, null, false, false)

        val rtspUrl = intent.getStringExtra("rtsp_url")

        val media = Media(libVlc, Uri.parse(rtspUrl))
        media.setHWDecoderEnabled(true, false)
        // Requests RTSP over TCP, with zero network caching and clock jitter.
        media.addOption(":rtsp-tcp=1")
        media.addOption(":tcp-caching=0")
        media.addOption(":clock-jitter=0")
        media.addOption(":adaptive-lowlatency=0")
        media.addOption(":skip-frames=0")

        mediaPlayer.media = media
        // The player keeps the media it was given, so the local reference is dropped right away.
        media.release()

        mediaPlayer.play()

    }

    override fun onStop() {
        super.onStop()

        mediaPlayer.stop()
        mediaPlayer.detachViews()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The player is released before the LibVLC instance it was created from.
        mediaPlayer.release()
        libVlc?.release()
    }
}
