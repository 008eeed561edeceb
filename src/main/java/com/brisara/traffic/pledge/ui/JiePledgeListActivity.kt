/*
 * Hosts a single JiePledgeFragment in the fragment_container layout, opened without a result
 * through enter.
 */
package com.brisara.traffic.pledge.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brisara.basic.ui.BaseActivity
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.ui.JiePledgeFragment

class JiePledgeListActivity : BaseActivity() {
    private lateinit var jiePledgeFragment: JiePledgeFragment

    companion object {
        fun enter(activity: Activity?) =
            activity?.startActivity(Intent(activity, JiePledgeListActivity::class.java))
    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        // After recreation the fragment manager has already restored the fragment. It is reused
        // here so a second copy is not added on top of it.
        val restored = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? JiePledgeFragment
        if (restored != null) {
            jiePledgeFragment = restored
            return
        }
        jiePledgeFragment = JiePledgeFragment.newIntance(1)
        // The add is committed even if the activity's state has already been saved.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.fragmentContainer, jiePledgeFragment)
        }.commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_container
    }

    override fun getNetData() {

    }

}
