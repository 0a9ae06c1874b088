/*
 * Exposes profile data to the UI through LiveData, reading stored values from ProfileStorage and
 * changing the profile photo through ProfileApi. Local reads post a Profile or the manager's phone
 * right away. A photo change chains two network calls, an upload and then a profile update, and
 * reports the outcome on statusUploadPhoto and the new path on profilePhoto.
 */
package net.cyrito.pandaschool.main.profile

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import net.cyrito.pandaschool.api.ApiClient
import net.cyrito.pandaschool.main.profile.model.Manager
import net.cyrito.pandaschool.main.profile.model.PhotoProfile
import net.cyrito.pandaschool.main.profile.model.Profile
import net.cyrito.pandaschool.main.profile.model.StudyInfo
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfileViewModel: ViewModel() {

    /**
     * The mutable holder stays private and observers get the read-only view below.
     */
    private val _userDetails = MutableLiveData<Profile>()
    private val _callManager = MutableLiveData<String>()
    val _statusUploadPhoto = MutableLiveData<Boolean>()

    val _profilePhoto = MutableLiveData<String>()


    val userDetails: LiveData<Profile>
        get() = _userDetails

    val callManager: LiveData<String>
        get() = _callManager

    val statusUploadPhoto: LiveData<Boolean>
        get() = _statusUploadPhoto

    val profilePhoto: LiveData<String>
        get() = _profilePhoto

    fun fetchLocalProfile(){

        // A fresh ProfileStorage is read at call time, so the posted Profile is a snapshot and
        // later storage writes only reach observers when this is called again.
        val pref = ProfileStorage()

        _userDetails.postValue(Profile(
            name = pref.name,
            lastname = pref.lastname,
            photo = pref.photo,
            manager = Manager(pref.managerName, pref.managerPhoto, pref.managerPhone),
            info = StudyInfo(pref.studyDay, pref.studyTime, pref.studyAddress, pref.studyTeacher, pref.studyPhone, pref.studyRoom)
        )
        )

    }

    fun callToManager(){
        // Posts null if no manager phone was ever stored.
        _callManager.postValue(ProfileStorage().managerPhone)
    }


    // Uploads the image first, then sets the returned path as the profile photo
    fun changeProfilePhoto(filePath: String){
        val file = File(filePath)
        val reqFile : RequestBody = RequestBody.create(MediaType.parse("image/*"), file)
        // The file is sent under the form field name "files".
        val body = MultipartBody.Part.createFormData("files", file.name, reqFile)
        val api = ApiClient.createApiClient().create(ProfileApi::class.java)
        api.uploadImageFile(arrayOf(body))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The upload reply is taken as the photo path text. A blank reply, for example ""
                // or "  ", counts as failure, and the second request is never sent.
                val paths = it.string()
                if(paths.isBlank()) _statusUploadPhoto.postValue(false)
                else {
                    api.changeProfilePhoto(PhotoProfile(photoUrl = paths))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({

                            // True is posted before the path, and both are posted only after the
                            // server accepts the new photo URL.
                            _statusUploadPhoto.postValue(true)
                            _profilePhoto.postValue(paths)

                        }, { ex ->
                            Log.e("uploadErrUpd", ex.message ?: "")
                            _statusUploadPhoto.postValue(false)
                        })
                }

            }, { ex ->
                Log.e("uploadErr", ex.message ?: "")
                // A failed upload and a failed profile update both end in false, so observers
                // cannot tell which step failed.
                _statusUploadPhoto.postValue(false)

            })
    }
}
