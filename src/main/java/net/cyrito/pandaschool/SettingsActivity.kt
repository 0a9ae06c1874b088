/*
 * Builds a settings screen that shows the stored user's name and avatar, a notification toggle,
 * links to an external profile and the store listing, and a support-manager dialog. onCreate fills
 * the views from ProfileStorage and wires the click handlers. onResume then asks ProfileApi for
 * the profile off the main thread and reloads the avatar when it arrives. onPause disposes that
 * request. The manager dialog loads its manager from MainApi and falls back to the one cached in
 * AuthStorage.
 */
package net.cyrito.pandaschool

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.makeramen.roundedimageview.RoundedImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import net.cyrito.pandaschool.api.ApiClient
import net.cyrito.pandaschool.auth.data.AuthStorage
import net.cyrito.pandaschool.main.MainApi
import net.cyrito.pandaschool.main.model.SupportManager
import net.cyrito.pandaschool.main.profile.ProfileActivity
import net.cyrito.pandaschool.main.profile.ProfileApi
import net.cyrito.pandaschool.main.profile.ProfileStorage

class SettingsActivity : AppCompatActivity() {
    /**
     * Holds the profile request started in the latest onResume, so that onPause can dispose it; it
     * stays null until the first onResume.
     */
    private var profileRequest: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        findViewById<ConstraintLayout>(R.id.btn_settings_open_profile).setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }

        val storage = ProfileStorage()
        // The switch starts from the stored flag, and each toggle writes the new value back
        // through a fresh ProfileStorage rather than the storage read here.
        findViewById<Switch>(R.id.settings_switch_notify).isChecked = storage.readNotify
        findViewById<Switch>(R.id.settings_switch_notify).setOnCheckedChangeListener { _, isChecked ->
            ProfileStorage().readNotify = isChecked
        }

        //Делаем имя профиля
        findViewById<TextView>(R.id.tv_settings_username).text =
            getString(R.string.profile_username, storage.name, storage.lastname)

        //Аватарка
        Glide.with(this)
            .load("https://app.school.example/" + storage.photo)
            .centerCrop().placeholder(R.drawable.ic_account).into(findViewById<RoundedImageView>(R.id.iv_settings_avatar))

        // Hands the page to whatever app handles ACTION_VIEW for a web address.
        findViewById<RelativeLayout>(R.id.btn_open_inst).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://www.instagram.com/example_school/")
            }
            startActivity(intent)
        }

        // The market: scheme is tried first; when no installed app handles it, startActivity
        // throws ActivityNotFoundException and the same listing opens as a web page instead.
        findViewById<RelativeLayout>(R.id.btn_settings_review).setOnClickListener {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.school")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.school")
                    )
                )
            }
        }

        findViewById<RelativeLayout>(R.id.open_settings_manager).setOnClickListener {
            //Откоываем диалог
            createManagerDialog()
        }
    }

    override fun onPause() {
        super.onPause()
        // onResume asks again, so a reply that comes after the screen is left is dropped.
        profileRequest?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the success callback may touch views directly.
        val getProfileSingle = ApiClient.createApiClient()
            .create(ProfileApi::class.java)
            .getUserProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // On success the avatar is reloaded from a new ProfileStorage read after updateProfile,
        // not from the profile object. An error only reads the message, so the name and avatar set
        // in onCreate stay on screen.
        profileRequest = getProfileSingle.subscribe(
            //Если всё ок
            { profile ->
                updateProfile(profile)
                //Перезагружаем аватар
                Glide.with(this)
                    .load("https://app.school.example/" + ProfileStorage().photo)
                    .centerCrop().placeholder(R.drawable.ic_account).into(findViewById<RoundedImageView>(R.id.iv_settings_avatar))

            },
            { throwable ->
                throwable.message
            }
        )
    }

    fun createManagerDialog() {
        // The dialog is built around a custom layout, with its title removed and its window
        // background made transparent, so only the inflated layout is visible.
        val dialogBuilder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_auth_manager, null)
        dialogBuilder.setView(view)
        val dialog = dialogBuilder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //Ищем менеджеров...
        val getManagers = ApiClient.createApiClient()
            .create(MainApi::class.java)
            .getManagers()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The first manager in the reply is cached in AuthStorage and shown. When the list is
        // empty the dialog is never shown. When the request fails, the manager cached earlier is
        // shown instead.
        getManagers.subscribe(
            { managers ->
                if (managers.isNotEmpty()) {
                    AuthStorage().authManager = managers[0]
                    setUpDialog(view, dialog, managers[0])
                }
            },
            { throwable ->
                setUpDialog(view, dialog, AuthStorage().authManager)
            }
        )
    }

    /**
     * Fills the inflated dialog view with the manager's avatar, first name and call button, and
     * shows the dialog only after that, so it never appears half filled.
     */
    fun setUpDialog(view: View, dialog: AlertDialog, manager: SupportManager) {
        val managerAvatar = view.findViewById<ImageView>(R.id.iv_manager_avatar)
        val managerName = view.findViewById<TextView>(R.id.tv_manager_name)
        val btnToCall = view.findViewById<ExtendedFloatingActionButton>(R.id.btn_auth_call_to_manager)
        val btnClose = view.findViewById<ImageView>(R.id.btn_auth_close_dialog)
        Glide.with(this)
            .load("https://app.school.example/" + manager.photoUrl)
            .centerCrop().placeholder(R.drawable.ic_account).into(managerAvatar)
        managerName.text = manager.firstName

        btnToCall.setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // and Uri.fromParts encodes the phone value as the tel: part.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", manager.phone, null)))
        }
        btnClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


}
