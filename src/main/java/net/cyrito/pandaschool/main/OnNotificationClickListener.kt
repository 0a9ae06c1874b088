package net.cyrito.pandaschool.main

interface OnNotificationClickListener {

    fun click(
        title:String,
        body:String,
        type:Int,
        author:String,
        msgtype:Int
    )

    /**
     * NotificationAdapter calls this with true when an update leaves no notifications.
     */
    fun isEmpty(empty:Boolean)

}
