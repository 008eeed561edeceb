/*
 * Shows three CarOfficeFragment tabs in a ViewPager under a sliding tab bar and feeds them a
 * dealer-name filter taken from a search box. A search runs from the keyboard's search action or
 * from the search icon. Clearing the box, or a successful result for request code 100, pushes an
 * empty name to every tab. The titles array and fragmentList must stay in the same order, because
 * the tab bar pairs them by position.
 */
package com.brisara.traffic.util.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R

class CarOfficeActivity : BaseActivity() {

    private var titles = arrayOf("备案", "抵押", "解押")
    private val fragmentList = ArrayList<Fragment>()

    override fun onCreatee(savedInstanceState: Bundle?) {
        findViewById<Navigation>(R.id.navigation).title("车管所维护").left(true)

        // Each fragment is created with a key, and the keys match the order of the titles.
        fragmentList.add(CarOfficeFragment.newInstance("beian"))
        fragmentList.add(CarOfficeFragment.newInstance("diya"))
        fragmentList.add(CarOfficeFragment.newInstance("jieya"))

        // A limit of 3 keeps all three pages alive while swiping, so every tab stays in place to
        // receive setDealerName.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
        findViewById<SlidingTabLayout>(R.id.sliding_tablayout).setViewPager(findViewById(R.id.view_pager), titles, this, fragmentList)

        // Returns false so the editor action is not consumed after the search runs.
        findViewById<EditText>(R.id.et_input).setOnEditorActionListener { v, actionId, event ->
            //软键盘搜索键触发搜索
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
            }
            false
        }
        findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            // Only an empty box updates the tabs. Typing does not filter until a search is
            // triggered, but clearing the text resets all tabs at once.
            override fun afterTextChanged(s: Editable?) {
                val text = findViewById<EditText>(R.id.et_input).text.toString()
                if (TextUtils.isEmpty(text)) {
                    for (f in fragmentList) {
                        (f as CarOfficeFragment).setDealerName(text)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            search()
        }
    }

    /**
     * Sends the current text to every tab, then hides the soft keyboard. Every entry in
     * fragmentList must be a CarOfficeFragment for the cast.
     */
    private fun search() {
        val text = findViewById<EditText>(R.id.et_input).text.toString()
        for (f in fragmentList) {
            (f as CarOfficeFragment).setDealerName(text)
        }
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //隐藏软键盘
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_input).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Resets each tab's filter to empty but leaves the search box text as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            for (f in fragmentList) {
                (f as CarOfficeFragment).setDealerName("")
            }
        }
    }

    override fun getNetData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_car_office
    }
}
