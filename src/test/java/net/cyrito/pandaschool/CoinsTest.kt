/*
 * Robolectric tests of sending coins from MainActivity and of buying in ShopActivity, checked
 * against the backend's balances and stock. sendDialog fills and submits the transfer dialog, then
 * returns it still open so its errors can be read. The shop helpers wait for the product adapter
 * and read the visible prices. The numbers follow the seed data: student 1 starts with 100 coins,
 * student 2 with 40, and product index 2 has a stock of 2.
 */
package net.cyrito.pandaschool

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import net.cyrito.pandaschool.main.MainActivity
import net.cyrito.pandaschool.main.profile.ProfileStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class CoinsTest : AppTest() {

    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AlertDialog.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The dialog is taken as the latest shown right after the click, so it must open
     * synchronously.
     */
    private fun sendDialog(phone: String, sum: String): AlertDialog {
        val main = start(MainActivity::class.java)
        main.findViewById<View>(R.id.btn_send_coins).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.edit_send_receiver_phone).setText(phone)
        dialog.findViewById<EditText>(R.id.edit_send_total_summ).setText(sum)
        dialog.click(R.id.btn_send_coins_action)
        return dialog
    }

    /**
     * The toast comes only after the server reply reaches the main looper, hence the wait.
     */
    private fun waitForToast(text: String) = waitFor("the toast '$text'") { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun sendingCoinsMovesThemToTheStudentWithThatPhone() {
        signIn()
        val dialog = sendDialog("79000000002", "5")
        // Balances: 100 − 5 = 95 and 40 + 5 = 45.
        waitFor("the dialog to close") { !dialog.isShowing }
        assertEquals("Coins sent", ShadowToast.getTextOfLatestToast())
        assertEquals(95, backend.student(1).balance)
        assertEquals(45, backend.student(2).balance)
    }

    @Test
    fun aRefusedTransferAnEmptySumAndAnUnknownPhoneKeepTheDialogWithTheirErrors() {
        signIn()
        // An empty sum is rejected at once, with no wait: the message appears both as a toast and
        // as the field error.
        val dialog = sendDialog("79000000002", "")
        assertEquals("Enter the sum", ShadowToast.getTextOfLatestToast())
        assertEquals("Enter the sum", dialog.findViewById<TextInputLayout>(R.id.send_filled_balance).error)

        // 500 is above student 1's 100 coins, so the server refuses. The same dialog is reused,
        // keeping the phone.
        dialog.findViewById<EditText>(R.id.edit_send_total_summ).setText("500")
        dialog.click(R.id.btn_send_coins_action)
        waitForToast("The transfer failed")
        assertEquals("Not enough coins", dialog.findViewById<TextInputLayout>(R.id.send_filled_balance).error)

        // An unknown phone leads to the connection message. After all three attempts the balances
        // are still 100 and 40.
        dialog.findViewById<EditText>(R.id.edit_send_receiver_phone).setText("79009999999")
        dialog.click(R.id.btn_send_coins_action)
        waitForToast("No connection to the server")
        assertTrue(dialog.isShowing)
        assertEquals(100, backend.student(1).balance)
        assertEquals(40, backend.student(2).balance)
    }

    private fun openShop(): ShopActivity {
        val shop = start(ShopActivity::class.java)
        // Rows exist only once the adapter has items, so reading earlier would see an empty grid.
        waitFor("the products") { shop.findViewById<RecyclerView>(R.id.list_shop_items).adapter!!.itemCount > 0 }
        return shop
    }

    private fun ShopActivity.prices(): List<String> {
        val grid = findViewById<RecyclerView>(R.id.list_shop_items)
        return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tv_shop_preview_price).text.toString() }
    }

    @Test
    fun theShopShowsTheBalanceAndEveryProductInStock() {
        signIn()
        val shop = openShop()
        waitFor("the balance") { shop.findViewById<TextView>(R.id.tv_shop_current_balance).text == "100" }
        assertEquals(listOf("10", "30", "300", "40"), shop.prices())
        assertEquals(3, (shop.findViewById<RecyclerView>(R.id.list_shop_items).layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun theShopShowsTheStoredProductsWhenTheServerIsDown() {
        signIn()
        openShop()
        serverDown()
        // The second start, with the server stopped, must show the four prices stored by the
        // first.
        assertEquals(listOf("10", "30", "300", "40"), openShop().prices())
    }

    @Test
    fun buyingInTheShopCountsWithinTheStockAndPaysForTheOrder() {
        signIn()
        val shop = openShop()
        shop.findViewById<RecyclerView>(R.id.list_shop_items).getChildAt(1).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The count starts at 1, so three increments stop at the stock of 2. Two decrements then
        // stop at 1.
        repeat(3) { dialog.click(R.id.iv_purchase_inc) }
        assertEquals("2 pcs", dialog.text(R.id.tv_purchase_item_quantity))
        dialog.click(R.id.iv_purchase_dec)
        dialog.click(R.id.iv_purchase_dec)
        assertEquals("1 pcs", dialog.text(R.id.tv_purchase_item_quantity))
        dialog.click(R.id.iv_purchase_inc)
        // 2 × 30 = 60 coins.
        assertEquals("Buy for 60 coins", dialog.text(R.id.btn_purchase_item))
        assertEquals("Total: 60 coins", dialog.text(R.id.tv_purchase_summ_hint))

        dialog.click(R.id.btn_purchase_item)
        waitFor("the dialog to close") { !dialog.isShowing }
        assertEquals("Order placed", ShadowToast.getTextOfLatestToast())
        // 100 − 60 = 40 coins left, and the stock goes from 2 to 0.
        assertEquals(40, backend.student(1).balance)
        assertEquals(0, backend.data.products[2].quantity)
        waitFor("the new balance") { shop.findViewById<TextView>(R.id.tv_shop_current_balance).text == "40" }
    }

    @Test
    fun anOrderAboveTheBalanceKeepsTheDashboardDialogOpen() {
        // Student 2 has 40 coins. Two of the 30-coin item cost 60, so the order is refused and
        // neither balance nor stock changes.
        signIn("79000000002", "panda2")
        val main = start(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.list_main_shop)
        waitFor("the store page") { list.childCount == 2 }
        list.getChildAt(1).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.click(R.id.iv_purchase_inc)
        dialog.click(R.id.btn_purchase_item)
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Not enough coins for this order" }
        assertTrue(dialog.isShowing)
        assertEquals(40, backend.student(2).balance)
        assertEquals(2, backend.data.products[2].quantity)
    }

    @Test
    fun anOutOfStockItemCannotBeBought() {
        signIn()
        val shop = openShop()
        // The activity's method is called with the second stored product, which is out of stock.
        // Its count still stays at 1 after an increment.
        shop.showPurchaseDialog(ProfileStorage().allStore[1])
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertFalse(dialog.findViewById<View>(R.id.btn_purchase_item).isEnabled)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_purchase_warning_quantity).visibility)
        dialog.click(R.id.iv_purchase_inc)
        assertEquals("1 pcs", dialog.text(R.id.tv_purchase_item_quantity))
    }
}
