/*
 * Callback that receives the store Item a user tapped.
 */
package net.cyrito.pandaschool.main

import net.cyrito.pandaschool.main.model.Item

interface OnShopItemClickListener {

    fun click(item:Item)

}
