/*
 * Search screen that hosts a single list fragment for either release orders or pledge orders,
 * chosen by the type extra and created with an empty query. The search key on the keyboard and the
 * search icon both call search, which passes non-empty input to that fragment and hides the
 * keyboard.
 */
package com.brisara.traffic.main.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Space
import com.gyf.immersionbar.ImmersionBar
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.ui.BaseFragment
import com.brisara.basic.ui.FragmentManageHelper
import com.brisara.basic.view.ClearEditText
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.ui.JiePledgeKindFragment
import com.brisara.traffic.pledge.ui.PledgeKindFragment

class SearchActivity : BaseActivity() {

    // 1 searches release orders, anything else pledge orders
    private var type = 1
    /**
     * Read from the isOnline extra and passed to whichever kind fragment is created.
     */
    private var mIsOnline = false
    private var kindFragment: BaseFragment? = null

    companion object {

        fun startActivity(context: Context, type: Int, isOnline: Boolean) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("isOnline", isOnline)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_search

    override fun onCreatee(savedInstanceState: Bundle?) {
        val height = ImmersionBar.getStatusBarHeight(this)
        // Gives the spacer the status bar's height so the custom header sits below the status bar.
        findViewById<Space>(R.id.sp_statusBar).layoutParams.height = height
        findViewById<ImageView>(R.id.iv_navigation_left).setOnClickListener { finish() }
        findViewById<ClearEditText>(R.id.et_input).requestFocus()
        type = intent.getIntExtra("type", 1)
        mIsOnline = intent.getBooleanExtra("isOnline", false)
        // The fragment type is chosen here, and search later casts kindFragment by the same type
        // test, so the two must match.
        kindFragment =
                if (type == 1)
                    JiePledgeKindFragment.newInstance("", mIsOnline)
                else
                    PledgeKindFragment.newInstance("", mIsOnline)

        FragmentManageHelper(this)
                .addFragment(kindFragment)
                .commit(R.id.container, 0)

        findViewById<ClearEditText>(R.id.et_input).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
              search()
            }
            // Returning false lets the editor's default handling of the action go on after search
            // runs.
            return@setOnEditorActionListener false
        }
        findViewById<ImageView>(R.id.iv_search).setOnClickListener { search() }
    }

    private fun search(){
        val s =  findViewById<ClearEditText>(R.id.et_input).text.toString()
        // Empty input is ignored: the query is not changed and the keyboard stays open.
        if(!TextUtils.isEmpty(s)){
            if(type == 1)(kindFragment as JiePledgeKindFragment).setQueryStr(s)
            else (kindFragment as PledgeKindFragment).setQueryStr(s)

            val systemService = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            systemService.hideSoftInputFromWindow(findViewById<ClearEditText>(R.id.et_input).getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun finish() {
        super.finish()
        // Applies the fade animations on every finish, including the back arrow.
        overridePendingTransition(R.anim.fade_in_disappear, R.anim.fade_out_disappear)
    }

    override fun getNetData() {
    }
}
