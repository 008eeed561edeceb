/*
 * Function object that maps a file item to its item name.
 */
package com.brisara.traffic.jiepledge.ui

import com.brisara.traffic.jiepledge.bean.JiePledge

internal object ItemNameTransform : (JiePledge.FileItem) -> CharSequence {
    override fun invoke(e: JiePledge.FileItem): CharSequence = e.itemName
}
