// Stand-in for LibVLC's VLCVideoLayout (see ../LibVLC.kt): the view a player attaches to.
package org.videolan.libvlc.util

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class VLCVideoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
