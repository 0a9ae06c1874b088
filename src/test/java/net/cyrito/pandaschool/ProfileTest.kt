/*
 * Robolectric tests of ProfileActivity: the stored details, calling the manager, logging out, and
 * uploading a photo from the gallery or the camera. PickedImages resolves a picked URI's path back
 * to a file. Its insert creates a real temp file, so a camera result has bytes to upload.
 * pickFromGallery chooses the first source and returns a picked URI, and each upload is checked
 * byte for byte in backend.uploads.
 */
package net.cyrito.pandaschool

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import java.io.File
import net.cyrito.pandaschool.auth.data.AuthStorage
import net.cyrito.pandaschool.auth.ui.AuthActivity
import net.cyrito.pandaschool.main.profile.ProfileActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Answers a picked image's file path, as the media store does: content://picked/<path>. */
class PickedImages : ContentProvider() {
    override fun onCreate() = true
    /**
     * Projection, selection and order are ignored, and the one row holds the URI's path.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(uri.path)) }
    override fun getType(uri: Uri): String? = null
    /**
     * Each call ignores its arguments, creates a new temp .jpg and returns its path under the
     * "picked" authority, which query resolves back.
     */
    override fun insert(uri: Uri, values: ContentValues?) = Uri.parse("content://picked" + File.createTempFile("camera", ".jpg").path)
    /**
     * Delete and update change nothing and report 0 rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

class ProfileTest : AppTest() {

    private fun ProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theProfileShowsTheStoredDetailsDialsTheManagerAndLogsOut() {
        signIn()
        val profile = start(ProfileActivity::class.java)
        assertEquals("Anna Lee", profile.text(R.id.tv_profile_username))
        assertEquals("Mon, Wed, 16:00", profile.text(R.id.tv_profile_study_schedule))
        assertEquals("5 Garden Street 12", profile.text(R.id.tv_profile_study_address))
        assertEquals("Maria Brown", profile.text(R.id.tv_profile_study_teacher))
        assertEquals("79000000200", profile.text(R.id.tv_profile_study_phone))
        assertEquals("anna@school.example", profile.text(R.id.tv_profile_email))
        assertEquals("Call your manager Olga Grey", profile.text(R.id.tv_profile_manager))

        profile.findViewById<View>(R.id.btn_profile_call_to_manager).performClick()
        // Runs the looper so the dialog opened by the click is shown before it is read.
        idle()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btn_auth_call_to_manager).performClick()
        assertEquals("tel:79000000100", shadowOf(profile).nextStartedActivity.dataString)

        profile.findViewById<View>(R.id.btn_profile_logout).performClick()
        val auth = shadowOf(profile).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, auth.component?.className)
        // Login starts in a new, cleared task, so back cannot return to the profile. The stored
        // token and status must also be cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, auth.flags)
        assertNull(AuthStorage().token)
        assertFalse(AuthStorage().authStatus)
    }

    private fun pickFromGallery(profile: ProfileActivity, file: File) {
        // Item 0 of the source chooser is the gallery. The camera test clicks item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The result URI carries the file's path, which PickedImages' query returns.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://picked${file.path}")))
    }

    @Test
    fun aPickedImageIsUploadedAndBecomesTheStudentsPhoto() {
        Robolectric.setupContentProvider(PickedImages::class.java, "picked")
        signIn()
        val profile = start(ProfileActivity::class.java)
        // The permission is granted first, so the avatar tap goes straight to the source chooser.
        shadowOf(profile.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        profile.findViewById<View>(R.id.iv_user_avatar_placeholder).performClick()
        // The bytes include 0 and 255, so any change to the upload shows.
        val image = File.createTempFile("avatar", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 0, 255.toByte())) }
        pickFromGallery(profile, image)
        waitFor("the success toast") { ShadowToast.getTextOfLatestToast() == "The photo is updated" }
        val path = backend.student(1).photoUrl
        assertEquals("uploads/1-${image.name}", path)
        assertArrayEquals(image.readBytes(), backend.uploads[path])

        // The same steps with the server stopped must give the failure toast.
        serverDown()
        profile.findViewById<View>(R.id.iv_user_avatar_placeholder).performClick()
        pickFromGallery(profile, image)
        waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() == "The photo could not be uploaded" }
    }

    @Test
    fun aPhotoTakenWhileTheScreenIsRecreatedIsUploaded() {
        Robolectric.setupContentProvider(PickedImages::class.java, "picked")
        // Registering under the media store authority makes the camera's output URI come from
        // insert, which creates a real temp file.
        Robolectric.setupContentProvider(PickedImages::class.java, MediaStore.AUTHORITY)
        signIn()
        val controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        shadowOf(controller.get().application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        controller.get().findViewById<View>(R.id.iv_user_avatar_placeholder).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val camera = shadowOf(controller.get()).nextStartedActivityForResult
        // Writes the photo into the file the camera intent points at.
        File(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeBytes(byteArrayOf(7, 8, 9))
        // The activity is rebuilt before the result arrives, so the upload works only if the
        // output location survives recreation.
        shadowOf(controller.recreate().get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null)
        waitFor("the success toast") { ShadowToast.getTextOfLatestToast() == "The photo is updated" }
        assertArrayEquals(byteArrayOf(7, 8, 9), backend.uploads[backend.student(1).photoUrl])
    }

    @Test
    fun aRefusedPermissionIsExplained() {
        signIn()
        val profile = start(ProfileActivity::class.java)
        profile.findViewById<View>(R.id.iv_user_avatar_placeholder).performClick()
        // Without the permission, the avatar tap shows a dialog whose positive button requests
        // READ_MEDIA_IMAGES.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(profile).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions)
        // The denial is delivered by hand, and the screen must answer with a dialog bearing that
        // title.
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Доступ запрещен", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }
}
