/*
 * Shared callback that does nothing when invoked.
 */
package com.brisara.traffic.home.ui

object NoOpCallback : () -> Unit {
    override fun invoke() {
    }
}
