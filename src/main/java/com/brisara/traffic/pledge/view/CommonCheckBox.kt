/*
 * A labelled check box for one MaterialInfo that takes its first state from bean.checked and flips
 * its state and image on each tap. The state lives only in isChecked and is not written back to
 * the bean, so the hosting dialog copies it over.
 */
package com.brisara.traffic.pledge.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.brisara.traffic.R
import com.brisara.traffic.pledge.bean.MaterialInfo

class CommonCheckBox(context: Context, val bean: MaterialInfo) : FrameLayout(context) {

    /**
     * Assigning this directly leaves the image unchanged; only a tap or clear() updates both.
     */
    var isChecked: Boolean = false

    private val imageView: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_box, this)
        isChecked = bean.checked
        imageView = findViewById(R.id.iv_check)
        imageView.setImageResource(if (isChecked) R.mipmap.check_box_check else R.mipmap.check_box_uncheck)
        findViewById<TextView>(R.id.tv_check).apply {
            text = bean.materialName
            setTextColor(Color.BLACK)
        }
        setOnClickListener {
            if (isChecked) {
                imageView.setImageResource(R.mipmap.check_box_uncheck)
            } else {
                imageView.setImageResource(R.mipmap.check_box_check)
            }
            isChecked = !isChecked
        }
    }

    fun clear() {
        isChecked = false
        imageView.setImageResource(R.mipmap.check_box_uncheck)
    }
}
