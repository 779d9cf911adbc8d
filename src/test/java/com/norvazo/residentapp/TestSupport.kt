package com.norvazo.residentapp

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.StubBackend
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.Sosignup2Request
import com.norvazo.residentapp.model.VerifyOtpRequest
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.ServerSocket

/** The stand-in backend the app talks to in tests, and waiting for its answers on the main looper. */
object TestSupport {
    val backend: StubBackend by lazy { StubBackend().start().also { System.setProperty("residentapp.baseUrl", it.url) } }

    /** Runs the main looper until [done] holds; answers arrive from OkHttp's threads. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs [block] with the app pointed at a port where no server listens, so its requests fail. */
    fun <T> serverDown(block: () -> T): T {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("residentapp.baseUrl", "http://localhost:$port/")
        try { return block() } finally { System.setProperty("residentapp.baseUrl", backend.url) }
    }

    /** Closes [screen] after the answer to the request it has just sent came but before the app took it; fails on what would crash the app. */
    fun closeBeforeAnswer(screen: ActivityController<*>) {
        Thread.sleep(500)   // the answer waits on the main looper
        val crashes = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { crashes += it }   // without a handler, a device's app dies of these
        try {
            screen.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            RxJavaPlugins.setErrorHandler(null)
        }
        check(crashes.isEmpty()) { crashes.toString() }
    }

    /** Registers [mobile] with the backend and stores the login as the app's sign-up screens do. */
    fun login(context: Context, mobile: String) {
        backend
        val api = RetrofitApiClient.createService(ApiInterface::class.java)
        val otp = api.callSoSignup1(VerifyOtpRequest("65", mobile)).blockingFirst().body()!!.data.OTP_CODE
        val request = Sosignup2Request().apply { this.mobile = mobile; country_code = "65"; otp_code = otp.toString() }
        val data = api.callSoSignup2(request).blockingFirst().body()!!.data
        context.getSharedPreferences("USER_DATA", 0).edit().putInt("RESIDENT_ID", data.RESIDENT_ID)
            .putString("SECRETKEY", data.SECRETKEY).putInt("isLogin", 1).putString("WALLET_BALANCE", "100.00").commit()
    }

    /** The texts a person sees in [view], in layout order. */
    fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
