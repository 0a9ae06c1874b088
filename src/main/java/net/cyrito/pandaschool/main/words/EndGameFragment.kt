/*
 * Inflates the end-game layout and wires its close button to finish the host activity. The safe
 * call makes the click do nothing once the fragment is detached.
 */
package net.cyrito.pandaschool.main.words

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import net.cyrito.pandaschool.R

/**
 * Shown after the last question; its button closes the words game.
 */
class EndGameFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_end_game, container, false)
        view.findViewById<Button>(R.id.btn_end_game_close).setOnClickListener { activity?.finish() }
        return view
    }
}
