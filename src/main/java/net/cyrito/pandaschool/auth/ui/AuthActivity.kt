/*
 * Hosts the authentication screens in a navigation host and lets its fragments move between
 * destinations through the controller looked up once in onCreate.
 */
package net.cyrito.pandaschool.auth.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import net.cyrito.pandaschool.R

class AuthActivity : AppCompatActivity() {

    lateinit var navHost: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        navHost = Navigation.findNavController(this,
            R.id.nav_host_fragment
        )
    }

    /**
     * Valid only after onCreate has set navHost.
     */
    fun navigateTo(res:Int){
        navHost.navigate(res)
    }

}
