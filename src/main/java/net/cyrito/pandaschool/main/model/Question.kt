package net.cyrito.pandaschool.main.model

/**
 * Сущность вопроса.
 * @property word Слово.
 * @property translation Перевод.
 * @property id Id.
 * @property type Тип.
 */
data class Question(
    val word: String,
    val translation: String,
    val id: Int,
    val type: Int = 0,
)
