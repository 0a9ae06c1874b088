/*
 * Shows the signed-in user's profile, lets them change the avatar from the gallery or camera, call
 * their manager, or log out. onCreate first registers observers on ProfileViewModel's LiveData and
 * then calls fetchLocalProfile, which fills the text views and avatar. A tap on the avatar goes
 * through a permission check, then a source dialog, then a gallery or camera launch. The chosen
 * Uri comes back in onActivityResult, is turned into a file path and is handed to
 * viewModel.changeProfilePhoto, whose outcome arrives as a toast through statusUploadPhoto.
 * photoUri is shared by openCamera, onActivityResult and the saved instance state.
 */
package net.cyrito.pandaschool.main.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.makeramen.roundedimageview.RoundedImageView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.cyrito.pandaschool.R
import net.cyrito.pandaschool.auth.data.AuthStorage
import net.cyrito.pandaschool.auth.ui.AuthActivity

class ProfileActivity : AppCompatActivity() {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both must
     * use this same value.
     */
    private val REQUEST_PERMISSION_CODE = 123
    private var currentPhotoPath: String? = null
    /**
     * Points to the MediaStore entry that openCamera creates before the camera starts.
     * onActivityResult reads it on success and deletes it on cancel.
     */
    private var photoUri: Uri? = null
    // READ_MEDIA_IMAGES exists from Android 13; older versions read photos with the storage
    // permission.
    private val imagePermission =
        if (Build.VERSION.SDK_INT >= 33) android.Manifest.permission.READ_MEDIA_IMAGES
        else android.Manifest.permission.READ_EXTERNAL_STORAGE


    /**
     * Assigned in onCreate; any access before that throws because of lateinit.
     */
    lateinit var viewModel: ProfileViewModel

    companion object {
        /**
         * These codes tell onActivityResult which launch a result belongs to: 1 for the gallery, 2
         * for the camera.
         */
        private const val REQUEST_IMAGE_PICK = 1
        private const val REQUEST_IMAGE_CAPTURE = 2
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // Kept across recreation, which can happen while the camera app is open.
        photoUri = savedInstanceState?.getParcelable("photoUri")

        // create is called on the factory directly, so this activity builds the instance instead
        // of looking it up in its ViewModelStore.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(ProfileViewModel::class.java)


        // Both this observer and userDetails.photo call setProfileImage, so whichever fires last
        // decides the avatar shown.
        viewModel.profilePhoto.observe(this) { photo -> setProfileImage(photo) }
        viewModel.userDetails.observe(this) { userDetails ->

            findViewById<TextView>(R.id.tv_profile_email).text = ""
            findViewById<TextView>(R.id.tv_profile_username).text = getString(
                R.string.profile_username,
                userDetails.name,
                userDetails.lastname
            )
            findViewById<TextView>(R.id.tv_profile_study_schedule).text = getString(
                R.string.profile_schedule,
                userDetails.info?.day,
                userDetails.info?.time
            )
            findViewById<TextView>(R.id.tv_profile_study_address).text =
                "${userDetails.info?.address} ${userDetails.info?.room}"
            findViewById<TextView>(R.id.tv_profile_study_phone).text = userDetails.info?.phone
            findViewById<TextView>(R.id.tv_profile_study_teacher).text = userDetails.info?.teacher
            // The email comes from ProfileStorage, not from userDetails.
            findViewById<TextView>(R.id.tv_profile_email).text = ProfileStorage().email
            findViewById<TextView>(R.id.tv_profile_manager).text =
                getString(R.string.profile_text_hint_call_to_manager, userDetails.manager?.name)

            // The avatar is replaced only when the account has a photo name.
            userDetails.photo?.let { photo -> setProfileImage(photo) }
        }

        // Only the phone number comes from the ViewModel; the manager's photo and name are read
        // from ProfileStorage when the event fires.
        viewModel.callManager.observe(this) { phone ->
            createManagerDialog(
                phone,
                ProfileStorage().managerPhoto,
                ProfileStorage().managerName
            )
        }

        // Called after the profile observers are registered, so the values it posts reach the
        // views. LiveData also delivers the latest value to observers added later.
        viewModel.fetchLocalProfile()

        // true shows the success toast and false shows the error toast; each value posted gives
        // one toast.
        viewModel.statusUploadPhoto.observe(this) { statusUploadPhoto ->
            if (statusUploadPhoto) {
                Toast.makeText(
                    this,
                    getString(R.string.profile_text_success_upload_photo),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.profile_text_error_upload_photo),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Logout clears the stored token and auth flag. CLEAR_TASK together with NEW_TASK empties
        // the back stack, so Back cannot return to this screen.
        findViewById<CardView>(R.id.btn_profile_logout).setOnClickListener {
            AuthStorage().token = null
            AuthStorage().authStatus = false

            val intent = Intent(this, AuthActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        findViewById<CardView>(R.id.btn_profile_call_to_manager).setOnClickListener {
            viewModel.callToManager()
        }

        // With permission already granted, the source dialog opens at once. Otherwise an
        // explanation dialog comes first, and the system answer arrives in
        // onRequestPermissionsResult.
        findViewById<RoundedImageView>(R.id.iv_user_avatar_placeholder).setOnClickListener {

            if (checkPermission()) {
                showImageDialog()
            } else {
                requestPermission()
            }

        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call. The
     * manager photo name is appended to the server base address, like setProfileImage does.
     */
    private fun createManagerDialog(phone: String?, photo: String?, name: String?) {
        val alertDialog = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_auth_manager, null)

        val callToManagerBtn = view.findViewById<ExtendedFloatingActionButton>(
            R.id.btn_auth_call_to_manager
        )
        // Uri.fromParts builds the tel: Uri and encodes the phone string as its scheme-specific
        // part.
        callToManagerBtn.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.fromParts("tel", phone, null)
                )
            )
        }

        view.findViewById<TextView>(R.id.tv_manager_name).text = name
        Glide
            .with(this)
            .load("https://app.school.example/${photo}")
            .centerCrop()
            .placeholder(R.drawable.ic_account).into(view.findViewById<ImageView>(R.id.iv_manager_avatar))


        alertDialog.setView(view)
        val alert = alertDialog.create()
        // The title feature has to be requested before show. The transparent window background
        // lets the inflated layout draw its own shape.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alert.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alert.show()
        // This listener is attached after create because it needs the alert instance to dismiss
        // it.
        view.findViewById<ImageView>(R.id.btn_auth_close_dialog).setOnClickListener {
            alert.dismiss()
        }
    }

    private fun pickImageFromGallery() {
        // The picker returns the chosen image as a content Uri in the result intent's data.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, REQUEST_IMAGE_PICK)
    }

    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFileName = "JPEG_$timeStamp"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile inserts random digits between the prefix and ".jpg", so two calls in the
        // same second still get different files.
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)
        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * The empty MediaStore row is inserted before launch so the camera writes into it through
     * EXTRA_OUTPUT. The result intent then carries no Uri, which is why photoUri is kept.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "pandaAppCamera" + Date())
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        photoUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
    }

    private fun showImageDialog() {
        // The click is dispatched by matching the label text, so these strings and the when
        // branches must stay identical.
        val options = arrayOf("Gallery", "Camera")
        val builder = AlertDialog.Builder(this)

        builder.setTitle("Choose an option")
        builder.setItems(options) { dialog, which ->
            when (options[which]) {
                "Gallery" -> pickImageFromGallery()
                "Camera" -> openCamera()
            }
        }

        builder.show()
    }

    /**
     * The relative name is appended to the server base address; the placeholder shows while
     * loading.
     */
    private fun setProfileImage(profilePhotoName: String) {
        Glide
            .with(this)
            .load("https://app.school.example/${profilePhotoName}")
            .centerCrop()
            .placeholder(R.drawable.ic_account)
            .into(findViewById<RoundedImageView>(R.id.iv_user_avatar))

    }

    private fun requestPermission() {
        AlertDialog.Builder(this)
            .setTitle("Permission Needed")
            .setMessage("We need your permission to access photos for selecting an image.")
            .setPositiveButton("OK") { _, _ ->
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(imagePermission),
                    REQUEST_PERMISSION_CODE
                )
            }
            .setNegativeButton("Cancel") { _, _ -> }
            .show()
    }

    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, imagePermission) == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // grantResults is empty when the request is interrupted. Only index 0 is checked
            // because a single permission is requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageDialog()
            } else {
                showMessage(
                    "Доступ запрещен",
                    "Вы запретили доступ к фотографиям. Вы можете предоставить разрешение в настройках.."
                )
            }
        }
    }


    private fun showMessage(title: String, message: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }


    // Resolves a content Uri to the file path stored in its _data column
    private fun getFilePathFromUri(context: Context, uri: Uri?): String? {
        // Returns null when uri is null, the query returns no cursor, or the cursor has no rows.
        // use closes the cursor on every path.
        if (uri == null) return null
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context.contentResolver.query(uri, projection, null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                val columnIndex =
                    it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                return it.getString(columnIndex)
            }
        }
        return null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that a camera result delivered after recreation still finds the inserted entry.
        outState.putParcelable("photoUri", photoUri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        // Only RESULT_OK, a cancel and the picker's error code are handled. A cancelled camera
        // leaves no empty entry behind.
        when (resultCode) {
            Activity.RESULT_OK -> {
                // A request code other than the two known ones leaves uri null.
                var uri: Uri? = null
                when (requestCode) {
                    REQUEST_IMAGE_PICK -> {
                        uri = imageReturnedIntent?.data
                    }

                    REQUEST_IMAGE_CAPTURE -> {
                        uri = photoUri
                    }
                }
                // A null path becomes an empty string for the ViewModel, for example when the
                // query finds no row.
                val path = getFilePathFromUri(this, uri)
                viewModel.changeProfilePhoto(path ?: "")
            }

            Activity.RESULT_CANCELED -> {
                // Only a cancelled camera launch removes its empty MediaStore row; a cancelled
                // gallery pick needs nothing.
                if (requestCode == REQUEST_IMAGE_CAPTURE) photoUri?.let { contentResolver.delete(it, null, null) }
            }

            ImagePicker.RESULT_ERROR -> {
                // The error message is read from the returned intent by ImagePicker.getError.
                Toast.makeText(this, ImagePicker.getError(imageReturnedIntent), Toast.LENGTH_SHORT)
                    .show()
            }
        }

    }

}
