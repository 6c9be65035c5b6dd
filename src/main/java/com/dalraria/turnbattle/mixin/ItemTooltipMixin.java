/*
 * Appends battle sections to the list the stack's getTooltip returns. Four injectors each run at
 * that method's return, test the stack on their own, and add lines to the same list. The weapon
 * and armor sections read rolled stats through WeaponStats.fromStack and ArmorStats.fromStack, and
 * show a prompt instead when nothing is rolled. Food shows a computed heal, and accessories show
 * their OffhandGimmick description. One stack can match several injectors, and each section starts
 * with a blank line.
 */
package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.Affinity;
import com.dalraria.turnbattle.ArmorStats;
import com.dalraria.turnbattle.OffhandGimmick;
import com.dalraria.turnbattle.WeaponStats;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_4174;
import net.minecraft.class_5134;
import net.minecraft.class_5251;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds battle tooltips to items:
 *   - Weapons ({@link WeaponStats}) show bonus damage, bonus stat, affinities.
 *   - Armor ({@link ArmorStats}) shows damage reduction (tier) and stat bonuses.
 *   - Edibles show healing amount.
 *   - Accessories show battle gimmick.
 */
@Mixin(class_1799.class)
public class ItemTooltipMixin {

    /**
     * Adds the WEAPON section. The header is written before the stats lookup, so an unrolled
     * weapon still shows the header followed by the "Roll stats" prompt.
     */
    @Inject(method = "getTooltip", at = @At("RETURN"))
    private void addWeaponStatsTooltip(class_1792.class_9635 context, @Nullable class_1657 player,
                                        class_1836 type, CallbackInfoReturnable<List<class_2561>> cir) {
        // The cast through Object is the usual mixin idiom: at runtime this is the instance being
        // patched, even though the mixin class does not extend it.
        class_1799 self = (class_1799)(Object)this;
        // Gated on the item type's default attribute modifiers, so only items with an attack
        // damage modifier get a WEAPON section.
        if (!hasAttackDamage(self)) return;
        // The returned list is changed in place and never replaced, so it must be mutable.
        List<class_2561> tooltip = cir.getReturnValue();

        tooltip.add(class_2561.method_43470(""));
        tooltip.add(class_2561.method_43470("WEAPON").method_27695(class_124.field_1063, class_124.field_1067));

        WeaponStats ws = WeaponStats.fromStack(self);
        if (ws == null) {
            tooltip.add(class_2561.method_43470("⚔ Battle Stats").method_27692(class_124.field_1054));
            tooltip.add(class_2561.method_43470(" Roll stats via the Equip menu").method_27695(class_124.field_1080, class_124.field_1056));
        } else {
            // Oddity weapons swap the normal header for the ODDITY header and add two more stat
            // lines below the standard ones.
            if (ws.isQuirk) {
                tooltip.add(class_2561.method_43470("⚡ ODDITY WEAPON").method_27695(class_124.field_1065, class_124.field_1067));
            } else {
                tooltip.add(class_2561.method_43470("⚔ Battle Stats").method_27692(class_124.field_1054));
            }
            tooltip.add(class_2561.method_43470(" +" + ws.baseDamage + " Bonus DMG in Battle").method_27692(class_124.field_1068));
            // bonusStat must be a valid index into WeaponStats.STAT_NAMES; otherwise building the
            // tooltip throws.
            tooltip.add(class_2561.method_43470(" +" + ws.bonusAmt + " " + WeaponStats.STAT_NAMES[ws.bonusStat]).method_27692(class_124.field_1075));
            if (ws.isQuirk) {
                // The +10 and -10 amounts are fixed here and not read from ws. Only the stat names
                // come from quirkStat and quirkMinus.
                tooltip.add(class_2561.method_43470(" +10 " + WeaponStats.STAT_NAMES[ws.quirkStat] + " (Oddity)").method_27692(class_124.field_1060));
                tooltip.add(class_2561.method_43470(" -10 " + WeaponStats.STAT_NAMES[ws.quirkMinus] + " (Oddity)").method_27692(class_124.field_1061));
            }
            // Writes one line per element, coloured with that element's own color value. If
            // getElements returns nothing, no element lines appear.
            for (Affinity elem : ws.getElements()) {
                tooltip.add(class_2561.method_43470(" " + elem.displayName + " Element")
                    .method_27694(s -> s.method_27703(class_5251.method_27717(elem.color))));
            }
            tooltip.add(class_2561.method_43470("Equip via Party Menu").method_27695(class_124.field_1063, class_124.field_1056));
        }
    }

    /**
     * Adds the ARMOR section. It is gated on the item being a class_1738 instance, not on
     * attribute modifiers as the weapon section is.
     */
    @Inject(method = "getTooltip", at = @At("RETURN"))
    private void addArmorStatsTooltip(class_1792.class_9635 context, @Nullable class_1657 player,
                                       class_1836 type, CallbackInfoReturnable<List<class_2561>> cir) {
        class_1799 self = (class_1799)(Object)this;
        if (!(self.method_7909() instanceof class_1738)) return;

        List<class_2561> tooltip = cir.getReturnValue();
        tooltip.add(class_2561.method_43470(""));
        tooltip.add(class_2561.method_43470("ARMOR").method_27695(class_124.field_1063, class_124.field_1067));

        // tierOf is looked up on its own, so a stack with rolled stats but a null tier still gets
        // its stat line and only loses the damage-reduction line.
        ArmorStats.Tier tier = ArmorStats.tierOf(self);
        ArmorStats as = ArmorStats.fromStack(self);
        if (as == null) {
            tooltip.add(class_2561.method_43470("🛡 Battle Stats").method_27692(class_124.field_1054));
            tooltip.add(class_2561.method_43470(" Roll stats via the Equip menu").method_27695(class_124.field_1080, class_124.field_1056));
        } else {
            tooltip.add(class_2561.method_43470("🛡 Battle Stats").method_27692(class_124.field_1054));
            if (tier != null) {
                tooltip.add(class_2561.method_43470(" " + tier.reductionPercent + "% damage reduction in battle").method_27692(class_124.field_1068));
            }
            // bonusStat must be a valid index into ArmorStats.STAT_NAMES.
            tooltip.add(class_2561.method_43470(" +" + as.bonusAmt + " " + ArmorStats.STAT_NAMES[as.bonusStat]).method_27692(class_124.field_1075));
            tooltip.add(class_2561.method_43470("Equip via Party Menu").method_27695(class_124.field_1063, class_124.field_1056));
        }
    }

    /**
     * Adds a heal line to any stack whose class_9334.field_50075 component is present, whether or
     * not it is a weapon or armor.
     */
    @Inject(method = "getTooltip", at = @At("RETURN"))
    private void addFoodHealTooltip(class_1792.class_9635 context, @Nullable class_1657 player,
                                     class_1836 type, CallbackInfoReturnable<List<class_2561>> cir) {
        class_1799 self = (class_1799)(Object)this;
        class_4174 food = self.method_57824(class_9334.field_50075);
        if (food == null) return;
        // With first value a and second value b, the heal is (a*2 + b*2)*2, truncated by the int
        // cast. For example, a=4 and b=2.4 give (8 + 4.8)*2 = 25.6, which shows as 25.
        int hp = (int)((food.comp_2491() * 2 + food.comp_2492() * 2f) * 2f);
        List<class_2561> tooltip = cir.getReturnValue();
        tooltip.add(class_2561.method_43470(""));
        tooltip.add(class_2561.method_43470("♥ Recovers " + hp + " HP in battle").method_27692(class_124.field_1061));
    }

    /**
     * Adds the ACCESSORY section using the gimmick's description text.
     */
    @Inject(method = "getTooltip", at = @At("RETURN"))
    private void addAccessoryTooltip(class_1792.class_9635 context, @Nullable class_1657 player,
                                      class_1836 type, CallbackInfoReturnable<List<class_2561>> cir) {
        class_1799 self = (class_1799)(Object)this;
        OffhandGimmick gimmick = OffhandGimmick.fromStack(self);
        // NONE means the stack has no gimmick, so no section and no blank separator are added.
        if (gimmick == OffhandGimmick.NONE) return;
        List<class_2561> tooltip = cir.getReturnValue();
        tooltip.add(class_2561.method_43470(""));
        tooltip.add(class_2561.method_43470("ACCESSORY").method_27695(class_124.field_1063, class_124.field_1067));
        tooltip.add(class_2561.method_43470("🎗 Battle Gimmick").method_27692(class_124.field_1054));
        tooltip.add(class_2561.method_43470(" " + gimmick.description()).method_27692(class_124.field_1075));
        tooltip.add(class_2561.method_43470("Equip via Party Menu").method_27695(class_124.field_1063, class_124.field_1056));
    }

    /** True when the item's default components carry an attack damage attribute modifier. */
    private static boolean hasAttackDamage(class_1799 stack) {
        // Reads the component from the item's default component map, not from the stack itself, so
        // per-stack changes do not affect this check.
        class_9285 attrComp = stack.method_7909().method_57347().method_57829(class_9334.field_49636);
        if (attrComp == null) return false;
        // True as soon as any modifier entry's attribute equals class_5134.field_23721; an empty
        // entry list gives false.
        return attrComp.comp_2393().stream().anyMatch(e -> e.comp_2395().equals(class_5134.field_23721));
    }
}
