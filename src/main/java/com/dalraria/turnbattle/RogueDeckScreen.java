/*
 * Turns the client-side run state held in TurnBattleClientMod into three lists of title,
 * description and color rows: the stat bonus array, the unique passive keys and the encoded skill
 * strings. The constructor builds these lists once. Each frame, rendering picks the list for the
 * current tab, clamps the scroll offset, draws the visible rows and records which row is hovered.
 * The scroll handler only shifts the offset, and the next render pulls it back into range.
 * Clicking a tab switches the list and resets scrolling, while ESC or P closes the screen.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Deck overview screen.
 * Shows all cards/skills drawn so far this run.
 * Tabs: Stats | Passives | Skills
 */
@Environment(EnvType.CLIENT)
public class RogueDeckScreen extends class_437 {

    /**
     * Indexed in parallel with STAT_COLORS and the six-entry bonus array, so index i names, colors
     * and counts the same stat.
     */
    private static final String[] STAT_NAMES = {
        "Offense","Defense","Magic","IQ","Vitality","Luck"
    };
    /**
     * ARGB values with full alpha; a negative bonus ignores its stat color and uses the red from
     * index 0.
     */
    private static final int[] STAT_COLORS = {
        0xFFFF4444, 0xFF4488FF, 0xFF44FFAA, 0xFFFFDD44, 0xFF44FF44, 0xFFFF88FF
    };

    /**
     * 0 is Stats, 1 is Passives and 2 is Skills; any other value falls through to the stats list
     * in the render switch.
     */
    private int tab    = 0;
    /**
     * Pixel offset of the row list. A scroll event may push it out of range, and the next render
     * clamps it.
     */
    private int scroll = 0;

    // Pre-built entries, filled once from the client-side run state
    private record Entry(String title, String desc, int color) {}
    /**
     * Filled only from the constructor, so an open screen shows a snapshot and does not reflect
     * changes to the client state until it is reopened.
     */
    private final List<Entry> statEntries    = new ArrayList<>();
    private final List<Entry> passiveEntries = new ArrayList<>();
    private final List<Entry> skillEntries   = new ArrayList<>();

    // Index of the hovered row
    private int hoveredSkill = -1;

    public RogueDeckScreen() {
        super(class_2561.method_43470("Your Deck"));
        buildEntries();
    }

    private void buildEntries() {
        // Stats tab
        int[] bonuses = TurnBattleClientMod.clientCardStatBonuses;
        // Assumes the client bonus array has at least six slots. Zero bonuses are skipped, so only
        // stats that changed get a row.
        for (int i = 0; i < 6; i++) {
            if (bonuses[i] == 0) continue;
            // Negative numbers already print their minus sign, so only positives get a prefix: 3
            // becomes "+3 Offense" and -2 becomes "-2 Offense".
            String sign = bonuses[i] > 0 ? "+" : "";
            statEntries.add(new Entry(
                sign + bonuses[i] + " " + STAT_NAMES[i],
                bonuses[i] > 0 ? "Accumulated bonus to " + STAT_NAMES[i] + " from card draws."
                               : "Penalty to " + STAT_NAMES[i] + " from a risk card.",
                bonuses[i] > 0 ? STAT_COLORS[i] : 0xFFFF4444));
        }

        // Passives tab
        for (String key : TurnBattleClientMod.clientUniqueCards) {
            // Known keys get a fixed label. Any other key is shown raw with a generic description,
            // so new passives still get a row.
            String title = switch (key) {
                case "SECOND_WIND" -> "✦ Second Wind";
                case "TP_SURGE"    -> "✦ TP Surge";
                case "TOUGH_SKIN"  -> "✦ Tough Skin";
                case "DOUBLE_EDGE" -> "✦ Double Edge";
                default            -> "✦ " + key;
            };
            String desc = switch (key) {
                case "SECOND_WIND" -> "Once per battle: survive a lethal hit and revive at 25% HP.";
                case "TP_SURGE"    -> "Start every battle with 40 TP already filled.";
                case "TOUGH_SKIN"  -> "+5 Defense permanently. You are harder to hurt.";
                case "DOUBLE_EDGE" -> "BASH deals 2× damage, but you take 10% of it as recoil.";
                default            -> "Unknown passive effect.";
            };
            passiveEntries.add(new Entry(title, desc, 0xFFFFAA00));
        }

        // Skills tab — entries are encoded as "CLASS:ordinal"
        for (String entry : TurnBattleClientMod.clientRogueSkills) {
            // "LIGHTNER:2" splits into class "LIGHTNER" and ordinal 2. An entry without a colon is
            // skipped, and any parts after the second are ignored.
            String[] parts = entry.split(":");
            if (parts.length < 2) continue;
            try {
                String cls     = parts[0];
                // A non-numeric ordinal throws here, and the catch below drops the entry silently.
                int    ord     = Integer.parseInt(parts[1]);
                BattleSkill skill = resolveSkill(cls, ord);
                if (skill == null) continue;
                String srcLabel = switch (cls) {
                    case "PSI_USER"   -> "PSI";
                    case "LIGHTNER"   -> "Lightner";
                    // Soul mage skills are labelled with their soul's display name when one is
                    // attached, otherwise with the generic "Soul".
                    case "SOUL_MAGE"  -> (skill instanceof SoulMageSkill sms && sms.getSoul() != null) 
                                        ? sms.getSoul().getDisplayName() : "Soul";
                    case "HUMAN_MAGE" -> "Human";
                    default           -> cls;
                };

                // Soul skills use their soul's color
                int skillCol = 0xFF8888FF; 
                if (skill instanceof SoulMageSkill sms && sms.getSoul() != null) {
                    // OR-ing with 0xFF000000 forces full alpha, so a soul color given as plain
                    // RGB, such as 0x00FF00, draws as opaque 0xFF00FF00.
                    skillCol = sms.getSoul().getColor() | 0xFF000000;
                } else {
                    skillCol = skill.getType().color(); // Standard Type coloring for other skills
                }

                skillEntries.add(new Entry(
                    skill.getDisplayName() + " §8[" + srcLabel + "]",
                    skill.getEffectDescription(),
                    skillCol));
            } catch (Exception e) {
                // skip malformed entries
            }
        }
    }

    /**
     * Maps the class prefix to a skill enum and picks the constant by its position in values(), so
     * ordinals only stay meaningful while each enum keeps its declaration order. Ordinals past the
     * end yield null. A negative ordinal throws on the array access, is caught, and also yields
     * null.
     */
    private static BattleSkill resolveSkill(String cls, int ord) {
        try {
            return switch (cls) {
                case "PSI_USER"   -> { PsiSkill[]   v = PsiSkill.values();   yield ord < v.length ? v[ord] : null; }
                case "LIGHTNER"   -> { LightnerSkill[] v = LightnerSkill.values(); yield ord < v.length ? v[ord] : null; }
                case "HUMAN_MAGE" -> { HumanMageSkill[] v = HumanMageSkill.values(); yield ord < v.length ? v[ord] : null; }
                case "SOUL_MAGE"  -> { SoulMageSkill[]  v = SoulMageSkill.values(); yield ord < v.length ? v[ord] : null; }
                default -> null;
            };
        } catch (Exception e) {
            return null;
        }
    }

    @Override public boolean method_25421() { return false; }
    /**
     * Left empty so that no default background is drawn; render paints its own translucent
     * backdrop instead.
     */
    @Override public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {}

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xCC000000);

        // Title
        ctx.method_27534(field_22793,
            class_2561.method_43470("✦ YOUR DECK ✦").method_27692(class_124.field_1065),
            field_22789 / 2, 10, 0xFFFFFF);
        ctx.method_27534(field_22793,
            class_2561.method_43470("Cards acquired this run").method_27692(class_124.field_1080),
            field_22789 / 2, 20, 0xFFFFFF);

        // Tabs
        String[] tabNames = {"Stats", "Passives", "Skills"};
        int tabW = 70, tabH = 14;
        // Centers three 70-pixel tabs separated by 4-pixel gaps. The total width is 3·70 + 2·4 =
        // 218, so on a 400-wide screen tabsX is 200 − 109 = 91. The click handler repeats this
        // geometry and must stay in step with it.
        int tabsX = field_22789 / 2 - (tabNames.length * tabW + (tabNames.length - 1) * 4) / 2;
        int tabY  = 32;
        for (int i = 0; i < tabNames.length; i++) {
            int tx = tabsX + i * (tabW + 4);
            boolean active  = tab == i;
            boolean hov     = mx >= tx && mx < tx + tabW && my >= tabY && my < tabY + tabH;
            ctx.method_25294(tx, tabY, tx + tabW, tabY + tabH,
                active ? 0xFF334466 : hov ? 0xFF223355 : 0xFF111122);
            ctx.method_49601(tx, tabY, tabW, tabH, active ? 0xFF6688CC : 0xFF334466);
            ctx.method_27534(field_22793,
                class_2561.method_43470(tabNames[i]).method_27692(active ? class_124.field_1068 : class_124.field_1080),
                tx + tabW / 2, tabY + 3, 0xFFFFFF);
        }

        // Content area
        int contentY = tabY + tabH + 6;
        // Reserves 14 pixels at the bottom for the footer text.
        int contentH = field_22790 - contentY - 14;
        int px = 16, pw = field_22789 - 32;

        List<Entry> entries = switch (tab) {
            case 1  -> passiveEntries;
            case 2  -> skillEntries;
            default -> statEntries;
        };

        if (entries.isEmpty()) {
            ctx.method_27534(field_22793,
                class_2561.method_43470(tab == 0 ? "No stat bonuses yet." :
                             tab == 1 ? "No passive cards yet." : "No skills unlocked yet.")
                    .method_27692(class_124.field_1063),
                field_22789 / 2, contentY + contentH / 2, 0xFFFFFF);
        } else {
            int rowH  = 28;
            // Total list height minus visible height. For example, 5 rows × 28 = 140 with contentH
            // 100 gives maxScroll 40, and short lists give 0.
            int maxScroll = Math.max(0, entries.size() * rowH - contentH);
            scroll    = Math.max(0, Math.min(scroll, maxScroll));
            int y     = contentY - scroll;
            hoveredSkill = -1;

            for (int i = 0; i < entries.size(); i++) {
                Entry e  = entries.get(i);
                int rowY = y + i * rowH;
                // Skips only rows lying entirely outside the content band. Partly visible rows are
                // still drawn at their edges.
                if (rowY + rowH < contentY || rowY > contentY + contentH) continue;

                // The hover test stops 2 pixels short of the row height, matching the gap left
                // between row backgrounds.
                boolean hov = mx >= px && mx < px + pw && my >= rowY && my < rowY + rowH - 2;
                if (hov) hoveredSkill = i;
                ctx.method_25294(px, rowY, px + pw, rowY + rowH - 2,
                    hov ? 0x44FFFFFF : 0x22FFFFFF);
                // A 3-pixel accent stripe on the left edge in the entry's color.
                ctx.method_25294(px, rowY, px + 3, rowY + rowH - 2, e.color());
                ctx.method_27535(field_22793,
                    class_2561.method_43470(e.title()).method_27692(class_124.field_1068),
                    px + 6, rowY + 3, e.color());
                ctx.method_27535(field_22793,
                    class_2561.method_43470(e.desc()).method_27692(class_124.field_1080),
                    px + 6, rowY + 13, 0xFFAAAAAA);
            }

            // Scroll hint
            if (maxScroll > 0) {
                ctx.method_27534(field_22793,
                    class_2561.method_43470("Scroll to see more").method_27692(class_124.field_1063),
                    field_22789 / 2, field_22790 - 12, 0xFFFFFF);
            }
        }

        ctx.method_27535(field_22793,
            class_2561.method_43470("[P / ESC] Close").method_27692(class_124.field_1063),
            4, field_22790 - 10, 0xFFFFFF);
        // These counts cover the whole skill and passive lists, whichever tab is open.
        ctx.method_27535(field_22793,
            class_2561.method_43470(skillEntries.size() + " skills  " + passiveEntries.size() + " passives")
                .method_27692(class_124.field_1063),
            field_22789 - 80, field_22790 - 10, 0xFFFFFF);

        // The superclass render runs after this screen's own drawing.
        super.method_25394(ctx, mx, my, delta);
    }

    @Override public boolean method_25401(double mx, double my, double scrollX, double amount) {
        // Each unit of wheel movement shifts the list by 12 pixels, and positive amounts move it
        // toward the top. The result is clamped only at the next render, and returning true
        // consumes the event.
        scroll -= (int)(amount * 12);
        return true;
    }

    @Override public boolean method_25402(double mx, double my, int button) {
        // Tab clicks
        String[] tabNames = {"Stats", "Passives", "Skills"};
        int tabW = 70, tabH = 14;
        // Same layout arithmetic as render, so the click areas line up with the drawn tabs.
        int tabsX = field_22789 / 2 - (tabNames.length * tabW + (tabNames.length - 1) * 4) / 2;
        int tabY  = 32;
        for (int i = 0; i < tabNames.length; i++) {
            int tx = tabsX + i * (tabW + 4);
            if (mx >= tx && mx < tx + tabW && my >= tabY && my < tabY + tabH) {
                tab    = i;
                // Starts the newly selected list at its top rather than carrying over the previous
                // tab's offset.
                scroll = 0;
                com.dalraria.turnbattle.TurnBattleSounds.playSelect();
                return true;
            }
        }
        return super.method_25402(mx, my, button);
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_P) {
            // Setting no screen closes this one. The key is consumed even when no client reference
            // is present.
            if (field_22787 != null) field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
