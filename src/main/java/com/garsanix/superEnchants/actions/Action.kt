/*
 * Declares the contract for an action that runs against a context at a level.
 */
package com.garsanix.superEnchants.actions

interface Action {
    fun execute(context: ActionContext, level: Int)
}
