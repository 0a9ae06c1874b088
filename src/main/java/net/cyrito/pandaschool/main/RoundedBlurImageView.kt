/*
 * Every constructor ends in init, which asks Glide to load the bundled live stream mipmap into
 * this same view, so the picture appears whether the view is built in code or inflated from a
 * layout. The crop, rounding and blur run as one bitmap transformation, in the order listed.
 */
package net.cyrito.pandaschool.main

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import net.cyrito.pandaschool.R

/**
 * Image view that shows the live stream picture cropped, with rounded corners and blurred.
 */
class RoundedBlurImageView : AppCompatImageView {

    /**
     * Radius in pixels handed to RoundedCorners; it runs after the crop, so the corners are cut on
     * the final cropped frame.
     */
    private val cornerRadius = 32

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        val transformation =
            MultiTransformation<Bitmap>(
                CenterCrop(),
                RoundedCorners(cornerRadius),
                BlurTransformation(20))

       Glide.with(this)
            .load(R.mipmap.live_stream_image)
            .apply(RequestOptions.bitmapTransform(transformation))
            .into(this)
    }
}
