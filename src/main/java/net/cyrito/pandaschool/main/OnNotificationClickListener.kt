/*
 * Callback for notification rows and for the adapter's empty-list signal.
 */
package net.cyrito.pandaschool.main

interface OnNotificationClickListener {

    fun click(
        title:String,
        body:String,
        id:Int,
        author:String,
        type:Int
    )

    fun isEmpty(empty:Boolean)

}
