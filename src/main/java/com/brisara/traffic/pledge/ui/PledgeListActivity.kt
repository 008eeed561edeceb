/*
 * Hosts a single PledgeFragment, created with argument 1, in the fragmentContainer layout, and
 * enter() launches it from any activity.
 */
package com.brisara.traffic.pledge.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brisara.basic.ui.BaseActivity
import com.brisara.traffic.R

class PledgeListActivity:BaseActivity() {

    companion object{
        fun enter(activity:Activity?){
            activity?.startActivity(Intent(activity,PledgeListActivity::class.java))
        }
    }

    private lateinit var pledgeFragment:PledgeFragment

    override fun onCreatee(savedInstanceState: Bundle?) {
        // After recreation the fragment manager already holds the fragment, so reusing it avoids
        // adding a second copy on top of the restored one.
        val restored = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? PledgeFragment
        if (restored != null) {
            pledgeFragment = restored
            return
        }
        pledgeFragment = PledgeFragment.newIntance(1)
         // commitAllowingStateLoss lets the add go through even when the activity state has
         // already been saved.
         supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer,pledgeFragment)
            .commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_container
    }

    /**
     * Left empty, so the activity requests nothing itself.
     */
    override fun getNetData() {
    }
}
