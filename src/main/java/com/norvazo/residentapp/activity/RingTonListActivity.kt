/*
 * Shows a fixed list of seventeen bundled tones, marks the one saved in shared preferences as
 * selected, plays a tone when its row is tapped, and on the button saves the last tapped tone both
 * locally and to the server. The selection lives in two places that the tap handler keeps in step:
 * the selectedStatus string on each list entry ("1" for the chosen one, "0" otherwise) and the
 * selectedRingTonModel field. Only one MediaPlayer is kept at a time: each preview releases the
 * previous one, and onDestroy releases the last one and disposes the pending request.
 */
package com.norvazo.residentapp.activity

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast

import com.norvazo.residentapp.R
import com.norvazo.residentapp.adapter.RecyclerAdapterRington
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.RingTonModel
import com.norvazo.residentapp.model.TonesettingsRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RingTonListActivity : BaseActivity() {
    private var recyclerViewRingtone: RecyclerView? = null
    /**
     * Holds the tone-setting request so onDestroy can dispose it.
     */
    private var disposableLogin: Disposable? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Last tapped entry. It stays null until the user taps a row, even when a tone is already
     * marked from preferences, so the button then asks for a selection.
     */
    private var selectedRingTonModel: RingTonModel? = null
    private lateinit var linearLayoutManager :  LinearLayoutManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ring_ton_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Rington List")
        recyclerViewRingtone = findViewById(R.id.ringtoneList)

        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewRingtone!!.layoutManager = linearLayoutManager
        // Every entry starts unselected with status "0", and the loop below flips the saved one to
        // "1".
        val list = java.util.ArrayList<RingTonModel>()
        list.add(RingTonModel("Carmel", "sotone1.mp3", "0"))
        list.add(RingTonModel("Chase", "sotone2.mp3", "0"))
        list.add(RingTonModel("Trent", "sotone3.mp3", "0"))
        list.add(RingTonModel("Tamil", "sotone4.mp3", "0"))
        list.add(RingTonModel("Lana", "sotone5.mp3", "0"))
        list.add(RingTonModel("Khloe", "sotone6.mp3", "0"))
        list.add(RingTonModel("Gops", "sotone7.mp3", "0"))
        list.add(RingTonModel("Nokia", "sotone8.mp3", "0"))
        list.add(RingTonModel("Kalyan", "sotone9.mp3", "0"))
        list.add(RingTonModel("Blair", "sotone10.mp3", "0"))
        list.add(RingTonModel("Wilton", "sotone11.mp3", "0"))
        list.add(RingTonModel("Karis", "sotone12.mp3", "0"))
        list.add(RingTonModel("Lana", "sotone13.mp3", "0"))
        list.add(RingTonModel("Lanka", "sotone14.mp3", "0"))
        list.add(RingTonModel("Vance", "sotone15.mp3", "0"))
        list.add(RingTonModel("Silent", "sotone16.mp3", "0"))
        list.add(RingTonModel("Vibrate", "sotone17.mp3", "0"))
        val sharedPrefs = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        // Falls back to "sotone1.mp3" when nothing was saved. The value is matched against each
        // entry's name, the same field that playRingTon and the button use.
        val RingTon = sharedPrefs.getString("RingTon", "sotone1.mp3").toString()
        // Runs i from 1 to 17 and addresses entries by i - 1, so indices 0 through 16 are all
        // visited, and every entry whose name equals the saved value is marked.
        for (i in 1..list.size) {
            var ringTonModel = list[i - 1]
            if (ringTonModel.name.equals(RingTon)) {
                ringTonModel.selectedStatus = "1"
            }
            list[i - 1] = ringTonModel
        }
        // The adapter calls this lambda with the tapped entry. It records the entry, makes it the
        // only one with status "1", previews it and redraws the list.
        val mAdapter = RecyclerAdapterRington(list) {
            selectedRingTonModel = it
            selectedRingTonModel!!.selectedStatus = "1"
            var index = list.indexOf(it)
            // For example, tapping the third row gives index 2: entry 2 keeps "1", and entries 0,
            // 1 and 3 through 16 are reset to "0", which also clears the mark set from
            // preferences.
            for (i in 1..list.size) {
                if (i-1 == index) {
                    list.set(i - 1, it)
                }else{
                    var ringTonModel = list.get(i - 1)
                    ringTonModel.selectedStatus = "0"
                    list.set(i - 1, ringTonModel)
                }
                Log.i("Status", (i-1).toString() + "====" + list.get(i - 1).title + "==" + list.get(i-1).selectedStatus)

            }
            playRingTon(selectedRingTonModel!!.name)
            // A full refresh redraws every row, so both the cleared mark and the new one show.
            recyclerViewRingtone!!.adapter!!.notifyDataSetChanged()
        }
        recyclerViewRingtone!!.adapter = mAdapter

        findViewById<Button>(R.id.btnSetRingTon).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // If no row has been tapped since the screen opened, only the toast is shown and
                // nothing is saved.
                if (selectedRingTonModel!=null){
                    tonesettingsAPICall(selectedRingTonModel!!.name.toString())

                    // The preference is written right after the request is started, without
                    // waiting for the server's answer. commit writes it synchronously.
                    val sharedPrefs = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                    val editor = sharedPrefs.edit()
                    editor.putString("RingTon", selectedRingTonModel!!.name)
                    editor.commit()
                }else{
                    Toast.makeText(this@RingTonListActivity,"Please Select Ring Tone First",Toast.LENGTH_LONG).show()
                }
            }
        })
    }
    /**
     * Maps a tone name to its raw resource by exact string match. Any unmatched name plays
     * sotone1.
     */
    fun playRingTon(ringTon:String){
        // Releasing the previous player first stops the earlier preview and frees it before the
        // field is overwritten, so repeated taps keep just one player.
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
        }

        if(ringTon.equals("sotone1.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone1)
            // create returns null when the resource cannot be prepared, which is why start uses a
            // safe call.
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone2.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone2)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone3.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone3)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone4.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone4)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone5.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone5)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone6.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone6)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone7.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone7)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone8.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone8)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone9.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone9)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone10.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone10)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone11.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone11)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone12.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone12)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone13.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone13)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone14.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone14)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone15.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone15)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone16.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone16)
            mediaPlayer?.start()
        }else if(ringTon.equals("sotone17.mp3")){
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone17)
            mediaPlayer?.start()
        }else{
            mediaPlayer = MediaPlayer.create(this, R.raw.sotone1)
            mediaPlayer?.start()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Handles the up arrow enabled in onCreate by closing the screen.
            android.R.id.home -> {
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun tonesettingsAPICall(toneplay:String) {
        // When offline, only a toast is shown: there is no loader and no request.
        if (!verifyAvailableNetwork()) {
            Toast.makeText(applicationContext, "No Internet Connection", Toast.LENGTH_LONG).show()
        } else {
            showLoader()
            val sharedPrefs = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            // The resident id and key come from the same USER_DATA preferences and are sent along
            // with the tone name.
            val userid = sharedPrefs.getInt("RESIDENT_ID",0)
            val secretKey = sharedPrefs.getString("SECRETKEY","").toString()
            val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
            // The call runs on an io thread, while results come back on the main thread, where the
            // loader and toasts must run.
            disposableLogin = apiInterface.callTonesettings(TonesettingsRequest(userid.toString(), secretKey, toneplay.toString())).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
                run {
                    dismissLoader()
                    // Only status 1 counts as success. Otherwise the server's message is still
                    // shown.
                    if (response.body() != null && response.body()!!.status == 1) {
                        val message = response.body()!!.message
                        Toast.makeText(applicationContext, message.toString(), Toast.LENGTH_LONG).show()
                    } else
                        Toast.makeText(applicationContext, response.body()?.message.toString(), Toast.LENGTH_LONG).show()
                }
            }, { error ->
                run {
                    // A failure hides the loader and tells the user the tone was not set there.
                    dismissLoader()
                    Toast.makeText(applicationContext, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Releasing the player stops any preview that is still playing, and disposing the request
     * keeps its callbacks from running after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
        disposableLogin?.dispose()
    }
}
