/*
 * Shows annex images as one ImageGridView per annex code, built from an annex list and an optional
 * list of progress messages passed as intent extras. The companion methods write those extras, and
 * onCreatee reads them back, merges every annex by code into one map, and then adds a grid for
 * each entry.
 */
package com.brisara.traffic.main.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import com.brisara.basic.ui.BaseActivity
import com.brisara.basic.view.Navigation
import com.brisara.traffic.R
import com.brisara.traffic.jiepledge.bean.JieProgress
import com.brisara.traffic.main.bean.Annex
import com.brisara.traffic.main.view.ImageGridView

class PicWatchActivity :BaseActivity(){

    companion object {

        fun startActivity(context: Context, title:String, annexItemList: ArrayList<Annex>){
            startActivity(context,title,annexItemList,null)
        }

        /**
         * msgs may be null, and the two-argument overload always passes null; onCreatee then skips
         * message merging.
         */
        fun startActivity(context: Context,title:String, annexItemList: ArrayList<Annex>, msgs: ArrayList<JieProgress.Msg>?){
            val intent = Intent(context,PicWatchActivity::class.java)
            intent.putExtra("annexItemList",annexItemList)
            intent.putExtra("title",title)
            intent.putExtra("msgs",msgs)
            context.startActivity(intent)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_pic_witch

    override fun onCreatee(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        findViewById<Navigation>(R.id.navigation).title(title).left(true)
        val annexItemList = intent.getSerializableExtra("annexItemList") as? ArrayList<Annex>
        val msgs = intent.getSerializableExtra("msgs") as? ArrayList<JieProgress.Msg>
        // Annexes grouped by code; items from messages are merged into an existing entry
        val annexMap = HashMap<String,Annex>()
        // Annexes with a null or empty code are dropped, and a later annex with the same code
        // replaces an earlier one.
        annexItemList?.forEach {annex ->
            if(!TextUtils.isEmpty(annex.code)){
                annexMap[annex.code!!] = annex
            }
        }
        msgs?.forEach {msg->
            val list = msg.content?.annexItem
            if(list!=null){
                list.forEach {annex ->
                    val n = annexMap.get(annex?.code)
                    if(n!=null){
                        // Appends to the items of the stored Annex object itself; if that object's
                        // items is null, nothing is added.
                        n.items?.addAll(annex.items)
                        annexMap[annex.code!!] = n
                    }else{
                        if(!TextUtils.isEmpty(annex?.code)){
                            // Message annexes with an empty code are skipped, just as in the first
                            // loop.
                            annexMap[annex.code!!] = annex
                        }
                    }

                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_image).removeAllViews()
        // HashMap iteration order does not follow insertion order, so the grids may appear in any
        // order of codes.
        for((_,v) in annexMap){
            findViewById<LinearLayout>(R.id.ll_image).addView(
                    ImageGridView(mContext,v,null)
            )
        }
    }

    override fun getNetData() {
    }
}
