/*
 * Maps a Pledge.FileItem to its itemName as a function object, for use wherever a (FileItem) ->
 * CharSequence is expected.
 */
package com.brisara.traffic.pledge.ui

import com.brisara.traffic.pledge.bean.Pledge

internal object PledgeFileNameFunction :(Pledge.FileItem)->CharSequence{
    override fun invoke(p1: Pledge.FileItem): CharSequence {
        return p1.itemName
    }

}
