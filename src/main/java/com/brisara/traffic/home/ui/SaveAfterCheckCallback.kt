package com.brisara.traffic.home.ui

/**
 * Saves with mode 0 only after the form passes checkFormat, staying on the page.
 */
class SaveAfterCheckCallback(private val activity: InputOnlineActivity) : () -> Unit {
    override fun invoke() {
        if (activity.checkFormat()) {
            activity.doSave(0, NoOpCallback)
        }
    }
}
