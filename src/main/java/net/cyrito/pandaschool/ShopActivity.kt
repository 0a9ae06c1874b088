/*
 * Lists in-stock shop items in a three-column grid, shows the user's balance and lets the user buy
 * an item through a quantity dialog. Products come from MainApi.getAllProducts on an IO thread and
 * are saved into ProfileStorage().allStore; if the request fails, the grid is filled from allStore
 * instead. The balance follows MainViewModel.userProfile, which onResume and each successful order
 * refresh through loadProfileInfo. Tapping a cell opens showPurchaseDialog, whose button posts an
 * Order through MainApi.makeOrder.
 */
package net.cyrito.pandaschool

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import net.cyrito.pandaschool.api.ApiClient
import net.cyrito.pandaschool.main.MainApi
import net.cyrito.pandaschool.main.MainViewModel
import net.cyrito.pandaschool.main.OnShopItemClickListener
import net.cyrito.pandaschool.main.ShopAdapter
import net.cyrito.pandaschool.main.model.Item
import net.cyrito.pandaschool.main.model.Order
import net.cyrito.pandaschool.main.profile.ProfileStorage

class ShopActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any observer or click handler uses it; as lateinit, any access before
     * that throws.
     */
    lateinit var viewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(MainViewModel::class.java)
        setContentView(R.layout.activity_shop)
        findViewById<RecyclerView>(R.id.list_shop_items).layoutManager = GridLayoutManager(this, 3)
        // The adapter starts empty; both network callbacks below replace its contents through
        // updateShopItems, casting the adapter back to ShopAdapter.
        findViewById<RecyclerView>(R.id.list_shop_items).adapter = ShopAdapter(listOf(), object : OnShopItemClickListener {
            override fun click(item: Item) {
                showPurchaseDialog(item)
            }
        })
        findViewById<TextView>(R.id.tv_shop_current_balance).text = "0"
        viewModel.userProfile.observe(this) { account ->
            account?.let {
                findViewById<TextView>(R.id.tv_shop_current_balance).text = account.accounts.first().info.balance.toString()

            }
        }
        ApiClient.createApiClient().create(MainApi::class.java)
            .getAllProducts().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The full list, sold-out items included, goes into allStore for the error branch
                // below to read back; only items with quantity above zero reach the grid.
                ProfileStorage().allStore = it
                val itemsInStock = it.filter { it.quantity > 0 }
                (findViewById<RecyclerView>(R.id.list_shop_items).adapter as ShopAdapter).updateShopItems(itemsInStock)  }, {
                // On any request error the grid shows in-stock items from
                // ProfileStorage().allStore, and no error message is shown.
                val itemsInStock = ProfileStorage().allStore.filter { it.quantity > 0 }
                (findViewById<RecyclerView>(R.id.list_shop_items).adapter as ShopAdapter).updateShopItems(itemsInStock)})

    }

    override fun onResume() {
        super.onResume()
        // Reloads the profile each time the screen returns to the foreground, so the balance
        // observer above gets current data.
        viewModel.loadProfileInfo()
    }

    fun showPurchaseDialog(item: Item) {
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_purchase_item, null)
        // Units chosen in this dialog, shared by the increment, decrement and purchase click
        // handlers; it stays within 1 to item.quantity.
        var totalItemsCount = 1

        val quantityForPurchase = dialogView.findViewById<TextView>(R.id.tv_purchase_item_quantity)
        val itemPhoto = dialogView.findViewById<ImageView>(R.id.tv_purchase_item_photo)
        val itemName = dialogView.findViewById<TextView>(R.id.tv_purchase_item_name)
        val btnPurchase = dialogView.findViewById<ExtendedFloatingActionButton>(R.id.btn_purchase_item)
        val tvPurchaseTotalSumHint =
            dialogView.findViewById<TextView>(R.id.tv_purchase_summ_hint)

        if (item.quantity > 0) {
            dialogView.findViewById<TextView>(R.id.tv_purchase_warning_quantity).visibility =
                View.GONE
            btnPurchase.isEnabled = true
            val inc = dialogView.findViewById<ImageView>(R.id.iv_purchase_inc)
            inc.setOnClickListener {
                // Capped at stock: with price 50 and quantity 3, taps go 1, 2, 3 and then stay at
                // 3, so both totals show 150.
                if (totalItemsCount < item.quantity) {
                    totalItemsCount++
                }
                btnPurchase.text = getString(R.string.dialog_purchase_btn_total_summ, totalItemsCount * item.price)
                tvPurchaseTotalSumHint.text =
                    getString(R.string.dialog_purchase_text_hint_total_summ, totalItemsCount * item.price)
                quantityForPurchase.text = getString(R.string.dialog_purchase_text_unit, totalItemsCount)
            }
            val dec = dialogView.findViewById<ImageView>(R.id.iv_purchase_dec)
            dec.setOnClickListener {
                if (totalItemsCount > 1) {
                    totalItemsCount--
                }
                btnPurchase.text = getString(R.string.dialog_purchase_btn_total_summ, totalItemsCount * item.price)
                tvPurchaseTotalSumHint.text =
                    getString(R.string.dialog_purchase_text_hint_total_summ, totalItemsCount * item.price)
                quantityForPurchase.text = getString(R.string.dialog_purchase_text_unit, totalItemsCount)
            }
        } else {
            // A sold-out item shows the warning and a disabled button, and the +/- buttons get no
            // listeners.
            dialogView.findViewById<TextView>(R.id.tv_purchase_warning_quantity).visibility =
                View.VISIBLE
            btnPurchase.isEnabled = false
        }
        // The photo path is appended to API_BASE_URL after a slash; ic_account shows while the
        // image loads.
        Glide.with(this).load("$API_BASE_URL/${item.photoUrl}").centerCrop()
            .placeholder(R.drawable.ic_account)
            .into(itemPhoto)
        itemName.text = item.name
        btnPurchase.text = getString(R.string.dialog_purchase_btn_total_summ, totalItemsCount * item.price)
        tvPurchaseTotalSumHint.text =
            getString(R.string.dialog_purchase_text_hint_total_summ, totalItemsCount * item.price)
        quantityForPurchase.text = getString(R.string.dialog_purchase_text_unit, totalItemsCount)
        dialogBuilder.setView(dialogView)
        val alertDialog = dialogBuilder.create()
        // Called before show(), while the dialog window has no content yet; the transparent
        // background leaves only the inflated layout drawn.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.show()
        dialogView.findViewById<ImageView>(R.id.btn_shop_close_dialog).setOnClickListener {
            alertDialog.dismiss()
        }

        if (item.quantity != 0) {
            btnPurchase.setOnClickListener {
                // totalItemsCount is read when the button is tapped, so the order carries the
                // count left by the last +/- tap, along with the profile id from ProfileStorage.
                ApiClient.createApiClient().create(MainApi::class.java)
                    .makeOrder(Order(item.id, totalItemsCount, ProfileStorage().id)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The response type decides the outcome: a String shows the
                        // not-enough-money toast, an Int, Double or Float shows success, refreshes
                        // the balance and closes the dialog, and any other value does nothing.
                        if (it is String) {
                            Toast.makeText(this, getString(R.string.shop_text_error_not_enough_money), Toast.LENGTH_LONG).show()
                        }
                        if (it is Int || it is Double || it is Float) {
                            Toast.makeText(this, getString(R.string.shop_text_success_order), Toast.LENGTH_LONG).show()
                            viewModel.loadProfileInfo()
                            alertDialog.dismiss()
                        }
                    }, {
                        // Network or parsing errors are only logged under the Store tag; the
                        // dialog stays open.
                        Log.e("Store", it.message ?: "")
                    })
            }
        }
    }
}
