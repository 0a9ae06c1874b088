/*
 * Robolectric tests for WordsActivity. startGame builds the activity and waits until the progress
 * bar has one segment per question. The helpers read the shown word's translation from the
 * backend's word list, the choice buttons and the letter keys. The tests cover a full right game,
 * wrong answers, leaving early, a long spelling and a server that is down.
 */
package net.cyrito.pandaschool

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import backend.Word
import net.cyrito.pandaschool.main.words.WordsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WordsGameTest : AppTest() {

    /**
     * Set by startGame or start, and every helper reads it, so it must be set before any helper
     * runs.
     */
    private lateinit var game: WordsActivity

    /**
     * Returns the controller so that a test can drive the lifecycle later, as the early-leaving
     * test does when it destroys the activity.
     */
    private fun startGame(questions: Int) = Robolectric.buildActivity(WordsActivity::class.java).setup().also {
        game = it.get()
        waitFor("the questions") { segments().size == questions }
    }

    private fun segments() = game.findViewById<ViewGroup>(R.id.progress_container).children.toList()

    /**
     * Compares the drawable resource that the segment's background was created from, such as right
     * or wrong.
     */
    private fun segmentIs(index: Int, drawable: Int) = shadowOf(segments()[index].background).createdFromResId == drawable

    /**
     * Finds the backend word whose name equals the preview text. first throws if the shown text
     * matches no word.
     */
    private fun translation() = backend.data.words.first { it.name == game.findViewById<TextView>(R.id.tv_word_preview).text }.translation

    private fun choices() = game.findViewById<ViewGroup>(R.id.words_btn_container).children.toList()

    private fun View.label() = findViewById<TextView>(R.id.btn_word_text).text.toString()

    /**
     * In the spelling phase the choice container holds rows. Only the children that contain a
     * btn_words_key view are counted as keys.
     */
    private fun keys() = choices().flatMap { (it as ViewGroup).children }.filter { it.findViewById<View>(R.id.btn_words_key) != null }

    /**
     * Keys without a click listener are skipped, so each press takes the first still-clickable key
     * that shows the letter.
     */
    private fun pressKey(letter: Char) =
        keys().first { it.hasOnClickListeners() && it.findViewById<TextView>(R.id.btn_words_key).text == letter.toString() }.performClick()

    @Test
    fun answeringEveryQuestionRightLearnsTheWordsAndEndsTheGame() {
        signIn()
        startGame(10)
        for (question in 0 until 10) {
            val answer = translation()
            // Questions 0 to 4 are answered by choice and 5 to 9 by spelling. The idle after each
            // answer gives the game time to move to the next question.
            if (question < 5) {
                choices().first { it.label() == answer }.performClick()
                assertTrue(segmentIs(question, R.drawable.word_answered_right))
                idle(2000)
            } else {
                assertEquals(View.VISIBLE, game.findViewById<View>(R.id.tv_typeword).visibility)
                answer.forEach { pressKey(it) }
                assertEquals(answer, game.findViewById<TextView>(R.id.tv_enter_word).text.toString())
                assertTrue(segmentIs(question, R.drawable.word_answered_right))
                idle(1000)
            }
        }
        waitFor("the end-game screen") { game.findViewById<View>(R.id.btn_end_game_close) != null }
        waitFor("every word learned") { backend.student(1).learned.sorted() == listOf(1, 2, 3, 4, 5, 6) }
        assertEquals(125, backend.student(1).balance)
        game.findViewById<View>(R.id.btn_end_game_close).performClick()
        assertTrue(game.isFinishing)
    }

    @Test
    fun aWrongChoiceShowsTheRightAnswerAndAWrongLetterEndsTheSpelling() {
        signIn()
        // With words 2 to 6 already learned, the game is expected to have only two questions.
        backend.student(1).learned.addAll(listOf(2, 3, 4, 5, 6))
        startGame(2)
        val right = choices().first { it.label() == "window" }
        choices().first { it != right }.performClick()
        assertTrue(segmentIs(0, R.drawable.word_answered_wrong))
        // After a wrong choice, the right button is redrawn with the right-answer background.
        assertEquals(R.drawable.word_answered_right, shadowOf(right.findViewById<View>(R.id.btn_word_base).background).createdFromResId)
        idle(2000)

        // Any key that does not show "w" is pressed, as the wrong first letter.
        keys().first { it.findViewById<TextView>(R.id.btn_words_key).text != "w" }.performClick()
        assertTrue(segmentIs(1, R.drawable.word_answered_wrong))
        // After the wrong letter no key keeps a listener, so the spelling cannot go on.
        assertFalse(keys().any { it.hasOnClickListeners() })
        idle(2000)
        assertTrue(game.findViewById<View>(R.id.btn_end_game_close) != null)
        assertEquals(listOf(1, 2, 3, 4, 5, 6), backend.student(1).learned)
    }

    @Test
    fun leavingTheGameEarlyIsSafeAndALongTranslationCanBeSpelled() {
        signIn()
        backend.student(1).learned.addAll(listOf(2, 3, 4, 5, 6))
        (backend.data.words as MutableList<Word>)[6] = Word(7, "подоконник", "windowsillflowerbox", 2, 0)
        // As in SettingsTest, holding the backend's lock keeps the reply back until the activity
        // is destroyed.
        synchronized(backend) { Robolectric.buildActivity(WordsActivity::class.java).setup().pause().stop().destroy() }
        settle()

        val controller = startGame(2)
        choices().first { it.label() == translation() }.performClick()
        idle(2000)
        translation().forEach { pressKey(it) }
        assertTrue(segmentIs(1, R.drawable.word_answered_right))
        // The activity is destroyed mid-game, and the idle after it runs any delayed steps that
        // were still pending.
        controller.pause().stop().destroy()
        idle(1000)
    }

    @Test
    fun theGameClosesWhenNoWordsCanBeHad() {
        signIn()
        // With the server down no words can be loaded, so the activity is expected to finish and
        // show a toast.
        serverDown()
        game = start(WordsActivity::class.java)
        waitFor("the activity to close") { game.isFinishing }
        assertTrue(ShadowToast.showedToast("The words training is not available now"))
    }
}
