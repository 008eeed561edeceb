/*
 * Shows the "mine" page with the stored user's name and the app version, and offers a logout that
 * clears all prefs and restarts at LoginActivity in a fresh task.
 */
package com.brisara.traffic.main.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.basic.view.ConfirmDialog
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.util.tools.Util

class MineFragment : BaseFragment() {

    companion object {
        fun newIntance(): MineFragment {
            return MineFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun onCreatee(savedInstanceState: Bundle?) {
        // The !! requires the fragment's view to exist when onCreatee runs.
        view!!.findViewById<Navigation>(R.id.navigation).title("我的")
        val user = SharePrefUtil.getObj("USER") as? User
        // Without a stored User, the name text is set to null.
        view!!.findViewById<TextView>(R.id.tv_name).text = user?.userName
        view!!.findViewById<TextView>(R.id.tv_version).text = Util.getVersion(activity)
        view!!.findViewById<TextView>(R.id.tv_out).setOnClickListener {
            ConfirmDialog(mContext, "确定退出登录？")
                    .setPositiveOnClickListener { _, _ ->
                        SharePrefUtil.clear()
                        val intent = Intent(mContext, LoginActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        // Finishing the host activity goes with the cleared task started just
                        // above.
                        activity?.finish()
                    }.show()
        }

    }

    override fun getNetData() {

    }

}
