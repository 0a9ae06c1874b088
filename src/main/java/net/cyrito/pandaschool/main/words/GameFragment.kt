/*
 * Runs a word-training game: once the view exists it fetches the player's game profile, builds a
 * list of questions and a progress bar with one segment per question, then shows the questions one
 * at a time through initStep. Each of the first five or fewer profile words appears twice: first
 * as type 0, where the translation is picked from four buttons, and later as type 1, where the
 * translation is spelled on a grid of shuffled letter keys. Answer handlers colour the buttons,
 * mark the progress segment at questionCounter and report right answers through api.learnWord.
 * They then post a delayed step that advances questionCounter and calls initStep again. Pending
 * posts and the profile request are dropped in onDestroyView, and once the counter passes the last
 * question the hosting WordsActivity is told to navigate to the end screen.
 */
package net.cyrito.pandaschool.main.words

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.get
import androidx.fragment.app.Fragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import net.cyrito.pandaschool.R
import net.cyrito.pandaschool.api.ApiClient
import net.cyrito.pandaschool.main.MainApi
import net.cyrito.pandaschool.main.model.Author
import net.cyrito.pandaschool.main.model.Question
import net.cyrito.pandaschool.main.profile.ProfileStorage

class GameFragment : Fragment() {

    /**
     * Assigned in onViewCreated before any question is shown, so the answer handlers that call
     * learnWord always find it set.
     */
    lateinit var api: MainApi
    /**
     * Index of the current question, used both into words and into the children of
     * progress_container; it is advanced only inside the delayed steps posted after an answer.
     */
    private var questionCounter = 0
    /**
     * Filled once in the profile callback, all type 0 entries first and then all type 1 entries,
     * so its size is twice min(profile words, 5); for example, 5 profile words give 10 questions.
     */
    private val words = ArrayList<Question>()
    // The fragment is made on the main thread, so the delayed steps posted here run there too.
    private val handler = Handler()
    private var gameProfileRequest: Disposable? = null
    /**
     * Distractor pool for multiple-choice questions, used only when the game has fewer than 10
     * questions.
     */
    private val additionalWords = listOf(
        "bear",
        "clothes",
        "terminal",
        "space",
        "car",
        "dog",
        "disc",
        "stairs",
        "short",
        "cake",
        "plane",
        "coffee"
    )


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_words_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept for learnWord calls; the profile request below builds its own client instead of
        // reusing this one.
        api = ApiClient
            .createApiClient()
            .create(MainApi::class.java)


        // Runs the request on the io scheduler and delivers the result on the main thread, so the
        // callbacks may touch views; the Disposable is kept so onDestroyView can cancel it.
        gameProfileRequest = ApiClient.createApiClient().create(MainApi::class.java).
        fetchGameProfile(ProfileStorage().id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // Caps the game at five words; a profile with 3 words gives size 3, and one with 8
                // gives 5.
                val size: Int =
                    if (it.words.size < 5) {
                        it.words.size
                    } else {
                        5
                    }

                for (i in 0 until size) {
                    words.add(
                        Question(
                        it.words[i].name,
                        it.words[i].translation,
                            it.words[i].id,
                            0)
                    )

                }

                // A second pass over the same words with type 1, so every multiple-choice round
                // comes before any spelling round.
                for (i in 0 until size) {
                    words.add(
                        Question(
                            it.words[i].name,
                            it.words[i].translation,
                            it.words[i].id,
                            1)
                    )

                }

                // создаем прогрессбар
                for (i in 0 until words.size) {
                    // Weight 1 makes all segments share the container width equally; segments are
                    // added in question order, so child i belongs to question i, which
                    // setResultProgress relies on.
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f
                    )
                    params.setMargins(2, 0, 2, 0)
                    view
                        .findViewById<LinearLayout>(R.id.progress_container)
                        .addView(
                            View.inflate(
                                requireContext(),
                                R.layout.view_progress,
                                null
                            ), params
                        )
                }
                // Starts only after words and the progress bar exist; with an empty profile words
                // stays empty and initStep goes straight to the end screen.
                initStep()

            }, {
                // On any error two toasts are shown, a fixed message and the error text, and the
                // hosting activity is closed.
                Toast.makeText(
                    requireContext(),
                    getString(R.string.words_train_unavailable),
                    Toast.LENGTH_SHORT
                ).show()
                Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show()
                activity?.finish()
            })

    }

    override fun onDestroyView() {
        // Neither the profile reply nor a delayed step may reach the views once they are gone.
        gameProfileRequest?.dispose()
        // A null token removes every pending callback, so no delayed step can call initStep after
        // the views are gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Shows the question at questionCounter, or leaves for the end screen when none remain: type 0
     * builds one right button and three wrong ones in random order, and type 1 builds rows of five
     * letter keys whose listeners check each tap in turn.
     */
    fun initStep() {
        // Checked first so words[questionCounter] is never read past the end.
        if (questionCounter >= words.size) {
            (activity as WordsActivity).navigateTo(R.id.navigation_end_game)
            return
        }

        //очищаем все начзвания кнопок, превью, карточку предидущего ответа
        view?.findViewById<ViewGroup>(R.id.words_btn_container)?.removeAllViews()
        // The answer handlers turn this text white and recolour the card, so both are reset before
        // each question.
        view?.findViewById<TextView>(R.id.tv_enter_word)?.text = ""
        view?.findViewById<TextView>(R.id.tv_enter_word)?.setTextColor(Color.BLACK)
        view?.findViewById<CardView>(R.id.tv_typeword)
            ?.setCardBackgroundColor(
                ContextCompat
                    .getColor(
                        requireContext(),
                        R.color.colorPaleGrey
                    )
            )


        // Type 0 hides the typing card, since answers are given with buttons rather than letters.
        if (words[questionCounter].type == 0) {
            // если тип вопрос - ответ

            view?.findViewById<CardView>(R.id.tv_typeword)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_word_preview)?.text =
                words[questionCounter].word

            // создает корневую кнопку
            val rightAnswerBtn = layoutInflater.inflate(R.layout.item_words_button, null)

            // создаем правильную кнопку
            setRightAnswer(rightAnswerBtn, words[questionCounter].translation)

            // создаем список для кнопок
            val btnList = ArrayList<View>()

            //добавляем правильную кнопку
            btnList.add(rightAnswerBtn)

            // создаем неправильные слова для запутывания
            val wordAnswers = ArrayList<String>()
            // Collects three distinct wrong words, none equal to the current translation. With 10
            // or more questions they are drawn from the game's own translations, which appear
            // twice in words and are removed as duplicates by contains; otherwise they come from
            // additionalWords.
            do {
                val word =
                    if (words.size >= 10) {
                        words.random().translation
                    } else {
                        additionalWords.random()
                    }

                if (!wordAnswers.contains(word) && word != words[questionCounter].translation) {
                    wordAnswers.add(word)
                }
            } while (wordAnswers.size != 3)

            //создаем остальные кнопки
            for (wordText in wordAnswers) {
                val questionBtn = layoutInflater.inflate(R.layout.item_words_button, null)
                // Each wrong button keeps a reference to the right button so it can highlight it
                // when tapped.
                setWrongAnswer(rightAnswerBtn, questionBtn, wordText)
                btnList.add(questionBtn)
            }

            // Shuffling moves the right button to a random one of the four places.
            btnList.shuffle()

            //добавляем все кнопки на экран
            for (wordBtn in btnList) {
                view
                    ?.findViewById<ViewGroup>(R.id.words_btn_container)
                    ?.addView(wordBtn)
            }

        } else {
            // если тип слово - ответ
            view?.findViewById<CardView>(R.id.tv_typeword)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_word_preview)?.text =
                words[questionCounter].word


            // Splits the translation into one-character strings, one per letter key.
            val letterList = ArrayList<String>()
            for (i in 0 until words[questionCounter].translation.length) {
                letterList.add(words[questionCounter].translation[i].toString())
            }

            // дополняем буквы пустотыми значениями, если в слове меньше 15 букв
            // A longer word gets as many rows of 5 keys as its letters need.
            for (i in letterList.size until maxOf(15, (letterList.size + 4) / 5 * 5)) {
                // Worked numbers: "car" has 3 letters, maxOf(15, (3+4)/5*5 = 5) is 15, so 12
                // blanks are added and 3 rows appear; a 17-letter word gives (21)/5*5 = 20, so 3
                // blanks and 4 rows.
                letterList.add("")
            }

            // Blanks are shuffled in with the letters, so blank keys land in random places.
            letterList.shuffle()

            var buttonCounter = 0
            // The list size is always a multiple of 5, so these rows use every entry;
            // buttonCounter walks the flat list across all rows.
            for (i in 0 until letterList.size / 5) {
                //горизонтальный лин лаяут с кнопками
                val lineLayout = LinearLayout(requireContext())
                lineLayout.orientation = LinearLayout.HORIZONTAL
                val rowParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                rowParams.gravity = Gravity.CENTER_HORIZONTAL
                lineLayout.layoutParams = rowParams



                for (j in 0 until 5) {
                    val cardKey: View
                    // Blank entries become empty keys that get no click listener.
                    if (letterList[buttonCounter].isEmpty()) {
                        cardKey = layoutInflater.inflate(R.layout.item_empty_key, null)

                    } else {
                        cardKey = layoutInflater.inflate(R.layout.item_key, null)
                        cardKey.findViewById<TextView>(R.id.btn_words_key).text =
                            letterList[buttonCounter]
                        checkCharAnswer(cardKey)

                    }
                    // Weight 1 lets the five keys of a row share its width equally.
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f
                    )
                    cardKey.layoutParams = params

                    lineLayout.addView(cardKey)
                    buttonCounter++
                }
                view?.findViewById<ViewGroup>(R.id.words_btn_container)
                    ?.addView(lineLayout)
            }
        }
    }

    /**
     * Labels the right-answer button; its tap marks the question right, disables every button,
     * reports the word as learned and moves on after two seconds.
     */
    fun setRightAnswer(v: View, text: String) {
        v.findViewById<TextView>(R.id.btn_word_text).text = text
        v.setOnClickListener {

            playSound(R.raw.positive)
            v.findViewById<CardView>(R.id.btn_word_base)
                .background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.word_answered_right
            )
            v
                .findViewById<TextView>(R.id.btn_word_text)
                .setTextColor(Color.WHITE)


            view?.findViewById<CardView>(R.id.tv_typeword)?.setCardBackgroundColor(
                ContextCompat
                    .getColor(
                        requireContext(),
                        R.color.colorAlgaeGreen
                    )
            )

            view?.findViewById<TextView>(R.id.tv_enter_word)?.setTextColor(Color.WHITE)

            // Clearing every listener stops a second tap from scoring again or posting a second
            // advance.
            view?.findViewById<ViewGroup>(R.id.words_btn_container)?.run {
                for (button in children) {
                    button.setOnClickListener(null)
                }
            }

            setResultProgress(questionCounter, true)

            // Only bonusCoins is read from the reply, and errors are ignored, so the game
            // continues whether or not the call succeeds.
            api.learnWord(words[questionCounter].id, Author(ProfileStorage().id))
            .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({it.bonusCoins}, {})

            // The two-second delay leaves the green feedback visible before the next question
            // replaces it.
            handler.postDelayed({
                questionCounter++
                initStep()
            }, 2000)
        }
    }

    /**
     * rightAnswerBtn is the correct answer's button, highlighted so the right choice is visible
     * after a wrong pick.
     */
    fun setWrongAnswer(rightAnswerBtn: View, v: View, text: String) {
        v.findViewById<TextView>(R.id.btn_word_text).text = text
        v.setOnClickListener {
            playSound(R.raw.negative)
            v.findViewById<CardView>(R.id.btn_word_base)
                .background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.word_answered_wrong
            )
            v
                .findViewById<TextView>(R.id.btn_word_text)
                .setTextColor(Color.WHITE)

            // The right answer is shown in green alongside the wrong pick in red.
            rightAnswerBtn.findViewById<CardView>(R.id.btn_word_base)
                .background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.word_answered_right
            )
            rightAnswerBtn
                .findViewById<TextView>(R.id.btn_word_text)
                .setTextColor(Color.WHITE)

            view?.findViewById<CardView>(R.id.tv_typeword)?.setCardBackgroundColor(
                ContextCompat
                    .getColor(
                        requireContext(),
                        R.color.colorReddishPink
                    )
            )

            view?.findViewById<TextView>(R.id.tv_enter_word)?.setTextColor(Color.WHITE)


            view?.findViewById<ViewGroup>(R.id.words_btn_container)?.run {
                for (button in children) {
                    button.setOnClickListener(null)
                }
            }

            // A wrong pick marks the segment red and makes no learnWord call.
            setResultProgress(questionCounter, false)
            handler.postDelayed({
                questionCounter++
                initStep()
            }, 2000)
        }
    }

    /**
     * Gives a letter key its check: each tap appends the key's letter to the entered text and
     * compares it with the translation at the same position. A right letter keeps the key green
     * and disables it, a finished word ends the question as right, and any wrong letter ends it as
     * failed.
     */
    fun checkCharAnswer(btn: View) {
        btn.setOnClickListener {
            val char =
                it.findViewById<TextView>(R.id.btn_words_key).text
            val inputText = view?.findViewById<TextView>(R.id.tv_enter_word)?.text
            val enterText = "$inputText$char"
            // For translation "dog" with "do" entered, a tap on "g" gives "dog" and compares index
            // 2 with 'g', which matches; because only right letters are appended, the entered text
            // is always a prefix of the translation.
            if (enterText[enterText.length - 1] == words[questionCounter].translation[enterText.length - 1]) {
                playSound(R.raw.tap)
                btn.findViewById<CardView>(R.id.btn_words_key_base)
                    .background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.word_answered_right
                )
                view
                    ?.findViewById<TextView>(R.id.tv_enter_word)
                    ?.text = enterText

                // The word is complete once the entered text equals the whole translation.
                if (enterText == words[questionCounter].translation) {
                    // lockKeyboard expects rows of keys, which is the layout type 1 questions
                    // build in words_btn_container.
                    lockKeyboard(view?.findViewById<ViewGroup>(R.id.words_btn_container)!!)
                    setResultProgress(questionCounter, true)
                    view
                        ?.findViewById<CardView>(R.id.tv_typeword)
                        ?.setCardBackgroundColor(
                            ContextCompat
                                .getColor(
                                    requireContext(),
                                    R.color.colorAlgaeGreen
                                )
                        )
                    view
                        ?.findViewById<TextView>(R.id.tv_enter_word)
                        ?.setTextColor(Color.WHITE)

                    playSound(R.raw.positive)
                    api.learnWord(words[questionCounter].id, Author(ProfileStorage().id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({it.bonusCoins}, {})


                    // A spelled word moves on after one second, while the other answer paths wait
                    // two.
                    handler.postDelayed({
                        questionCounter++
                        initStep()
                    }, 1000)

                }
                // Disabling the used key stops the same letter tile from being entered twice.
                it.setOnClickListener(null)
            } else {
                // A single wrong letter ends the question as failed, colouring the key and the
                // typing card red.
                it.findViewById<CardView>(R.id.btn_words_key_base)
                    .background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.word_answered_wrong
                )
                view?.findViewById<CardView>(R.id.tv_typeword)?.setCardBackgroundColor(
                    ContextCompat
                        .getColor(
                            requireContext(),
                            R.color.colorReddishPink
                        )
                )
                playSound(R.raw.negative)
                view?.findViewById<TextView>(R.id.tv_enter_word)?.setTextColor(Color.WHITE)

                lockKeyboard(view?.findViewById<ViewGroup>(R.id.words_btn_container)!!)
                setResultProgress(questionCounter, false)


                handler.postDelayed({
                    questionCounter++
                    initStep()
                }, 2000)
            }
        }
    }

    /** Plays one of the game's sounds and releases its player when it ends. */
    private fun playSound(sound: Int) {
        // Each call creates its own MediaPlayer, so sounds played close together do not share a
        // player.
        MediaPlayer.create(requireContext(), sound).apply { setOnCompletionListener { it.release() } }.start()
    }

    /**
     * Clears click listeners on every key; each child of v is cast to ViewGroup, as in the rows
     * built for type 1 questions.
     */
    fun lockKeyboard(v: ViewGroup) {
        for (row in v.children) {
            for (btn in (row as ViewGroup).children) {
                btn.setOnClickListener(null)
            }
        }
    }

    /**
     * index is a child position in progress_container, which matches the question index because
     * one segment was added per question in order; green means right and red means wrong.
     */
    fun setResultProgress(index: Int, isRight: Boolean) {
        if (isRight) {
            view
                ?.findViewById<LinearLayout>(R.id.progress_container)
                ?.get(index)
                ?.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.word_answered_right)
        } else {
            view
                ?.findViewById<LinearLayout>(R.id.progress_container)
                ?.get(index)
                ?.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.word_answered_wrong)
        }
    }
}
