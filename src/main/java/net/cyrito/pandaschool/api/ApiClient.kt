/*
 * Builds a Retrofit instance with RxJava2 call adapters, a lenient Gson converter plus a scalars
 * converter, and an OkHttp client that adds an Authorization bearer header to each request. The
 * interceptor reads the token from AuthStorage on every request, so a token saved after the client
 * is built is still sent.
 */
package net.cyrito.pandaschool.api

import com.google.gson.GsonBuilder
import net.cyrito.pandaschool.API_BASE_URL
import net.cyrito.pandaschool.auth.data.AuthStorage
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiClient {

    companion object{

        fun createApiClient(): Retrofit {
            AuthStorage().token
            val clientBuilder = OkHttpClient.Builder()
            // Attaches the stored bearer token to every request
            clientBuilder.addInterceptor {chain->
                val request = chain.request()
                    .newBuilder()
                    .addHeader("Authorization", "Bearer ${AuthStorage().token}")
                    .build()
                // Sends the copy that carries the header, not the original request.
                chain.proceed(request)
            }

            // Lenient mode lets Gson accept malformed JSON that it would otherwise reject.
            val gson = GsonBuilder().setLenient().create()
            // Gson is registered before scalars, and Retrofit uses the first converter factory
            // that accepts a type.
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())

            return retrofitBuilder
                .client(clientBuilder.build())
                .build()

        }

    }
}
