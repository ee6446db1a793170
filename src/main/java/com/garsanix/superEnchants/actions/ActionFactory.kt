/*
 * Builds actions from configuration sections by looking up a parser under the section's "type"
 * value, without regard to case. The parsers live in one shared map. The init block fills the map
 * with the built-in types when the object is first used, and register can add or replace entries
 * at any later time. create reads the type, finds its parser and runs it. When the section also
 * lists "exclude" entries, create wraps the parsed action in ExcludingActionWrapper. A missing
 * type, an unknown type or a parser that returns null makes create return null rather than throw.
 */
package com.garsanix.superEnchants.actions

import com.garsanix.superEnchants.actions.impl.AreaPotionEffectAction
import com.garsanix.superEnchants.actions.impl.ArrowRainAction
import com.garsanix.superEnchants.actions.impl.AttributeModifierAction
import com.garsanix.superEnchants.actions.impl.AutoReelAction
import com.garsanix.superEnchants.actions.impl.AutosmeltAction
import com.garsanix.superEnchants.actions.impl.BonusDamageAction
import com.garsanix.superEnchants.actions.impl.BonusDropsAction
import com.garsanix.superEnchants.actions.impl.BreakArmorAction
import com.garsanix.superEnchants.actions.impl.CancelDamageAction
import com.garsanix.superEnchants.actions.impl.CommandAction
import com.garsanix.superEnchants.actions.impl.ConsumeAction
import com.garsanix.superEnchants.actions.impl.DeflectAction
import com.garsanix.superEnchants.actions.impl.DisarmAction
import com.garsanix.superEnchants.actions.impl.DropHeadAction
import com.garsanix.superEnchants.actions.impl.DurabilityAction
import com.garsanix.superEnchants.actions.impl.ExplodeProjectileAction
import com.garsanix.superEnchants.actions.impl.ExplosionAction
import com.garsanix.superEnchants.actions.impl.FeastAction
import com.garsanix.superEnchants.actions.impl.FireballArrowAction
import com.garsanix.superEnchants.actions.impl.GlowAction
import com.garsanix.superEnchants.actions.impl.GravityAction
import com.garsanix.superEnchants.actions.impl.HealthStealAction
import com.garsanix.superEnchants.actions.impl.HookAction
import com.garsanix.superEnchants.actions.impl.LavaWalkerAction
import com.garsanix.superEnchants.actions.impl.LifelineAction
import com.garsanix.superEnchants.actions.impl.LightningAction
import com.garsanix.superEnchants.actions.impl.MagnetAction
import com.garsanix.superEnchants.actions.impl.MultiArrowAction
import com.garsanix.superEnchants.actions.impl.MultiBreakAction
import com.garsanix.superEnchants.actions.impl.ParticleAction
import com.garsanix.superEnchants.actions.impl.PiercingAction
import com.garsanix.superEnchants.actions.impl.PotionEffectAction
import com.garsanix.superEnchants.actions.impl.ReflectDamageAction
import com.garsanix.superEnchants.actions.impl.ReplantAction
import com.garsanix.superEnchants.actions.impl.SendMessageAction
import com.garsanix.superEnchants.actions.impl.SendTitleAction
import com.garsanix.superEnchants.actions.impl.SetFireAction
import com.garsanix.superEnchants.actions.impl.ShockwaveAction
import com.garsanix.superEnchants.actions.impl.SoundAction
import com.garsanix.superEnchants.actions.impl.SpawnEntityAction
import com.garsanix.superEnchants.actions.impl.SwapPositionsAction
import com.garsanix.superEnchants.actions.impl.TeleportAction
import com.garsanix.superEnchants.actions.impl.ThanosAction
import com.garsanix.superEnchants.actions.impl.TillAction
import com.garsanix.superEnchants.actions.impl.TimberAction
import com.garsanix.superEnchants.actions.impl.TimerAction
import com.garsanix.superEnchants.actions.impl.UnbreakableAction
import com.garsanix.superEnchants.actions.impl.VacuumDropsAction
import com.garsanix.superEnchants.actions.impl.VeinmineAction
import com.garsanix.superEnchants.actions.impl.VelocityAction
import com.garsanix.superEnchants.actions.impl.XPBonusAction

import org.bukkit.configuration.ConfigurationSection

object ActionFactory {
    /**
     * Registry of parsers keyed by lowercase type name; it must be declared above the init block,
     * because Kotlin runs property initializers and init blocks in textual order, and register
     * would otherwise touch a map that does not exist yet.
     */
    private val parsers = mutableMapOf<String, (ConfigurationSection) -> Action?>()

    /**
     * Registering an existing key again, in any letter case, silently replaces the earlier parser,
     * so a built-in type can be overridden after init.
     */
    fun register(type: String, parser: (ConfigurationSection) -> Action?) {
        // Lowercasing here and again in create makes "Potion_Effect", "POTION_EFFECT" and
        // "potion_effect" all resolve to the same parser.
        parsers[type.lowercase()] = parser
    }

    fun create(section: ConfigurationSection): Action? {
        // A section without a "type" string is ignored by returning null, so callers must handle
        // null rather than expect an exception.
        val type = section.getString("type") ?: return null
        // An unrecognised type name also yields null; a misspelt type therefore disappears without
        // any message from this method.
        val parser = parsers[type.lowercase()] ?: return null
        // The parser can reject a section by returning null, and in that case no wrapper is built
        // and the null passes through.
        val action = parser(section) ?: return null
        // Bukkit returns an empty list when "exclude" is absent, so sections with no exclusions
        // take the unwrapped path below.
        val excludes = section.getStringList("exclude")
        if (excludes.isNotEmpty()) {
            // Entries are lowercased and collapsed into a set, so ["Flying", "flying", "SNEAKING"]
            // becomes {"flying", "sneaking"}, matching the lowercase names the wrapper compares
            // against.
            return ExcludingActionWrapper(action, excludes.map { it.lowercase() }.toSet())
        }
        // With no exclusions, the parsed action is returned as is, with no extra layer.
        return action
    }

    // --- Built-in registrations ---
    init {
        // Each built-in entry delegates to that action's fromConfig, which receives the whole
        // section, including its "type" and "exclude" keys. Every key in this block is distinct,
        // so none overrides another.
        register("potion_effect") { PotionEffectAction.fromConfig(it) }
        register("area_potion_effect") { AreaPotionEffectAction.fromConfig(it) }
        register("bonus_damage") { BonusDamageAction.fromConfig(it) }
        register("healthsteal") { HealthStealAction.fromConfig(it) }
        register("lightning") { LightningAction.fromConfig(it) }
        register("teleport") { TeleportAction.fromConfig(it) }
        register("explosion") { ExplosionAction.fromConfig(it) }
        register("velocity") { VelocityAction.fromConfig(it) }
        register("shockwave") { ShockwaveAction.fromConfig(it) }
        register("set_fire") { SetFireAction.fromConfig(it) }
        register("glow") { GlowAction.fromConfig(it) }
        register("disarm") { DisarmAction.fromConfig(it) }
        register("break_armor") { BreakArmorAction.fromConfig(it) }
        register("thanos") { ThanosAction.fromConfig(it) }
        register("drop_head") { DropHeadAction.fromConfig(it) }
        register("cancel_damage") { CancelDamageAction.fromConfig(it) }
        register("attribute_modifier") { AttributeModifierAction.fromConfig(it) }
        register("multi_break") { MultiBreakAction.fromConfig(it) }
        register("autosmelt") { AutosmeltAction.fromConfig(it) }
        register("vacuum_drops") { VacuumDropsAction.fromConfig(it) }
        register("veinmine") { VeinmineAction.fromConfig(it) }
        register("timber") { TimberAction.fromConfig(it) }
        register("replant") { ReplantAction.fromConfig(it) }
        register("xp_bonus") { XPBonusAction.fromConfig(it) }
        register("multi_arrow") { MultiArrowAction.fromConfig(it) }
        register("explode_projectile") { ExplodeProjectileAction.fromConfig(it) }
        register("fireball_arrow") { FireballArrowAction.fromConfig(it) }
        register("arrow_rain") { ArrowRainAction.fromConfig(it) }
        register("bonus_drops") { BonusDropsAction.fromConfig(it) }
        register("magnet") { MagnetAction.fromConfig(it) }
        register("consume") { ConsumeAction.fromConfig(it) }
        register("unbreakable") { UnbreakableAction.fromConfig(it) }
        register("hook") { HookAction.fromConfig(it) }
        register("lava_walker") { LavaWalkerAction.fromConfig(it) }
        register("feast") { FeastAction.fromConfig(it) }
        register("deflect") { DeflectAction.fromConfig(it) }
        register("piercing") { PiercingAction.fromConfig(it) }
        register("gravity") { GravityAction.fromConfig(it) }
        register("auto_reel") { AutoReelAction.fromConfig(it) }
        register("lifeline") { LifelineAction.fromConfig(it) }
        register("till") { TillAction.fromConfig(it) }
        register("reflect_damage") { ReflectDamageAction.fromConfig(it) }
        register("command") { CommandAction.fromConfig(it) }
        register("timer") { TimerAction.fromConfig(it) }
        register("particle") { ParticleAction.fromConfig(it) }
        register("sound")          { SoundAction.fromConfig(it) }
        register("send_message")   { SendMessageAction.fromConfig(it) }
        register("spawn_entity")   { SpawnEntityAction.fromConfig(it) }
        register("send_title")     { SendTitleAction.fromConfig(it) }
        register("swap_positions") { SwapPositionsAction.fromConfig(it) }
        // A new configuration type becomes usable only once it is registered, either with a line
        // in this block or with a register call made before the sections that use it are parsed.
        register("durability")     { DurabilityAction.fromConfig(it) }
    }
}
