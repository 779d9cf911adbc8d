/*
 * Lets the user choose between vibration and ringtone alerts, stored as the string "1" (vibrate)
 * or "0" (ringtone) under "isVibrate" in the private "USER_DATA" preferences. onCreate reads that
 * value once to set the switch and to show or hide the ringtone card. It then wires three
 * listeners: the ringtone row opens RingTonListActivity, the vibrate row flips the switch itself,
 * and the switch reacts to its own toggle. Both toggle paths write the new value right away, so
 * the stored value and the screen stay in step. The layout must be set before any findViewById
 * call.
 */
package com.norvazo.residentapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView
import android.view.MenuItem
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.norvazo.residentapp.R

class NotificationSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Show the Up button in the action bar.
        setContentView(R.layout.activity_notification_setting)
        // The double-bang throws if the theme supplies no action bar. The up arrow it enables is
        // handled in onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title="Notification Setting"
        val sharedPreference =  getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        // A missing key falls back to "0", so a first launch starts in ringtone mode. Any stored
        // value other than "0" counts as vibrate.
        if(sharedPreference.getString("isVibrate","0").equals("0")){
            var txtVibrateSettingSwitch = findViewById<Switch>(R.id.txtVibrateSettingSwitch)
            txtVibrateSettingSwitch.isChecked=false
            var txtRingtonSetting = findViewById<TextView>(R.id.txtRingtonSetting)
            txtRingtonSetting.isClickable = true
            var txtRingtonSettingCard = findViewById<CardView>(R.id.txtRingtonSettingCard)
            txtRingtonSettingCard.visibility = View.VISIBLE
        }else{
            var txtVibrateSettingSwitch = findViewById<Switch>(R.id.txtVibrateSettingSwitch)
            txtVibrateSettingSwitch.isChecked=true
            var txtRingtonSetting = findViewById<TextView>(R.id.txtRingtonSetting)
            txtRingtonSetting.isClickable = false
            var txtRingtonSettingCard = findViewById<CardView>(R.id.txtRingtonSettingCard)
            txtRingtonSettingCard.visibility = View.GONE
        }
        // The listener is attached in both modes, but the row can only be reached while its card
        // is visible, which is ringtone mode.
        var txtRingtonSetting = findViewById<TextView>(R.id.txtRingtonSetting)

        txtRingtonSetting.setOnClickListener(
                object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        val intent = Intent(this@NotificationSettingActivity, RingTonListActivity::class.java)
                        startActivity(intent)
                    }

                }
        )

        var txtVibrateSetting = findViewById<TextView>(R.id.txtVibrateSetting)
        txtVibrateSetting.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Setting isChecked from code does not fire the switch's OnClickListener. This
                // branch must therefore update the card and the preference itself, mirroring that
                // listener with the state inverted.
                if(findViewById<Switch>(R.id.txtVibrateSettingSwitch).isChecked){
                    var txtVibrateSettingSwitch = findViewById<Switch>(R.id.txtVibrateSettingSwitch)
                    txtVibrateSettingSwitch.isChecked=false
                    var txtRingtonSetting = findViewById<TextView>(R.id.txtRingtonSetting)
                    txtRingtonSetting.isClickable = true
                    var txtRingtonSettingCard = findViewById<CardView>(R.id.txtRingtonSettingCard)
                    txtRingtonSettingCard.visibility = View.VISIBLE
                    val editor =  sharedPreference.edit()
                    editor.putString("isVibrate","0")
                    // commit writes synchronously on the main thread. Its boolean result is not
                    // checked.
                    editor.commit()
                }else{
                    var txtVibrateSettingSwitch = findViewById<Switch>(R.id.txtVibrateSettingSwitch)
                    txtVibrateSettingSwitch.isChecked=true
                    var txtRingtonSetting = findViewById<TextView>(R.id.txtRingtonSetting)
                    txtRingtonSetting.isClickable = false
                    var txtRingtonSettingCard = findViewById<CardView>(R.id.txtRingtonSettingCard)
                    txtRingtonSettingCard.visibility = View.GONE
                    val editor =  sharedPreference.edit()
                    editor.putString("isVibrate","1")
                    editor.commit()
                }
            }

        })
        var txtVibrateSettingSwitch = findViewById<Switch>(R.id.txtVibrateSettingSwitch)

        txtVibrateSettingSwitch.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // A Switch's click listener runs after it has toggled, so isChecked already holds
                // the new state. For example, checked means vibrate: the card is hidden and "1" is
                // saved.
                if(txtVibrateSettingSwitch.isChecked){
                    var txtRingtonSetting = findViewById<TextView>(R.id.txtRingtonSetting)
                    txtRingtonSetting.isClickable = false
                    var txtRingtonSettingCard = findViewById<CardView>(R.id.txtRingtonSettingCard)
                    txtRingtonSettingCard.visibility = View.GONE
                    val editor =  sharedPreference.edit()
                    editor.putString("isVibrate","1")
                    editor.commit()
                }else{
                    var txtRingtonSetting = findViewById<TextView>(R.id.txtRingtonSetting)
                    txtRingtonSetting.isClickable = true
                    var txtRingtonSettingCard = findViewById<CardView>(R.id.txtRingtonSettingCard)
                    txtRingtonSettingCard.visibility = View.VISIBLE
                    val editor =  sharedPreference.edit()
                    editor.putString("isVibrate","0")
                    editor.commit()
                }
            }

        })
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id){
            // This is the up arrow enabled in onCreate. Finishing returns to whichever screen
            // launched this one.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // System.gc only requests a collection. The runtime may ignore it.
        System.gc()
    }
}
