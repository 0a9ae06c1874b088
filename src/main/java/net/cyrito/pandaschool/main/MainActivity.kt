/*
 * Shows the dashboard of profile, avatar, live-stream status, shop items, notifications and
 * word-game progress, and handles sending coins, buying shop items and reading notifications.
 * MainViewModel holds the dashboard state as observable data that setObservers binds to views, and
 * fetchDashboardContent refills it on create and on every resume. The coin and purchase dialogs
 * keep their input in local variables captured by their listeners and call MainApi directly. Those
 * calls run on the io scheduler and deliver results back on the main thread, where toasts, field
 * errors and dismissals happen.
 */
package net.cyrito.pandaschool.main

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_purchase_item.view.*
import kotlinx.android.synthetic.main.dialog_send_coin.view.*
import net.cyrito.pandaschool.R
import net.cyrito.pandaschool.SettingsActivity
import net.cyrito.pandaschool.ShopActivity
import net.cyrito.pandaschool.api.ApiClient
import net.cyrito.pandaschool.main.calendar.CalendarActivity
import net.cyrito.pandaschool.main.model.Item
import net.cyrito.pandaschool.main.model.Order
import net.cyrito.pandaschool.main.model.Transaction
import net.cyrito.pandaschool.main.profile.ProfileActivity
import net.cyrito.pandaschool.main.profile.ProfileStorage
import net.cyrito.pandaschool.main.utils.DialogUtils
import net.cyrito.pandaschool.main.words.WordsActivity
import net.cyrito.pandaschool.updateProfile

/**
 * Implements OnNotificationClickListener so that it can be passed as the listener to
 * NotificationAdapter in onCreate; click and isEmpty are those callbacks.
 */
class MainActivity : AppCompatActivity(), OnNotificationClickListener {

    /**
     * Assigned first thing in onCreate, before setObservers and the first fetch read it; touching
     * it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel : MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The factory's create builds a new MainViewModel directly instead of getting one from a
        // ViewModelStore, so each new activity instance gets a fresh view model.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(MainViewModel::class.java)
        loadAvatarPhoto()

        // Both lists start with empty adapters that the observers fill later; the casts in
        // setObservers rely on these exact adapter types.
        list_main_shop.adapter = ShopAdapter(listOf(), object : OnShopItemClickListener {
            override fun click(item: Item) {
                showPurchaseDialog(item)
            }
        })

        list_main_notifications.adapter = NotificationAdapter(listOf(), this)

        // Observers are bound before the first request; because onResume also fetches, a fresh
        // start requests the dashboard twice, once here and once in onResume.
        setObservers()

        viewModel.fetchDashboardContent()

        // The shop scrolls horizontally with MarginDecorator spacing, while the notifications
        // scroll vertically.
        list_main_shop.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        list_main_shop.addItemDecoration(MarginDecorator())
        list_main_notifications.layoutManager = LinearLayoutManager(this)
        btn_send_coins.elevation = 0F
    }

    /**
     * The photo path comes from ProfileStorage at call time, so calling this again after a profile
     * update picks up a changed photo; the account icon shows while the image loads.
     */
    private fun loadAvatarPhoto() {
        Glide.with(this).load("https://files.kidslearn.example/${ProfileStorage().photo}").centerCrop().placeholder(R.drawable.ic_account).into(iv_main_words_avatar)
    }

    override fun onResume() {
        super.onResume()
        viewModel.fetchDashboardContent()
    }

    private fun setObservers() {
        iv_main_words_avatar.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }

        // The avatar is reloaded on each profile emission because the stored photo path may have
        // changed.
        viewModel.userProfile.observe(this, {
            updateProfile(it)
            loadAvatarPhoto()
        })
        viewModel.streamInfo.observe(this, {
            // A null stream info leaves the previous icon, titles and click listener as they were.
            if (it == null) return@observe

            // Play icon when the stream can be watched, lock icon otherwise
            Glide.with(this).load(it.let { streamInfo ->
                if (streamInfo.canWatch && streamInfo.isStreaming && !streamInfo.url.isNullOrEmpty()) {
                    stream_info_subtitle.visibility = View.GONE
                    stream_info_title.visibility = View.GONE
                    // The player is opened only from this branch, when the stream is live,
                    // watchable and has a URL; the other branch takes the click away.
                    liveStreamImage.setOnClickListener { liveStreamOnClickListener(streamInfo.url) }
                    R.drawable.play
                }
                else {
                    // Reached if any condition fails; for example, canWatch true but isStreaming
                    // false gives the lock icon, shows both titles and clears the image click.
                    stream_info_subtitle.visibility = View.VISIBLE
                    stream_info_title.visibility = View.VISIBLE
                    liveStreamImage.setOnClickListener(null)
                    R.drawable.ic_lock
                }
            }).into(stream_image)
        })
        // Only items with quantity above zero reach the adapter; for quantities 3, 0 and 1, two
        // items are shown.
        viewModel.storePage.observe(this, {
            (list_main_shop.adapter as ShopAdapter).updateShopItems(it.items.filter { item -> item.quantity > 0 })
        })
        viewModel.notificationSection.observe(this, {
            (list_main_notifications.adapter as NotificationAdapter).updateNotifications(it)
        })
        tv_game_progress.setOnClickListener {
            DialogUtils.showMessageDialog(this, getString(R.string.main_game_ruleTitle), getString(R.string.main_game_ruleBody))
        }
        // A null game info leaves the previous level and progress texts unchanged.
        viewModel.gameInfo.observe(this, {
            if (it == null) return@observe

            tv_game_level.text = "${it.currentLevel}"
            tv_words_learned.text = getString(R.string.main_words_text_repeat_words_title, it.wordsLearned)
            // Below max level, the progress shows the next level and the words left. For example,
            // level 2 with 20 of 50 words learned shows level 3 and 30 words.
            if(it.currentLevel != it.maxLevel)
                tv_game_progress.text = getString(R.string.main_words_text_repeat_words_count,(it.currentLevel+1), (it.total - it.wordsLearned))
            else
                tv_game_progress.text = getString(R.string.words_game_max_level)
        })
        tv_open_calendar.setOnClickListener {
            startActivity(Intent(this, CalendarActivity::class.java))
        }
        btn_send_coins.setOnClickListener {
            showSendDialog()
        }
        btn_learn_words.setOnClickListener {
            startActivity(Intent(this, WordsActivity::class.java))
        }
        btn_settings.setOnClickListener {
            openSettingsActivity()
        }
        // The stream subtitle and the see-more link both open ShopActivity.
        liveStreamSubTitle.setOnClickListener {
            startActivity(Intent(this, ShopActivity::class.java))
        }
        tv_main_shop_see_more.setOnClickListener {
            startActivity(Intent(this, ShopActivity::class.java))
        }
    }

    /**
     * The URL travels under the extra key "rtsp_url", which RTSPPlayerActivity has to read with
     * the same key.
     */
    private fun liveStreamOnClickListener(rtspUrl: String) {
        val intent = Intent(this, RTSPPlayerActivity::class.java)
        intent.putExtra("rtsp_url", rtspUrl)
        startActivity(intent)
    }

    /**
     * The dialog is shown before its listeners are bound. Phone and amount live in locals captured
     * by the watchers and the send button, so each dialog starts empty and keeps its own input.
     */
    private fun showSendDialog() {
        val builder = AlertDialog.Builder(this)
        val layout = layoutInflater.inflate(R.layout.dialog_send_coin, null)
        builder.setView(layout)
        val dialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()

        layout.btn_send_coins_close_dialog.setOnClickListener {
            dialog.dismiss()
        }
        var destPhone = ""

        var totalSum = ""

        // Both callbacks store the whole current text, so destPhone always ends up equal to the
        // field's contents.
        layout.edit_send_receiver_phone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                destPhone = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                destPhone = s.toString()
            }

        })

        // Each edit clears any earlier balance error and relabels the send button with the typed
        // amount.
        layout.edit_send_total_summ.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                totalSum = s.toString()

                layout.send_filled_balance.error = null

                layout.btn_send_coins_action.text = this@MainActivity.getString(
                    R.string.dialog_send_btn_action,
                    totalSum
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                totalSum = s.toString()
            }

        })

        // Initial label built with the empty amount, before any typing.
        layout.btn_send_coins_action.text =
            getString(R.string.dialog_send_btn_action, totalSum)
        // A new API client is built on every press, and only the amount is checked before the
        // phone is sent to the search.
        layout.btn_send_coins_action.setOnClickListener {

            val mainAPI = ApiClient.createApiClient().create(MainApi::class.java)

            // On this non-null string this is a blank check, so an amount of only spaces takes the
            // else branch.
            if (!totalSum.isNullOrBlank()) {
                // Look up the receiver by phone first, then transfer the coins to the found id
                mainAPI.searchUserByPhone(destPhone).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        {
                            // A null answer is treated as no user with that phone: the phone field
                            // gets a short error and a toast explains it.
                            if (it == null) {
                                layout.send_filled_phone.error =
                                    getString(R.string.dialog_send_text_error_short_error_find_user)
                                Toast.makeText(
                                    this,
                                    getString(R.string.dialog_send_text_error_find_user_by_phone),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                // The transfer goes from the stored profile id to the found user's
                                // value, with the typed amount parsed as an Int.
                                mainAPI.sendCoins(
                                    Transaction(
                                        ProfileStorage().id,
                                        it.value,
                                        totalSum.toInt()
                                    )
                                ).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                        {
                                            // Only a successful transfer closes the dialog.
                                            Toast.makeText(
                                                this,
                                                getString(R.string.dialog_send_text_success_transaction),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            dialog.dismiss()
                                        },
                                        {
                                            // Any transfer error is reported as a balance problem
                                            // on the amount field, and the dialog stays open so
                                            // the amount can be changed.
                                            Toast.makeText(
                                                this,
                                                getString(R.string.dialog_send_text_error_transaction),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            layout.send_filled_balance.error =
                                                getString(R.string.dialog_send_text_error_short_error_balance)
                                        })
                            }
                        },
                        {
                            // A failed phone search shows only a connection toast; no field error
                            // is set and the dialog stays open.
                            Toast.makeText(
                                this,
                                getString(R.string.dialog_send_text_error_connection),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    )
            } else {
                // An empty or blank amount is rejected with a toast and the same message on the
                // amount field, without any request.
                Toast.makeText(
                    this,
                    getString(R.string.dialog_send_text_empty_summ),
                    Toast.LENGTH_LONG
                ).show()

                layout.send_filled_balance.error =
                    getString(R.string.dialog_send_text_empty_summ)
            }
        }
    }

    /**
     * Builds the purchase dialog for one item. The count starts at 1 and the buttons keep it
     * between 1 and item.quantity, with price times count shown as the total.
     */
    fun showPurchaseDialog(item: Item) {

        val builder = AlertDialog.Builder(this)
        val layout = layoutInflater.inflate(R.layout.dialog_purchase_item, null)

        var totalItemsCount = 1

        layout.tv_purchase_item_photo.setOnClickListener {

        }

        // With stock, the counter buttons work; otherwise the warning shows, the buy button is
        // disabled and the counter buttons get no listeners.
        if (item.quantity > 0) {
            layout.tv_purchase_warning_quantity.visibility = View.GONE
            layout.btn_purchase_item.isEnabled = true

            // With quantity 3 and price 10, two taps give count 3 and total 30, and a third tap
            // stays at 3. The labels are rewritten even when the count does not change.
            layout.iv_purchase_inc.setOnClickListener {
                if (totalItemsCount < item.quantity) totalItemsCount++
                layout.btn_purchase_item.text = getString(R.string.dialog_purchase_btn_total_summ, totalItemsCount * item.price)
                layout.tv_purchase_summ_hint.text = getString(R.string.dialog_purchase_text_hint_total_summ, totalItemsCount * item.price)
                layout.tv_purchase_item_quantity.text = getString(R.string.dialog_purchase_text_unit, totalItemsCount)
            }

            layout.iv_purchase_dec.setOnClickListener {
                if (totalItemsCount > 1) totalItemsCount--
                layout.btn_purchase_item.text = getString(R.string.dialog_purchase_btn_total_summ, totalItemsCount * item.price)
                layout.tv_purchase_summ_hint.text = getString(R.string.dialog_purchase_text_hint_total_summ, totalItemsCount * item.price)
                layout.tv_purchase_item_quantity.text = getString(R.string.dialog_purchase_text_unit, totalItemsCount)
            }
        } else {
            layout.tv_purchase_warning_quantity.visibility = View.VISIBLE
            layout.btn_purchase_item.isEnabled = false
        }

        // The item photo uses the same base address as the avatar, with the account icon as
        // placeholder.
        Glide.with(this).load("https://files.kidslearn.example/${item.photoUrl}").centerCrop().placeholder(R.drawable.ic_account).into(layout.tv_purchase_item_photo)


        layout.tv_purchase_item_name.text = item.name
        // Initial labels for a count of 1, so the total starts at the single item's price.
        layout.btn_purchase_item.text = getString(R.string.dialog_purchase_btn_total_summ, totalItemsCount * item.price)
        layout.tv_purchase_summ_hint.text = getString(R.string.dialog_purchase_text_hint_total_summ, totalItemsCount * item.price)
        layout.tv_purchase_item_quantity.text = getString(R.string.dialog_purchase_text_unit, totalItemsCount)

        builder.setView(layout)
        val dialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()

        layout.btn_shop_close_dialog.setOnClickListener {
            dialog.dismiss()
        }

        // The order listener is attached only for non-zero stock; at zero, the button was already
        // disabled above.
        if (item.quantity != 0) {
            layout.btn_purchase_item.setOnClickListener {
                // The server answers with a string on failure and with a number on success
                ApiClient.createApiClient().create(MainApi::class.java).makeOrder(Order(item.id, totalItemsCount, ProfileStorage().id)).subscribeOn(
                    Schedulers.io()
                ).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // Any other answer type shows nothing. A request error is only logged, and the
                    // dialog stays open in both cases.
                    if (it is String) {
                        Toast.makeText(this, getString(R.string.shop_text_error_not_enough_money), Toast.LENGTH_LONG).show()
                    }
                    if (it is Int || it is Double || it is Float) {
                        Toast.makeText(this, getString(R.string.shop_text_success_order), Toast.LENGTH_LONG).show()
                        dialog.dismiss()
                    }
                }, { t ->
                    Log.e("Store", t.message ?: "")
                })
            }
        }
    }

    /**
     * Only title, body and id are used here: the text fills the dialog and the id marks the
     * notification read.
     */
    override fun click(title: String, body: String, id: Int, author: String, type: Int) {
        val view = layoutInflater.inflate(R.layout.dialog_notification, null)
        view.findViewById<TextView>(R.id.tv_notification_title).text = title
        view.findViewById<TextView>(R.id.tv_notification_body).text = body
        val dialog = AlertDialog.Builder(this).setView(view).create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        view.findViewById<View>(R.id.btn_notification_bottom_close).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.btn_notification_close).setOnClickListener { dialog.dismiss() }
        // Marking as read does not wait for the dialog: it is sent right away without observing on
        // the main thread, since success does nothing and failures are only logged.
        ApiClient.createApiClient().create(MainApi::class.java).readNotify(id)
            .subscribeOn(Schedulers.io())
            .subscribe({}, { t -> Log.e("Notifications", t.message ?: "") })
    }

    /**
     * Swaps the notification list for the empty-state text, so exactly one of the two is visible.
     */
    override fun isEmpty(empty: Boolean) {
        list_main_notifications.visibility = if (empty) View.GONE else View.VISIBLE
        tv_main_notifications_empty.visibility = if (empty) View.VISIBLE else View.GONE
    }

    private fun openSettingsActivity() {
        startActivity(Intent(this, SettingsActivity::class.java))
    }
}
