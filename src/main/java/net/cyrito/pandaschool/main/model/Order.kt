package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

/**
 * Сведения об оформлении заказа.
 * @property productId Id товара.
 * @property quantity Количество.
 * @property studentId Id ученика.
 */
data class Order(
    @SerializedName("ProductId")
    val productId: Int,
    @SerializedName("Quantity")
    val quantity: Int,
    @SerializedName("StudentId")
    val studentId: Int
)
