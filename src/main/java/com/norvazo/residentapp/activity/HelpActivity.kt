/*
 * Shows the help layout under an action bar titled Help, and its Up arrow finishes the activity,
 * which returns to whichever screen started it.
 */
package com.norvazo.residentapp.activity

import android.os.Bundle
import android.view.MenuItem

import com.norvazo.residentapp.R

/**
 * Help screen opened from SettingFragment; the Up arrow closes it.
 */
class HelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // Up must be enabled so that the home item handled below appears.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Help"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
