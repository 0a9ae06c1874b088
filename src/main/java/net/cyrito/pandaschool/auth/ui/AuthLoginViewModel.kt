/*
 * Sends a phone and password login request off the main thread, saves the returned token and user
 * data to an AuthStorage, and reports progress and outcome through two LiveData streams.
 */
package net.cyrito.pandaschool.auth.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import net.cyrito.pandaschool.api.ApiClient
import net.cyrito.pandaschool.auth.data.AuthApi
import net.cyrito.pandaschool.auth.data.AuthStorage
import net.cyrito.pandaschool.auth.data.model.AuthUser

class AuthLoginViewModel:ViewModel() {

    private var authRequest: Disposable? = null

    private val _authResult = MutableLiveData<Boolean>()
    val authResult:LiveData<Boolean>
        get() = _authResult

    /**
     * True while a login request is in flight; it is set back to false on success or error, before
     * the result is posted.
     */
    private val _authProcess = MutableLiveData<Boolean>()
    val authProcess:LiveData<Boolean>
        get() = _authProcess

    fun authUser(phone:String, password:String){

        _authProcess.postValue(true)

        // Kept so onCleared can dispose the subscription if the ViewModel goes away before the
        // response arrives.
        authRequest = ApiClient.createApiClient()
            .create(AuthApi::class.java)
            .authUser(AuthUser(phone, password))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _authProcess.postValue(false)
                val storage = AuthStorage()
                storage.token = it.token
                storage.name = it.userData.name
                storage.email = it.userData.email
                storage.role = it.userData.role
                _authResult.postValue(true)
            }, {
                _authProcess.postValue(false)
                // Any error, from the network or the server, yields false and nothing is stored.
                _authResult.postValue(false)
            })
    }

    override fun onCleared() {
        authRequest?.dispose()
    }

}
