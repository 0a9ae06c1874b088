package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

/**
 * Страница магазина.
 * @property items Список элементов.
 * @property page Страница.
 * @property totalPages Всего страниц.
 * @property size Размер.
 * @property totalCount Всего элементов.
 */
data class StorePage(
    @SerializedName("Items")
    val items: List<Item>,
    @SerializedName("Page")
    val page: Int,
    @SerializedName("TotalPages")
    val totalPages: Int,
    @SerializedName("Size")
    val size: Int,
    @SerializedName("TotalCount")
    val totalCount: Int,
)
