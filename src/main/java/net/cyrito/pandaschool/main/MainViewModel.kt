/*
 * Loads the dashboard: profile, game progress, stream info, notifications and the first store
 * page, each fetched on the IO scheduler and published to its own LiveData. Game progress needs
 * the profile id, so it is requested only inside the profile callback; the other three requests
 * start at once and finish in any order. Notifications, store page and game profile are written to
 * ProfileStorage on success. Those stored copies are posted when the notifications, store page or
 * profile request fails.
 */
package net.cyrito.pandaschool.main

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.cyrito.pandaschool.api.ApiClient
import net.cyrito.pandaschool.main.model.Account
import net.cyrito.pandaschool.main.model.GameProfile
import net.cyrito.pandaschool.main.model.Notification
import net.cyrito.pandaschool.main.model.StorePage
import net.cyrito.pandaschool.main.model.StreamInfo
import net.cyrito.pandaschool.main.profile.ProfileApi
import net.cyrito.pandaschool.main.profile.ProfileStorage

class MainViewModel: ViewModel() {

    private val _userProfile = MutableLiveData<Account>()
    val userProfile:LiveData<Account>
        get() = _userProfile

    private val _streamInfo = MutableLiveData<StreamInfo>()
    val streamInfo:LiveData<StreamInfo>
        get() = _streamInfo

    private val _notificationSection = MutableLiveData<List<Notification>>()
    val notificationSection:LiveData<List<Notification>>
        get() = _notificationSection

    private val _storePage = MutableLiveData<StorePage>()
    val storePage:LiveData<StorePage>
        get() = _storePage

    private val _gameInfo = MutableLiveData<GameProfile>()
    val gameInfo:LiveData<GameProfile>
        get() = _gameInfo

    fun fetchDashboardContent(){

        val api = ApiClient.createApiClient().create(MainApi::class.java)

        // If the profile request fails, success never runs, so no game profile is requested;
        // loadProfileInfo then posts the stored one.
        loadProfileInfo {
            api.fetchGameProfile(ProfileStorage().id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _gameInfo.postValue(it)
                    ProfileStorage().gameProfile = it
                }, {
                    // A failed game fetch only logs; gameInfo keeps its earlier value.
                    Log.e(this::class.java.name, it.message ?: "")
                })
        }

        api.getStreamInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _streamInfo.postValue(it)
            }, {
                // Stream info has no fallback, so streamInfo stays unset or at its last value.
                Log.e(this::class.java.name, it.message ?: "")
            })

        api.getNotifications()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ProfileStorage().notifications = it
                _notificationSection.postValue(it)
            }, {
                // On failure observers get the last stored list instead of fresh data.
                _notificationSection.postValue(ProfileStorage().notifications)
            })

        api.getStorePage(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ProfileStorage().storePage = it
                _storePage.postValue(it)
            }, {
                // Unlike notifications, a missing stored page posts nothing, so observers never
                // receive null here.
                if(ProfileStorage().storePage != null){
                    _storePage.postValue(ProfileStorage().storePage)
                }
            })

    }

    /**
     * success is optional; calling with null just refreshes userProfile.
     */
    fun loadProfileInfo(success:(()->Unit) ?= null){
        ApiClient.createApiClient()
            .create(ProfileApi::class.java)
            .getUserProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Set at once, so that the observers store the account before success reads its id.
                _userProfile.value = it
                success?.invoke()
            }, {
                // A profile failure falls back to the stored game profile, since
                // fetchDashboardContent then skips the game request.
                _gameInfo.postValue(ProfileStorage().gameProfile)
            })
    }

}
