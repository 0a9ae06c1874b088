/*
 * Shows the splash layout for 1500 ms, then opens MainActivity when AuthStorage().authStatus is
 * true and AuthActivity otherwise, and finishes itself.
 */
package net.cyrito.pandaschool

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import net.cyrito.pandaschool.auth.data.AuthStorage
import net.cyrito.pandaschool.auth.ui.AuthActivity
import net.cyrito.pandaschool.main.MainActivity

class SplashActivity: AppCompatActivity(){
    /**
     * Created on the main thread, so the delayed block runs there.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        handler.postDelayed({
            if(AuthStorage().authStatus){
                startActivity(Intent(this, MainActivity::class.java))
            }else{
                startActivity(Intent(this, AuthActivity::class.java))
            }
            // Finishing takes the splash off the back stack, so Back cannot return to it.
            finish()
        }, 1500)
    }

    override fun onDestroy() {
        // Leaving the splash early opens no screen afterwards.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
