/*
 * Declares the Retrofit endpoints of the main section; each returns an RxJava Single that emits
 * one parsed response or an error, and callers choose the schedulers.
 */
package net.cyrito.pandaschool.main

import io.reactivex.Single
import net.cyrito.pandaschool.main.model.Author
import net.cyrito.pandaschool.main.model.CalendarEvent
import net.cyrito.pandaschool.main.model.GameProfile
import net.cyrito.pandaschool.main.model.Item
import net.cyrito.pandaschool.main.model.LearnResult
import net.cyrito.pandaschool.main.model.Notification
import net.cyrito.pandaschool.main.model.Order
import net.cyrito.pandaschool.main.model.StorePage
import net.cyrito.pandaschool.main.model.StreamInfo
import net.cyrito.pandaschool.main.model.SupportManager
import net.cyrito.pandaschool.main.model.Transaction
import net.cyrito.pandaschool.main.model.UserId
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface MainApi {

    /**
     * The page number goes into the path; MainViewModel asks only for page 1.
     */
    @GET("/api/Products/page/{page}")
    fun getStorePage(
        @Path("page") page:Int
    ):Single<StorePage>

    @GET("/api/Products")
    fun getAllProducts():Single<List<Item>>

    @POST("/api/Orders")
    fun makeOrder(
        @Body order:Order
    ):Single<Any>

    /**
     * Unit response: only success or failure matters to the caller.
     */
    @POST("/api/Transactions")
    fun sendCoins(
        @Body transaction: Transaction
    ):Single<Unit>

    @GET("/api/Account/stream")
    fun getStreamInfo():Single<StreamInfo>

    /**
     * In MainViewModel, studentId is the stored profile id, read after the profile has loaded.
     */
    @GET("/api/Words/exercises/{studentId}")
    fun fetchGameProfile(
        @Path("studentId") studentId:Int
    ):Single<GameProfile>

    /**
     * Marks word id as learned, with the Author sent as the request body.
     */
    @POST("/api/Words/{id}/learned")
    fun learnWord(
        @Path("id") id:Int,
        @Body author:Author
    ):Single<LearnResult>

    @GET("/api/Notifications")
    fun getNotifications():Single<List<Notification>>

    @POST("/api/Notifications/{id}/read")
    fun readNotify(
        @Path("id") id:Int
    ):Single<Unit>

    @GET("/api/Managers")
    fun getManagers():Single<List<SupportManager>>

    @GET("/api/Calendar")
    fun getCalendarEvents():Single<List<CalendarEvent>>

    /**
     * Retrofit URL-encodes the phone string before placing it in the path.
     */
    @GET("/api/Students/search/{phone}")
    fun searchUserByPhone(
        @Path("phone") phone:String
    ):Single<UserId>

}
