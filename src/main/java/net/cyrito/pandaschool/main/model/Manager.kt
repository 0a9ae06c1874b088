package net.cyrito.pandaschool.main.model

import com.google.gson.annotations.SerializedName

/**
 * Сведения о менеджере.
 * @property name Имя менеджера.
 * @property photo Ссылка на фото менеджера.
 * @property phone Телефон менеджера.
 */
data class Manager(
    @SerializedName("Name")
    val name: String,
    @SerializedName("Photo")
    val photo: String,
    @SerializedName("Phone")
    val phone: String,
)
