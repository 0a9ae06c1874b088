/*
 * Sets the game layout and looks up the NavController of nav_host_fragment, which navigateTo uses
 * to move by destination or action id. Calling navigateTo before onCreate fails, since navHost is
 * lateinit.
 */
package net.cyrito.pandaschool.main.words

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import net.cyrito.pandaschool.R

/**
 * Hosts the words game: GameFragment first, then the end-game screen.
 */
class WordsActivity : AppCompatActivity() {

    lateinit var navHost: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_words)
        navHost = Navigation.findNavController(this, R.id.nav_host_fragment)
    }

    fun navigateTo(res: Int) {
        navHost.navigate(res)
    }
}
