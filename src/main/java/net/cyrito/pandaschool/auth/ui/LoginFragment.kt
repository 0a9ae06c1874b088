/*
 * Inflates fragment_login and drives it from two LiveData streams of the view model. authProcess
 * toggles the progress bar. authResult shows the error text on false. On true, it marks the stored
 * auth status, starts MainActivity and finishes the host activity. The login button hides any old
 * error before each attempt. Both observers are bound to viewLifecycleOwner, so they stop with the
 * view.
 */
package net.cyrito.pandaschool.auth.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import net.cyrito.pandaschool.R
import net.cyrito.pandaschool.auth.data.AuthStorage
import net.cyrito.pandaschool.main.MainActivity

/**
 * The start screen of AuthActivity: phone and password go to AuthLoginViewModel.authUser.
 */
class LoginFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives
        // configuration changes of the screen.
        val viewModel = ViewModelProvider(this).get(AuthLoginViewModel::class.java)
        val error = view.findViewById<TextView>(R.id.tv_login_error)

        viewModel.authProcess.observe(viewLifecycleOwner) { inProgress ->
            view.findViewById<ProgressBar>(R.id.progress_login).visibility = if (inProgress) View.VISIBLE else View.GONE
        }
        viewModel.authResult.observe(viewLifecycleOwner) { success ->
            error.visibility = if (success) View.GONE else View.VISIBLE
            if (success) {
                AuthStorage().authStatus = true
                startActivity(Intent(requireContext(), MainActivity::class.java))
                // Finishing the host removes the login screen, so back from MainActivity does not
                // return to it.
                requireActivity().finish()
            }
        }
        view.findViewById<Button>(R.id.btn_login).setOnClickListener {
            error.visibility = View.GONE
            viewModel.authUser(
                view.findViewById<EditText>(R.id.edit_login_phone).text.toString(),
                view.findViewById<EditText>(R.id.edit_login_password).text.toString()
            )
        }
    }
}
