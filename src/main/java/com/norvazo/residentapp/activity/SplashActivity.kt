/*
 * Shows the splash layout for one second, then opens either the dashboard or the phone
 * verification screen depending on the saved login flag, and closes itself.
 */
package com.norvazo.residentapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import com.norvazo.residentapp.R

class SplashActivity : AppCompatActivity() {


    private var mDelayHandler: Handler? = null
    private val SPLASH_DELAY: Long = 1000 //1 seconds

    //If the activity is already finishing, skip the navigation.
    private val mRunnable: Runnable = Runnable {
        if (!isFinishing) {
            val sharedPrefs = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val isLogin = sharedPrefs.getInt("isLogin", 0)
            // Only a stored value of 1 goes to the dashboard. A missing flag reads as 0 and leads
            // to verification.
            if(isLogin==1){
                val intent = Intent(applicationContext, DashboardActivity::class.java)
                startActivity(intent)
            }else{
                val intent = Intent(applicationContext, VerifyPhoneNumberActivity::class.java)
                startActivity(intent)
            }
            // Finishing removes the splash so that Back does not return to it.
            finish()
        }
    }



    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        //Initialize the Handler
        mDelayHandler = Handler()

        //Navigate with delay
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
    }



}
