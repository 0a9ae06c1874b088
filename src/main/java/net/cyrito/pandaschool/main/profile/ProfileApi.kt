/*
 * Retrofit endpoints for the profile screen: fetch the account, post a PhotoProfile body to user
 * info, and upload image files as multipart parts. Each call returns an RxJava Single that emits
 * one result or an error.
 */
package net.cyrito.pandaschool.main.profile

import io.reactivex.Single

import net.cyrito.pandaschool.main.model.Account
import net.cyrito.pandaschool.main.profile.model.PhotoProfile

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ProfileApi {
    @GET("/api/Account/profile")
    fun getUserProfile(): Single<Account>

    @POST("/api/Account/userinfo")
    fun changeProfilePhoto(@Body photo: PhotoProfile): Single<Unit>

    @Multipart
    @POST("/api/Images")
    fun uploadImageFile(
        @Part files: Array<MultipartBody.Part>
    ): Single<ResponseBody>
}
