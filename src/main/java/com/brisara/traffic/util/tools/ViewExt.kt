/*
 * Kotlin helpers that set a View's visibility and attach a text callback to an EditText.
 */
package com.brisara.traffic.util.tools

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

// The adapters also call these with the view as the argument: gone(view).
@JvmName("goneView") fun gone(view: View) = view.gone()
@JvmName("visibleView") fun visible(view: View) = view.visible()
@JvmName("invisibleView") fun invisible(view: View) = view.invisible()

/**
 * Only afterTextChanged passes the text on; each call adds another watcher, so repeated calls
 * stack their callbacks.
 */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    })
}
