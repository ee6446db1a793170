/*
 * Runs the inner action only when the context's player is in none of the listed movement states.
 */
package com.garsanix.superEnchants.actions

class ExcludingActionWrapper(
    val inner: Action,
    private val excludes: Set<String>
) : Action {
    override fun execute(context: ActionContext, level: Int) {
        val p = context.player
        // A name that is not recognised matches nothing, so it never blocks execution.
        val skip = excludes.any { exclude ->
            when (exclude) {
                "flying"    -> p.isFlying
                "gliding"   -> p.isGliding
                "swimming"  -> p.isSwimming
                "sprinting" -> p.isSprinting
                "sneaking"  -> p.isSneaking
                else        -> false
            }
        }
        if (!skip) inner.execute(context, level)
    }
}
