/*
 * Declares the Retrofit login call, which posts an AuthUser as the body and emits one AuthResult.
 */
package net.cyrito.pandaschool.auth.data

import io.reactivex.Single
import net.cyrito.pandaschool.auth.data.model.AuthResult
import net.cyrito.pandaschool.auth.data.model.AuthUser
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {

    @POST("/api/Account/login")
    fun authUser(@Body user: AuthUser): Single<AuthResult>

}
