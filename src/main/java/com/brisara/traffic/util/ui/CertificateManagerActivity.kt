/*
 * Hosts two tabs, certificate sign-in and certificate use, in a ViewPager joined to a sliding tab
 * strip. The strip's titles follow the same order as fragmentList. The navigation bar's right text
 * opens the certificate management main screen.
 */
package com.brisara.traffic.util.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.BaseFragment
import com.brisara.traffic.R
import com.brisara.traffic.main.ui.CertManageMainActivity
import kotlinx.android.synthetic.main.activity_certificate_manager.*

class CertificateManagerActivity : BaseActivity() {


    companion object {
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, CertificateManagerActivity::class.java))
        }
    }


    private var titles = arrayOf("证照签到", "证照使用")
    // Both fragments are created once per activity instance, and their index order must match
    // titles.
    private val fragmentList = listOf<BaseFragment>(CertSignFragment.newInstance(), CertUseFragment.newInstance())


    override fun getLayoutId() = R.layout.activity_certificate_manager

    override fun onCreatee(savedInstanceState: Bundle?) {
        navigation.title("签到").left(true).rightText("证照管理") { CertManageMainActivity.enter(this) }
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = fragmentList[position]
            override fun getCount() = fragmentList.size
        }
        sliding_tablayout.setViewPager(view_pager, titles)
    }

    // Nothing is fetched here; CertUseFragment loads its own list.
    override fun getNetData() {

    }
}
