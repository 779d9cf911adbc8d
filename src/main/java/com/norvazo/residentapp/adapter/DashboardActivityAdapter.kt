/*
 * Feeds a pager two fixed fragments by tab position: one for issuing visitor passes and one for
 * viewing them. Both are built once, when the adapter is constructed.
 */
package com.norvazo.residentapp.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.norvazo.residentapp.fragment.IssueVisitorPassFragment
import com.norvazo.residentapp.fragment.ViewVisitorPassFragment

class DashboardActivityAdapter(private val myContext: Context, fm: FragmentManager, internal var totalTabs: Int) : FragmentPagerAdapter(fm) {

    var issueVisitorPassFragment: IssueVisitorPassFragment? = null
    var viewVisitorPassFragment: ViewVisitorPassFragment? = null


    /**
     * Both fragments are created up front, so getItem hands back the same instance for a position
     * on every call.
     */
    init {
        this.issueVisitorPassFragment = IssueVisitorPassFragment()
        this.viewVisitorPassFragment = ViewVisitorPassFragment()
    }


    /**
     * Position 0 maps to the issue fragment and position 1 maps to the view fragment. Every other
     * position yields null.
     */
    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> return issueVisitorPassFragment
            1 -> return viewVisitorPassFragment
        }
        return null
    }

    /**
     * The tab count comes from the constructor's totalTabs, not from the two fragments held here.
     */
    override fun getCount(): Int {
        return totalTabs
    }
}
