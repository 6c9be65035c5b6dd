/*
 * Draws the level-up card choice and sends the chosen card back to the server. The constructor
 * turns each raw card string into a display record once, keeping it at the same index as the raw
 * string. Each frame lays the cards out in a centred row, draws them, and records which card is
 * under the pointer. A click reads the hover index from the latest frame, sends that card's raw
 * string to the server, and closes the screen. A flag set on the first valid click blocks any
 * further choice and switches drawing to a waiting message.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Client-side screen for the level-up card draw.
 *
 * Card strings sent from the server take three forms:
 *   "STAT:offense:+3"
 *   "SKILL:PSI_USER:5"
 *   "UNIQUE:SECOND_WIND"
 */
@Environment(EnvType.CLIENT)
public class CardDrawScreen extends class_437 {

    // ── Card data resolved from the raw card string ───────────────────────────

    private record CardInfo(String id, String title, String subtitle, String desc, int color) {}

    /**
     * Raw card strings, index-aligned with cardInfos; the raw string, not the display record, is
     * what goes back to the server.
     */
    private final List<String>   cards;
    private final List<CardInfo> cardInfos = new ArrayList<>();
    /**
     * -1 means no card is under the pointer. Every frame rewrites it, and the click handler reads
     * it.
     */
    private int  hoveredCard = -1;
    /**
     * Set once on the first valid click and never cleared. After that, clicks are swallowed and
     * only the waiting text is drawn.
     */
    private boolean chosen   = false;

    public CardDrawScreen(List<String> cards) {
        super(class_2561.method_43470("Level Up!"));
        // A private copy, so a later change to the caller's list cannot shift indices out of step
        // with cardInfos.
        this.cards = new ArrayList<>(cards);
        // Resolved once here rather than every frame. The iteration order keeps index i the same
        // card in both lists.
        for (String card : cards) cardInfos.add(resolveCard(card));
    }

    /**
     * Picks the card kind from the first colon-separated field and also needs enough fields;
     * anything else becomes the "?" card. For "STAT:offense:+3", parts is [STAT, offense, +3], and
     * parseInt accepts the leading plus, giving amount 3.
     */
    private static CardInfo resolveCard(String card) {
        String[] parts = card.split(":");
        if (parts[0].equals("STAT") && parts.length >= 3) {
            int    amount  = Integer.parseInt(parts[2]);
            String stat    = parts[1];
            // The stat key "speed" is shown as Magic, matching CharStats, which stores magic under
            // that key.
            String displayStat = switch (stat) {
                case "offense"  -> "Offense";
                case "defense"  -> "Defense";
                case "speed"    -> "Magic";
                case "iq"       -> "IQ";
                case "vitality" -> "Vitality";
                case "luck"     -> "Luck";
                default         -> stat;
            };
            int color = switch (stat) {
                case "offense"  -> 0xFFFF4444;
                case "defense"  -> 0xFF4488FF;
                case "speed"    -> 0xFF44FFAA;
                case "iq"       -> 0xFFFFDD44;
                case "vitality" -> 0xFF44FF44;
                case "luck"     -> 0xFFFF88FF;
                default         -> 0xFFCCCCCC;
            };
            // A negative int already prints its own minus, so "+" is added only for zero or more.
            // "STAT:luck:-2" gives the title "-2 Luck", the risk subtitle, and red whatever the
            // stat.
            String sign = amount >= 0 ? "+" : "";
            String label = amount >= 0 ? "Stat Bonus" : "⚠ Risk / Reward";
            String desc2 = amount >= 0
                ? "Permanently increases your " + displayStat + " by " + amount + "."
                : "Lose " + Math.abs(amount) + " " + displayStat + ", but gain +5 in a random other stat.";
            int col2 = amount >= 0 ? color : 0xFFFF4444;
            return new CardInfo(card, sign + amount + " " + displayStat, label, desc2, col2);
        }
        // "SKILL:PSI_USER:5" looks up the sixth PsiSkill constant. A null result shows "Unknown
        // Skill", an empty description and the fallback colour.
        if (parts[0].equals("SKILL") && parts.length >= 3) {
            String className = parts[1];
            int    ordinal   = Integer.parseInt(parts[2]);
            BattleSkill skill = resolveSkill(className, ordinal);
            String name = skill != null ? skill.getDisplayName()       : "Unknown Skill";
            String desc = skill != null ? skill.getEffectDescription() : "";
            String src  = switch (className) {
                case "PSI_USER"   -> "PSI";
                case "LIGHTNER"   -> "Lightner";
                case "HUMAN_MAGE" -> "Human";
                case "SOUL_MAGE"  -> {
                    // For soul skills, the soul's own name replaces the generic "Soul" label when
                    // a soul is attached.
                    if (skill instanceof SoulMageSkill sms && sms.getSoul() != null)
                        yield sms.getSoul().getDisplayName();
                    yield "Soul";
                }
                default -> className;
            };
            int color;
            // OR-ing with 0xFF000000 forces the alpha byte to full, so the card fill is opaque
            // whatever the soul colour holds.
            if (skill instanceof SoulMageSkill sms && sms.getSoul() != null)
                color = sms.getSoul().getColor() | 0xFF000000;
            else color = skill != null ? skill.getType().color() : 0xFF8888FF;
            return new CardInfo(card, name, "Skill — " + src, desc, color);
        }
        // Passive cards need only two fields. An unrecognised key is shown as its own title with
        // "Unknown passive."
        if (parts[0].equals("UNIQUE") && parts.length >= 2) {
            String key = parts[1];
            String title = switch (key) {
                case "SECOND_WIND" -> "Second Wind";
                case "TP_SURGE"    -> "TP Surge";
                case "TOUGH_SKIN"  -> "Tough Skin";
                case "DOUBLE_EDGE" -> "Double Edge";
                default            -> key;
            };
            String desc = switch (key) {
                case "SECOND_WIND" -> "Once per battle: survive a lethal hit and revive at 25% HP.";
                case "TP_SURGE"    -> "Start every battle with 40 TP already filled.";
                case "TOUGH_SKIN"  -> "+5 Defense permanently. You are harder to hurt.";
                case "DOUBLE_EDGE" -> "BASH deals 2× damage, but you take 10% of it as recoil.";
                default            -> "Unknown passive.";
            };
            return new CardInfo(card, title, "✦ Passive", desc, 0xFFFFAA00);
        }
        // Wrong prefix or too few fields ends here, as a grey placeholder card.
        return new CardInfo(card, "?", "Unknown", "", 0xFFCCCCCC);
    }

    /**
     * Indexes the class's enum values by ordinal. An ordinal past the end yields null, and the
     * catch turns a negative ordinal's index exception into null too.
     */
    private static BattleSkill resolveSkill(String className, int ordinal) {
        try {
            return switch (className) {
                case "PSI_USER"   -> { PsiSkill[]       v = PsiSkill.values();       yield ordinal < v.length ? v[ordinal] : null; }
                case "LIGHTNER"   -> { LightnerSkill[]  v = LightnerSkill.values();  yield ordinal < v.length ? v[ordinal] : null; }
                case "HUMAN_MAGE" -> { HumanMageSkill[] v = HumanMageSkill.values(); yield ordinal < v.length ? v[ordinal] : null; }
                case "SOUL_MAGE"  -> { SoulMageSkill[]  v = SoulMageSkill.values();  yield ordinal < v.length ? v[ordinal] : null; }
                default           -> null;
            };
        } catch (Exception e) { return null; }
    }

    // ── Screen overrides ──────────────────────────────────────────────────────

    @Override public boolean method_25421()  { return false; }
    /**
     * Escape does not close this screen.
     */
    @Override public boolean method_25422()  { return false; }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xCC000000);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("✦  LEVEL UP!  ✦").method_27692(class_124.field_1065),
            this.field_22789 / 2, 20, 0xFFFFFF);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("Choose a card:").method_27692(class_124.field_1054),
            this.field_22789 / 2, 32, 0xFFFFFF);

        // Once a card is chosen, only the headings and "Applying..." are drawn, returning before
        // the cards and before the superclass draw.
        if (chosen) {
            ctx.method_27534(this.field_22793,
                class_2561.method_43470("Applying...").method_27692(class_124.field_1060),
                this.field_22789 / 2, this.field_22790 / 2, 0xFFFFFF);
            return;
        }

        // Card layout
        int cardW  = 110, cardH = 130, spacing = 18;
        // Row width is the cards plus the gaps between them. With 3 cards, 3*110 + 2*18 = 366; on
        // a 480-wide screen startX is 57, and card 1 starts at 57 + 128 = 185.
        int totalW = cardInfos.size() * cardW + (cardInfos.size() - 1) * spacing;
        int startX = (this.field_22789  - totalW) / 2;
        int cardY  = (this.field_22790 - cardH)  / 2;

        // Reset every frame so a pointer off all cards leaves -1. The half-open bounds below put
        // any pixel in at most one card.
        hoveredCard = -1;
        for (int i = 0; i < cardInfos.size(); i++) {
            CardInfo info = cardInfos.get(i);
            int cx  = startX + i * (cardW + spacing);
            boolean hov = mx >= cx && mx < cx + cardW && my >= cardY && my < cardY + cardH;
            if (hov) hoveredCard = i;

            // Drop shadow
            ctx.method_25294(cx + 3, cardY + 3, cx + cardW + 3, cardY + cardH + 3, 0x88000000);
            // Border
            ctx.method_25294(cx - 1, cardY - 1, cx + cardW + 1, cardY + cardH + 1,
                hov ? info.color() : darken(info.color(), 0.5f));
            // Background
            ctx.method_25294(cx, cardY, cx + cardW, cardY + cardH,
                hov ? 0xFF1A1A2E : 0xFF0D0D1A);

            // Top color strip
            ctx.method_25294(cx, cardY, cx + cardW, cardY + 4, info.color());
            // The hovered card gets an extra 2-pixel strip above its top edge, on top of its
            // brighter border and background.
            if (hov) ctx.method_25294(cx, cardY - 2, cx + cardW, cardY, info.color());

            // Category label
            ctx.method_27534(this.field_22793,
                class_2561.method_43470(info.subtitle()).method_27692(class_124.field_1080),
                cx + cardW / 2, cardY + 8, info.color());

            // Icon
            boolean isStat   = info.id().startsWith("STAT:");
            boolean isUnique = info.id().startsWith("UNIQUE:");
            if (isStat) {
                // The symbol comes from the stat key in the raw id, not from the display title.
                String symbol = switch (info.id().split(":")[1]) {
                    case "offense"  -> "⚔";
                    case "defense"  -> "🛡";
                    case "speed"    -> "💨";
                    case "iq"       -> "✨";
                    case "vitality" -> "❤";
                    case "luck"     -> "★";
                    default         -> "?";
                };
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470(symbol), cx + cardW / 2, cardY + 26, info.color());
            } else if (isUnique) {
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("✦"), cx + cardW / 2, cardY + 26, info.color());
            }

            // Title
            String title = info.title();
            // Drops the last character until the text fits within cardW - 8 = 102 pixels, but
            // never below 3 characters. No ellipsis is added.
            while (this.field_22793.method_1727(title) > cardW - 8 && title.length() > 3)
                title = title.substring(0, title.length() - 1);
            ctx.method_27534(this.field_22793,
                class_2561.method_43470(title).method_27692(class_124.field_1067),
                cx + cardW / 2, cardY + (isStat || isUnique ? 42 : 26), info.color());

            // Description (wrapped)
            int descY = cardY + (isStat || isUnique ? 58 : 42);
            // 100 pixels becomes a 20-character line limit inside wrapText.
            List<String> descLines = wrapText(info.desc(), cardW - 10);
            // At most 4 description lines are drawn, 10 pixels apart; any further lines are
            // dropped.
            for (int li = 0; li < Math.min(descLines.size(), 4); li++) {
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470(descLines.get(li)).method_27692(class_124.field_1080),
                    cx + cardW / 2, descY + li * 10, 0xFFFFFF);
            }

            // "Click" prompt
            if (hov) {
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Click to select").method_27692(class_124.field_1054),
                    cx + cardW / 2, cardY + cardH - 12, 0xFFFFFF);
            }
        }

        super.method_25394(ctx, mx, my, delta);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (chosen) return true;
        // Uses the hover index from the last draw, not mx/my. A click outside every card does
        // nothing but is still consumed.
        if (hoveredCard >= 0 && hoveredCard < cardInfos.size()) {
            // The flag is set before sending, so a second click cannot send again. The local
            // String below shadows the field within this block.
            chosen = true;
            String chosen = cards.get(hoveredCard);
            class_2540 buf = PacketByteBufs.create();
            buf.method_10814(chosen);
            Net121.sendToServer(TurnBattleMod.ROGUE_CARD_CHOSEN, buf);
            TurnBattleSounds.playSelect();
            // The screen is closed through the client's execute rather than directly inside the
            // click handler.
            if (this.field_22787 != null) this.field_22787.execute(() -> this.field_22787.method_1507(null));
        }
        return true;
    }

    /**
     * Scales each RGB channel and forces full alpha. darken(0xFFFF4444, 0.5f): 255 becomes 127
     * (0x7F) and 68 becomes 34 (0x22), giving 0xFF7F2222.
     */
    private static int darken(int color, float factor) {
        int r = (int)(((color >> 16) & 0xFF) * factor);
        int g = (int)(((color >>  8) & 0xFF) * factor);
        int b = (int)((color         & 0xFF) * factor);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** Simple word-wrap: split string into lines roughly maxPx pixels wide. */
    private static List<String> wrapText(String text, int maxPx) {
        List<String> lines = new ArrayList<>();
        // A null or empty description yields no lines.
        if (text == null || text.isEmpty()) return lines;
        // Rough chars-per-line based on ~5px per char
        int maxChars = Math.max(8, maxPx / 5);
        // Greedy wrap at the last space within maxChars. With 20 characters, "Start every battle
        // with 40 TP already filled." cuts at index 18 into "Start every battle", "with 40 TP
        // already" and "filled.".
        while (text.length() > maxChars) {
            int cut = text.lastIndexOf(' ', maxChars);
            // With no space in the first maxChars + 1 characters, the word is cut hard at
            // maxChars.
            if (cut <= 0) cut = maxChars;
            lines.add(text.substring(0, cut));
            text = text.substring(cut).stripLeading();
        }
        if (!text.isEmpty()) lines.add(text);
        return lines;
    }
}
