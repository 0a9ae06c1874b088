// Stand-in for the image picker library com.github.dhaval2404:imagepicker, which no registry here
// serves: only the members ProfileActivity calls. A picker that fails answers RESULT_ERROR with its
// message in the result intent.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent

object ImagePicker {

    const val RESULT_ERROR = Activity.RESULT_FIRST_USER

    const val EXTRA_ERROR = "image_picker.error"

    fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown error"
}
