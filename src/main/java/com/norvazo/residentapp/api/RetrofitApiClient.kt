package com.norvazo.residentapp.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the ApiInterface services. The base URL is BASEURL unless the system property
 * `residentapp.baseUrl` names another one (the stand-in backend on this machine, for example);
 * it is read on every createService call.
 */
object RetrofitApiClient {

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_CONNECTION.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_READ.toLong(), TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder().header("Accept", ACCEPT_TYPE)
                // A body with its own media type (JSON, multipart with its boundary) keeps it.
                if (chain.request().body()?.contentType() == null) request.header("Content-Type", CONTENT_TYPE)
                chain.proceed(request.build())
            }
            .build()
    }

    fun <S> createService(serviceClass: Class<S>): S = Retrofit.Builder()
        .baseUrl(System.getProperty("residentapp.baseUrl") ?: BASEURL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(serviceClass)
}
