/*
 * Hosts a filter screen: a caller passes a PFilter, a type code and an online flag through
 * startActivity, and onCreatee reads them back from the Intent, titles the navigation bar by type
 * and mounts one kind fragment into R.id.fragment. Types 0, 1 and 3 go to JiePledgeKindFragment,
 * and any other value goes to PledgeKindFragment; both get the same filter and flag.
 */
package com.brisara.traffic.main.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.bean.PFilter
import com.brisara.traffic.jiepledge.ui.JiePledgeKindFragment
import com.brisara.traffic.pledge.ui.PledgeKindFragment

import java.io.Serializable

class FilterActivity : BaseActivity() {
    private var type=1
    private lateinit var jieFilter: PFilter
    private var mIsOnline: Boolean=false
    companion object {
        fun startActivity(context: Context,jieFilter: PFilter,type:Int,isOnline: Boolean){
            val intent = Intent(context,FilterActivity::class.java)
            // The filter travels as a Serializable extra, so PFilter must implement Serializable
            // or this cast throws ClassCastException.
            intent.putExtra("jieFilter",jieFilter as Serializable)
            intent.putExtra("type",type)
            intent.putExtra("isOnline",isOnline)
            context.startActivity(intent)
        }
    }
    override fun onCreatee(savedInstanceState: Bundle?) {
        jieFilter=intent.getSerializableExtra("jieFilter") as PFilter
        // A missing type extra falls back to 1, which picks the JiePledgeKindFragment branch.
        type=intent.getIntExtra("type",1)
        mIsOnline=intent.getBooleanExtra("isOnline",false)
        val navigation=findViewById(R.id.navigation) as Navigation
        // Type 2 and any unknown value share the else title and the PledgeKindFragment branch
        // below.
        navigation.title(when(type){
            0->"解押/过户"
            1->"解押"
            3->"过户"
            else->"抵押"
        }).left(true)
        if (type==0||type==1||type==3){
            val fragment=JiePledgeKindFragment.newInstance(jieFilter,mIsOnline)
            FragmentManageHelper(this).addFragment(fragment).commit(R.id.fragment, 0)
        }else{
            val fragment= PledgeKindFragment.newInstance(jieFilter,mIsOnline)
            FragmentManageHelper(this).addFragment(fragment).commit(R.id.fragment, 0)
        }
    }

    override fun getNetData() {
    }

    override fun getLayoutId(): Int = R.layout.activity_filter

}
