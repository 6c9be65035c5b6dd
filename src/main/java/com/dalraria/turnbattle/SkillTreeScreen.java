package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class SkillTreeScreen extends class_437 {

    private final class_437 parent;

    // Camera state (world units). World-space nodes get mapped to screen space
    // through these values below.
    private float cameraX, cameraY;
    private float cameraZoom = 1.0f;
    private static final float MIN_ZOOM = 0.4f;
    private static final float MAX_ZOOM = 2.5f;

    private boolean dragging = false;
    private double dragStartMouseX, dragStartMouseY;
    private float dragStartCameraX, dragStartCameraY;
    private static final float DRAG_THRESHOLD = 4f;

    private long lastTickRealTimeNanos = 0L;
    // 0..1 progress toward the next game tick.
    private float lastRenderDelta = 1f;

    // Full active tree for the current tab (or monster tree when race==MONSTER)
    private List<SkillTreeDefs.GlobalNode> allNodes;
    // Fast lookup by skill name — rebuilt on reloadNodes.
    private final Map<String, SkillTreeDefs.GlobalNode> nodesBySkill = new HashMap<>();

    private SoulType selectedSoulTab;
    private static final SoulType[] HUMAN_SOUL_TABS = {
            SoulType.DETERMINATION, SoulType.PERSEVERANCE, SoulType.INTEGRITY,
            SoulType.PATIENCE, SoulType.JUSTICE, SoulType.BRAVERY, SoulType.KINDNESS
    };
    private static final float NODE_RADIUS = 16f;

    /** Build a namespaced skill-icon Identifier. */
    private static class_2960 skillIcon(String file) {
        return class_2960.method_60655("turnbattle", "textures/skills/" + file);
    }

    private static final Map<String, class_2960> SKILL_ICONS = Map.of(
            "RUDE_BUSTER", skillIcon("spr_rudebuster_icon.png")
    );

    private SkillTreeDefs.GlobalNode hoveredNode = null;
    private String lastHoveredSkill = null;
    private Set<String> lastKnownUnlocked = Set.of();
    // Write-side tracking for the unlock flash, recorded on tick.
    private final Map<String, Long> unlockPulseStartNanos = new HashMap<>();
    private static final long UNLOCK_PULSE_DURATION_NANOS = 900_000_000L; // 0.9s

    // Branch-open highlight: when a node becomes available (prereqs met,
    // not yet unlocked) we shoot a gold directional marker out from the
    // parent toward the child so the player's eye is drawn to the new branch.
    private Set<String> lastKnownAvailable = Set.of();
    private final Map<String, Long> branchOpenStartNanos = new HashMap<>();
    private static final long BRANCH_OPEN_DURATION_NANOS = 700_000_000L; // 0.7s

    // Enlarged-panel overlay shown after a left-click on a node.
    private SkillTreeDefs.GlobalNode selectedNode = null;
    // Where the detail panel visually "shoots out from" — captured at the time
    // of selection as the clicked node's screen-space position.
    private int originScreenX, originScreenY;
    // 0..1 progress of the open/close animation. Starts at 0 when selected,
    // grows to 1 over ENLARGE_DURATION_NANOS. Close reverses.
    private float selectedAnimT = 0f;
    private boolean wantClosed = false;

    // Time-based enlarging/shrinking driver so the animation is framerate
    // independent. t is interpolated linearly toward transitionTargetT and
    // eased at read-time.
    private long transitionStartNanos = 0L;
    private float transitionFromT = 0f;
    private float transitionTargetT = 0f;
    private static final long ENLARGE_DURATION_NANOS = 220_000_000L; // 0.22s

    public SkillTreeScreen(class_437 parent) {
        super(class_2561.method_43470("Skill Tree"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Open on the player's own soul tab; fall back to DETERMINATION
        // when the soul isn't one of the human tabs.
        selectedSoulTab = isValidHumanTab(TurnBattleClientMod.clientSoul)
                ? TurnBattleClientMod.clientSoul
                : SoulType.DETERMINATION;
        reloadNodes();
        // Center the camera on the world origin.
        cameraX = 0f;
        cameraY = 0f;
        cameraZoom = 1f;
        lastKnownUnlocked = new HashSet<>(TurnBattleClientMod.clientUnlockedSkills);
        // The initial snapshots are taken here so that skills already unlocked or available when
        // the screen opens don't play the flash or tracer animations.
        lastKnownAvailable = computeAvailableSkillNames();
    }

    private static boolean isValidHumanTab(SoulType s) {
        if (s == null) return false;
        for (SoulType t : HUMAN_SOUL_TABS) if (t == s) return true;
        return false;
    }

    private void reloadNodes() {
        // The monster tree has no tabs and ignores selectedSoulTab. The human tree is rebuilt for
        // each tab, and nodesBySkill is rebuilt with it so lookups of prerequisite lines stay in
        // step.
        allNodes = (TurnBattleClientMod.clientPlayerRace == CharacterRace.MONSTER)
                ? SkillTreeDefs.getAllNodesForMonster()
                : SkillTreeDefs.getRenderNodesForHuman(selectedSoulTab);
        nodesBySkill.clear();
        for (SkillTreeDefs.GlobalNode gn : allNodes) nodesBySkill.put(gn.skill(), gn);
    }

    @Override public void method_25432() {}

    @Override
    public void method_25393() {
        lastTickRealTimeNanos = System.nanoTime();

        // Time-based transition driver. Recompute target whenever it changes
        // so a mid-flight flip-reverse feels smooth instead of snapping.
        float target = (selectedNode != null && !wantClosed) ? 1f : 0f;
        // The new animation starts from the value t has reached so far. That way reversing
        // mid-animation continues from the current size instead of restarting from 0 or 1.
        if (target != transitionTargetT) {
            transitionFromT = computeCurrentAnimT();
            transitionTargetT = target;
            transitionStartNanos = System.nanoTime();
        }
        // Sample the animation once per tick; once fully closed, drop the selection.
        selectedAnimT = computeCurrentAnimT();
        // Comparing exactly to 0f works because computeCurrentAnimT clamps its progress to 1 and
        // then lands exactly on the 0 target. This clears the selection only after the shrink
        // animation has finished.
        if (selectedAnimT == 0f && wantClosed) {
            selectedNode = null;
            wantClosed = false;
        }

        // Detect newly-unlocked skills and start a pulse anim on them. Also
        // expire old pulses — cheap so we do it on the tick.
        Set<String> nowUnlocked = TurnBattleClientMod.clientUnlockedSkills;
        long now = System.nanoTime();
        for (String skill : nowUnlocked) {
            if (!lastKnownUnlocked.contains(skill)) {
                unlockPulseStartNanos.put(skill, now);
            }
        }
        // Expiry is checked once per tick, so a pulse can last up to one tick past its duration.
        // Rendering clamps t for that window.
        unlockPulseStartNanos.entrySet().removeIf(e ->
                now - e.getValue() > UNLOCK_PULSE_DURATION_NANOS);
        lastKnownUnlocked = new HashSet<>(nowUnlocked);

        // Detect newly-available branches — the diff catches purchases,
        // prereq unlocks from other branches, and anything else that flips
        // a node from "locked" to "prereqs-met".
        Set<String> nowAvailable = computeAvailableSkillNames();
        for (String skill : nowAvailable) {
            if (!lastKnownAvailable.contains(skill)) {
                branchOpenStartNanos.put(skill, now);
            }
        }
        branchOpenStartNanos.entrySet().removeIf(e ->
                now - e.getValue() > BRANCH_OPEN_DURATION_NANOS);
        // nowAvailable is a new set each time, so it can be stored without copying. nowUnlocked is
        // shared client state, so it is copied above.
        lastKnownAvailable = nowAvailable;
    }

    private Set<String> computeAvailableSkillNames() {
        Set<String> unlocked = TurnBattleClientMod.clientUnlockedSkills;
        Set<String> out = new HashSet<>();
        for (SkillTreeDefs.GlobalNode gn : allNodes) {
            if (unlocked.contains(gn.skill())) continue;
            if (!prereqsMetLocal(gn, unlocked)) continue;
            out.add(gn.skill());
        }
        return out;
    }

    private float computeCurrentAnimT() {
        long elapsed = System.nanoTime() - transitionStartNanos;
        float t = Math.min(1f, elapsed / (float) ENLARGE_DURATION_NANOS);
        return transitionFromT + (transitionTargetT - transitionFromT) * t;
    }

    private int screenX(float worldX) {
        return (int) (field_22789 / 2f + (worldX - cameraX) * cameraZoom);
    }

    private int screenY(float worldY) {
        return (int) (field_22790 / 2f + (worldY - cameraY) * cameraZoom);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Fraction of a 50ms tick elapsed since the last tick, clamped to 0..1.
        if (lastTickRealTimeNanos == 0L) lastTickRealTimeNanos = System.nanoTime();
        float secondsSinceLastTick = (System.nanoTime() - lastTickRealTimeNanos) / 1_000_000_000f;
        lastRenderDelta = Math.min(1f, Math.max(0f, secondsSinceLastTick / 0.05f));

        // Opaque backdrop so the tree web isn't floating on the world view.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xFF05050C);

        Set<String> unlocked = TurnBattleClientMod.clientUnlockedSkills;
        Set<String> unequipped = TurnBattleClientMod.clientUnequippedSkills;

        // Draw prereq lines first so node diamonds paint on top.
        for (SkillTreeDefs.GlobalNode gn : allNodes) {
            for (String prereq : gn.node().prereqs()) {
                SkillTreeDefs.GlobalNode pn = findNode(prereq);
                if (pn == null) continue;
                int psx = screenX(pn.worldX()), psy = screenY(pn.worldY());
                int gsx = screenX(gn.worldX()), gsy = screenY(gn.worldY());
                // Skip the whole segment when both endpoints are far off
                // the current view.
                int pad = 40;
                // Both endpoints get a 40px margin. A line is skipped only when both ends are off
                // screen, so a line that passes through the view with both ends outside it is also
                // dropped.
                boolean pOffscreen = psx < -pad || psx > field_22789 + pad || psy < -pad || psy > field_22790 + pad;
                boolean gOffscreen = gsx < -pad || gsx > field_22789 + pad || gsy < -pad || gsy > field_22790 + pad;
                if (pOffscreen && gOffscreen) continue;
                boolean bothUnlocked = unlocked.contains(gn.skill()) && unlocked.contains(prereq);
                // Unlocked connections glow blue; the rest stay dim.
                int lineColor = bothUnlocked ? 0xFF88CCFF : 0xFF333344;
                drawLine(ctx, psx, psy, gsx, gsy, lineColor);
                // If the child branch just opened, overlay a gold tracer that
                // travels parent->child so the branch feels "alive".
                Long lineStart = branchOpenStartNanos.get(gn.skill());
                if (lineStart != null) {
                    // The gold tracer grows from the parent toward the child, reaching the full
                    // line when t = 1. Entries are removed on the tick after they expire, so t is
                    // clamped in case rendering runs in between.
                    float t = Math.min(1f, (System.nanoTime() - lineStart) / (float) BRANCH_OPEN_DURATION_NANOS);
                    int fillX = (int) (psx + (gsx - psx) * t);
                    int fillY = (int) (psy + (gsy - psy) * t);
                    drawLine(ctx, psx, psy, fillX, fillY, 0xFFFFDD44);
                }
            }
        }

        // While the selection panel is open OR an open/close animation is in
        // flight, hide node labels so the overlay is the only textual info
        // on screen.
        float panelAnimT = computeCurrentAnimT();
        // The overlay stays in the render pass for as long as t is above 0.01, so the closing
        // shrink stays visible after selectedNode is cleared.
        boolean panelOpen = selectedNode != null || panelAnimT > 0.01f;

        hoveredNode = null;
        for (SkillTreeDefs.GlobalNode gn : allNodes) {
            int sx = screenX(gn.worldX()), sy = screenY(gn.worldY());
            if (sx < -40 || sx > field_22789 + 40 || sy < -40 || sy > field_22790 + 40) continue;
            // Skip nodes whose visual span would reach into the header strip.
            if (sy + NODE_RADIUS * cameraZoom + 4 < 44) continue;

            boolean isUnlocked = unlocked.contains(gn.skill());
            boolean prereqsOk = prereqsMetLocal(gn, unlocked);
            boolean canAfford = TurnBattleClientMod.clientSkillPoints >= gn.node().cost();

            float dist = (float) Math.hypot(mx - sx, my - sy);
            // Hover detection uses a circle of NODE_RADIUS around the node, even though the node
            // is drawn as a diamond. Nodes are never hovered while a panel is selected, so clicks
            // can't fall through to nodes behind the panel.
            boolean hov = dist <= NODE_RADIUS * cameraZoom && selectedNode == null;
            if (hov) hoveredNode = gn;

            // This forces the color fully opaque, because node colors may be defined without an
            // alpha value.
            int baseColor = gn.node().color() | 0xFF000000;
            int ringColor, fillColor;
            if (isUnlocked) {
                ringColor = 0xFFFFFFFF;
                fillColor = baseColor;
            } else if (prereqsOk && canAfford) {
                ringColor = 0xFFFFDD44;
                fillColor = dimColor(baseColor);
            } else if (prereqsOk) {
                ringColor = 0xFF667788;
                fillColor = dimColor(baseColor);
            } else {
                ringColor = 0xFF332222;
                fillColor = dimColor(baseColor);
            }

            float r = NODE_RADIUS * cameraZoom * (hov ? 1.15f : 1f);
            // Ring (outer frame).
            drawDiamond(ctx, sx, sy, r + 1, ringColor);
            // Fill.
            drawDiamond(ctx, sx, sy, r - 1, fillColor);
            if (isUnlocked && !unequipped.contains(gn.skill())) {
                // Equipped: inner solid core so unlocked+equipped nodes are
                // obviously "held".
                drawDiamond(ctx, sx, sy, r - 4, fillColor);
                drawDiamond(ctx, sx, sy, 2f, 0xFFFFFFFF);
            }

            // Skill icon, scaled from its native 35×35 to fit inside the
            // diamond rhombus.
            class_2960 icon = SKILL_ICONS.get(gn.skill());
            if (icon != null) {
                // An icon half-size of 0.735r makes the icon width 1.47r. For example, at r = 16
                // the icon is drawn 22px wide, scaled from its 35×35 source.
                int iconHalf = (int) (r * 0.735f);
                if (iconHalf > 0) {
                    ctx.method_25293(icon,
                            sx - iconHalf + 1, sy - iconHalf,
                            iconHalf * 2, iconHalf * 2,
                            0f, 0f, 35, 35, 35, 35);
                }
            }

            // Unlock flash — quick expanding ring that fades, so newly-
            // purchased nodes don't just pop.
            Long pulseStart = unlockPulseStartNanos.get(gn.skill());
            if (pulseStart != null) {
                float t = Math.min(1f, (System.nanoTime() - pulseStart) / (float) UNLOCK_PULSE_DURATION_NANOS);
                // The pulse ring grows by up to 22px over its duration while its alpha fades from
                // 255 to 0. At t = 0.5 it is 11px larger with alpha 127.
                float pulseR = NODE_RADIUS * cameraZoom + t * 22f;
                int alpha = (int) (255 * (1f - t));
                int pulseColor = (alpha << 24) | 0xFFDD44;
                drawRingOutline(ctx, sx, sy, pulseR, pulseColor);
            }

            // Node label — hidden while the selection overlay is open so
            // the panel header reads as the only name on screen.
            if (!panelOpen) {
                BattleSkill nodeSkill = SkillTreeDefs.resolveSkill(gn);
                String nodeLabel = nodeSkill != null ? nodeSkill.getDisplayName() : gn.skill();
                int labelColor = isUnlocked ? 0xFFEEEEEE : 0xFF999999;
                ctx.method_27534(field_22793, class_2561.method_43470(nodeLabel),
                        sx, (int) (sy + r + 4), labelColor);
            }
        }

        // Hover blip: play a sound whenever the pointer enters a new node.
        String nowHoveredSkill = hoveredNode != null ? hoveredNode.skill() : null;
        // The sound plays only on the frame the hovered skill changes to a new non-null value.
        // Leaving a node and coming back to it plays the sound again.
        if (nowHoveredSkill != null && !nowHoveredSkill.equals(lastHoveredSkill)) {
            TurnBattleSounds.playHover();
        }
        lastHoveredSkill = nowHoveredSkill;
        if (hoveredNode != null) {
            boolean isUnlocked = unlocked.contains(hoveredNode.skill());
            String costLine = isUnlocked
                    ? "Slot cost: " + Math.max(1, (int) Math.ceil(hoveredNode.node().cost() / 2.0))
                    : "Skill points: " + hoveredNode.node().cost();
            int soulsReq = soulsRequiredFor(hoveredNode);
            if (!isUnlocked && soulsReq > 0) {
                costLine += "  |  Souls: " + soulsReq;
            }
            int lx = screenX(hoveredNode.worldX());
            int ly = screenY(hoveredNode.worldY()) - 24;
            ctx.method_27534(field_22793, class_2561.method_43470(costLine).method_27692(class_124.field_1080),
                    lx, ly, 0xFFAAAAAA);
        }

        // Detail overlay during enlarge/shrink, drawn after the node pass so
        // it layers on top.
        if (panelOpen) {
            renderEnlargedOverlay(ctx, mx, my, panelAnimT);
        }

        // Header.
        ctx.method_25294(0, 0, field_22789, 22, 0xFF0A0A14);
        ctx.method_27535(field_22793, class_2561.method_43470("Skill Tree").method_27692(class_124.field_1075),
                8, 7, 0xFFFFFFFF);

        int slotsUsed = computeSlotsUsed();
        int slotsMax = SkillTreeDefs.maxSkillSlots(TurnBattleClientMod.clientPlayerLevel);
        ctx.method_27535(field_22793,
                class_2561.method_43470("Skill Slots: " + slotsUsed + "/" + slotsMax).method_27692(class_124.field_1075),
                field_22789 - 320, 7, 0xFF88DDFF);
        ctx.method_27535(field_22793,
                class_2561.method_43470("Skill Points: " + TurnBattleClientMod.clientSkillPoints).method_27692(class_124.field_1054),
                field_22789 - 140, 7, 0xFFFFDD44);

        if (TurnBattleClientMod.clientPlayerRace != CharacterRace.MONSTER) {
            int tabY = 22, tabH = 20;
            // The tabs split the screen width evenly using integer division, so any leftover
            // pixels on the right belong to no tab. The click handler has to use the same layout.
            int tabW = field_22789 / HUMAN_SOUL_TABS.length;
            for (int i = 0; i < HUMAN_SOUL_TABS.length; i++) {
                SoulType s = HUMAN_SOUL_TABS[i];
                int tx = i * tabW;
                boolean isSelected = s == selectedSoulTab;
                boolean isCurrent = s == TurnBattleClientMod.clientSoul;
                boolean tabHov = mx >= tx && mx < tx + tabW && my >= tabY && my < tabY + tabH;

                int accent = s.getColor();
                int bg = isSelected ? 0xFF14141F : (tabHov ? 0xFF0D0D18 : 0xFF08080F);
                ctx.method_25294(tx, tabY, tx + tabW - 1, tabY + tabH, bg);
                if (isSelected) ctx.method_25294(tx, tabY + tabH - 2, tx + tabW - 1, tabY + tabH, 0xFF000000 | accent);

                ctx.method_27534(field_22793,
                        class_2561.method_43470(s.getDisplayName()).method_27692(isSelected ? class_124.field_1067 : class_124.field_1080),
                        tx + tabW / 2, tabY + 6, isCurrent ? 0xFF000000 | accent : 0xFFAAAAAA);
            }
        }
    }

    private void renderEnlargedOverlay(class_332 ctx, int mx, int my, float t) {
        // t: 0 → closed (collapsed at origin), 1 → fully open.
        // Eased with a quadratic.
        float eased = 1f - (1f - t) * (1f - t);
        int panelW = (int) (280 * eased);
        int panelH = (int) (180 * eased);
        int centerX = (int) (originScreenX + (field_22789 / 2f - originScreenX) * eased);
        int centerY = (int) (originScreenY + (field_22790 / 2f - originScreenY) * eased);
        int px = centerX - panelW / 2;
        int py = centerY - panelH / 2;

        // The geometry is computed before this check, but nothing is drawn below 5% eased. Once
        // selectedNode is null, only the animation keeps panelOpen true.
        if (selectedNode == null || eased < 0.05f) return;
        ctx.method_25294(px - 2, py - 2, px + panelW + 2, py + panelH + 2, 0xFF4488CC);
        ctx.method_25294(px, py, px + panelW, py + panelH, 0xFF0A0A18);
        if (eased < 0.7f) return; // too small to show contents; keep as a plain box during most of the animation

        BattleSkill skill = SkillTreeDefs.resolveSkill(selectedNode);
        String name = skill != null ? skill.getDisplayName() : selectedNode.skill();
        String desc = skill != null ? skill.getEffectDescription() : "";
        boolean isUnlocked = TurnBattleClientMod.clientUnlockedSkills.contains(selectedNode.skill());
        boolean isEquipped = isUnlocked && !TurnBattleClientMod.clientUnequippedSkills.contains(selectedNode.skill());

        int tx = px + 14;
        int ty = py + 14;
        ctx.method_27535(field_22793,
                class_2561.method_43470(name).method_27695(class_124.field_1067, class_124.field_1075),
                tx, ty, 0xFFFFFFFF);
        ty += 14;
        for (String line : wrapText(desc, panelW - 28)) {
            ctx.method_27535(field_22793, class_2561.method_43470(line).method_27692(class_124.field_1080),
                    tx, ty, 0xFFAAAAAA);
            ty += 10;
        }
        ty += 4;
        String costLine = isUnlocked
                ? "Skill Slot Cost: " + Math.max(1, (int) Math.ceil(selectedNode.node().cost() / 2.0))
                : "Skill Point Cost: " + selectedNode.node().cost();
        ctx.method_27535(field_22793,
                class_2561.method_43470(costLine).method_27692(class_124.field_1054),
                tx, ty, 0xFFFFDD44);
        int soulsReqPanel = soulsRequiredFor(selectedNode);
        if (!isUnlocked && soulsReqPanel > 0) {
            ty += 10;
            ctx.method_27535(field_22793,
                    class_2561.method_43470("Soul Cost: " + soulsReqPanel + " absorbed").method_27692(class_124.field_1076),
                    tx, ty, 0xFFDD88FF);
        }

        // Action button pinned to the bottom inside the panel.
        int btnW = 100, btnH = 18;
        int btnX = px + panelW / 2 - btnW / 2;
        int btnY = py + panelH - btnH - 10;
        boolean btnHov = mx >= btnX && mx < btnX + btnW && my >= btnY && my < btnY + btnH;
        String btnLabel = !isUnlocked ? "Unlock" : (isEquipped ? "Unequip" : "Equip");
        int btnColor = btnHov ? 0xFF3366AA : 0xFF224466;
        ctx.method_25294(btnX - 1, btnY - 1, btnX + btnW + 1, btnY + btnH + 1, 0xFF6699DD);
        ctx.method_25294(btnX, btnY, btnX + btnW, btnY + btnH, btnColor);
        ctx.method_27534(field_22793, class_2561.method_43470(btnLabel), btnX + btnW / 2, btnY + 5, 0xFFFFFFFF);

        ctx.method_27534(field_22793,
                class_2561.method_43470("Click outside to close").method_27692(class_124.field_1063),
                px + panelW / 2, py + panelH - btnH - 22, 0xFF555566);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button != 0) return super.method_25402(mx, my, button);

        // While the overlay is open, clicks go to its button or close it
        // when outside its bounds.
        if (selectedNode != null) {
            // Same easing and panel geometry as renderEnlargedOverlay; the hit test only lines up
            // with the drawn button while both use identical numbers. The curve is eased = 1 - (1
            // - t)^2, so t = 0.5 gives 0.75.
            float eased = 1f - (1f - computeCurrentAnimT()) * (1f - computeCurrentAnimT());
            int panelW = (int) (280 * eased);
            int panelH = (int) (180 * eased);
            int centerX = (int) (originScreenX + (field_22789 / 2f - originScreenX) * eased);
            int centerY = (int) (originScreenY + (field_22790 / 2f - originScreenY) * eased);
            int px = centerX - panelW / 2;
            int py = centerY - panelH / 2;
            int btnW = 100, btnH = 18;
            int btnX = px + panelW / 2 - btnW / 2;
            int btnY = py + panelH - btnH - 10;

            // The button only takes clicks once eased passes 0.7, the same point where the panel
            // starts drawing its contents. Before that, a click at the button's future spot has
            // nothing visible to hit.
            if (eased > 0.7f && mx >= btnX && mx < btnX + btnW && my >= btnY && my < btnY + btnH) {
                onActionButton();
                return true;
            }
            // Click anywhere else inside the panel is a no-op; outside closes.
            if (mx < px || mx >= px + panelW || my < py || my >= py + panelH) {
                TurnBattleSounds.playSelect();
                wantClosed = true;
            }
            return true;
        }

        // Tab switcher. Monster tree has no tabs.
        if (TurnBattleClientMod.clientPlayerRace != CharacterRace.MONSTER) {
            int tabY = 22, tabH = 20;
            int tabW = field_22789 / HUMAN_SOUL_TABS.length;
            if (my >= tabY && my < tabY + tabH) {
                // The column index comes from the same tabW used in drawing. An x position in the
                // unused pixels on the right gives idx = 7 and is rejected by the range check.
                int idx = (int) (mx / tabW);
                if (idx >= 0 && idx < HUMAN_SOUL_TABS.length && HUMAN_SOUL_TABS[idx] != selectedSoulTab) {
                    TurnBattleSounds.playSelect();
                    selectedSoulTab = HUMAN_SOUL_TABS[idx];
                    reloadNodes();
                }
                // Any left click in the tab row is consumed, even one on the already selected tab,
                // so it never starts a pan.
                return true;
            }
        }

        // Click on a node → open the overlay. Otherwise start a pan drag.
        if (hoveredNode != null) {
            TurnBattleSounds.playSelect();
            selectedNode = hoveredNode;
            originScreenX = screenX(hoveredNode.worldX());
            originScreenY = screenY(hoveredNode.worldY());
            return true;
        }
        dragging = true;
        dragStartMouseX = mx;
        dragStartMouseY = my;
        dragStartCameraX = cameraX;
        dragStartCameraY = cameraY;
        return true;
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        // Drag panning is ignored while a node is selected, even if dragging was left set.
        if (dragging && selectedNode == null) {
            // Pan by the mouse delta since the drag started.
            cameraX = dragStartCameraX - (float) (mx - dragStartMouseX);
            cameraY = dragStartCameraY - (float) (my - dragStartMouseY);
            return true;
        }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        dragging = false;
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontalAmount, double verticalAmount) {
        if (selectedNode != null) return super.method_25401(mx, my, horizontalAmount, verticalAmount);
        // Zoom about the pointer so the node under the cursor stays put.
        float worldX = cameraX + (float) (mx - field_22789 / 2.0) / cameraZoom;
        float worldY = cameraY + (float) (my - field_22790 / 2.0) / cameraZoom;
        // Only the sign of the scroll matters here. Any positive amount zooms in by 10% and
        // anything else zooms out, including a purely horizontal scroll where verticalAmount is 0.
        float zoomFactor = verticalAmount > 0 ? 1.1f : (1f / 1.1f);
        // Zoom stays within MIN_ZOOM to MAX_ZOOM. At either limit the factor has no effect, and
        // the camera recalculation leaves the camera where it is.
        cameraZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, cameraZoom * zoomFactor));
        cameraX = worldX - (float) (mx - field_22789 / 2.0) / cameraZoom;
        cameraY = worldY - (float) (my - field_22790 / 2.0) / cameraZoom;
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // ESC closes the overlay if one is open instead of the whole screen.
        if (key == 256 && selectedNode != null && !wantClosed) {
            TurnBattleSounds.playSelect();
            wantClosed = true;
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    private void onActionButton() {
        if (selectedNode == null) return;
        boolean isUnlocked = TurnBattleClientMod.clientUnlockedSkills.contains(selectedNode.skill());
        if (!isUnlocked) {
            // Client-side affordance check gives the player immediate feedback.
            if (TurnBattleClientMod.clientSkillPoints < selectedNode.node().cost()) {
                TurnBattleSounds.playClient(TurnBattleSounds.DAMAGE, 1f, 1f);
                return;
            }
            int soulsReq = soulsRequiredFor(selectedNode);
            // The soul requirement is checked against the number of absorbed souls, not against
            // which souls they are.
            if (soulsReq > 0 && TurnBattleClientMod.clientAbsorbedSouls.size() < soulsReq) {
                TurnBattleSounds.playClient(TurnBattleSounds.DAMAGE, 1f, 1f);
                return;
            }
            // Block unlocking other-soul path nodes for SoulMage-trees.
            BattleSkill sk = SkillTreeDefs.resolveSkill(selectedNode);
            // A SoulMageSkill whose soul is set can only be unlocked by a player with that same
            // soul. A null soul skips this check.
            if (sk instanceof SoulMageSkill sms && sms.getSoul() != null
                    && sms.getSoul() != TurnBattleClientMod.clientSoul) {
                TurnBattleSounds.playClient(TurnBattleSounds.DAMAGE, 1f, 1f);
                return;
            }
            TurnBattleSounds.playSelect();
            class_2540 buf = PacketByteBufs.create();
            // The skill name is written with a maximum length of 64.
            buf.method_10788(selectedNode.skill(), 64);
            Net121.sendToServer(TurnBattleMod.SKILL_UNLOCK, buf);
        } else {
            boolean isEquipped = !TurnBattleClientMod.clientUnequippedSkills.contains(selectedNode.skill());
            if (!isEquipped) {
                // The slot cost is half the skill-point cost rounded up, and never less than 1.
                // For example, cost 3 gives 2 slots, cost 1 gives 1, and cost 0 still gives 1. The
                // same formula appears in the hover line, the panel, and computeSlotsUsed, so all
                // four must change together.
                int cost = Math.max(1, (int) Math.ceil(selectedNode.node().cost() / 2.0));
                // This check runs only when equipping. Unequipping is always sent, because it
                // frees slots.
                if (computeSlotsUsed() + cost > SkillTreeDefs.maxSkillSlots(TurnBattleClientMod.clientPlayerLevel)) {
                    TurnBattleSounds.playClient(TurnBattleSounds.DAMAGE, 1f, 1f);
                    return;
                }
            }
            TurnBattleSounds.playSelect();
            class_2540 buf = PacketByteBufs.create();
            // This int is written ahead of the name in the equip-toggle packet, so the order of
            // the writes must match what the reader expects.
            buf.method_53002(-1);
            buf.method_10788(selectedNode.skill(), 64);
            Net121.sendToServer(TurnBattleMod.SKILL_EQUIP_TOGGLE, buf);
        }
    }

    // Sum the slot cost (half the skill-point cost, at least 1) of every
    // unlocked, equipped skill across the whole tree, not just the open tab.
    private int computeSlotsUsed() {
        Set<String> unlocked = TurnBattleClientMod.clientUnlockedSkills;
        Set<String> unequipped = TurnBattleClientMod.clientUnequippedSkills;
        List<SkillTreeDefs.GlobalNode> fullSet =
                (TurnBattleClientMod.clientPlayerRace == CharacterRace.MONSTER)
                        ? SkillTreeDefs.getAllNodesForMonster()
                        : SkillTreeDefs.getAllNodesForHuman();
        int used = 0;
        for (SkillTreeDefs.GlobalNode gn : fullSet) {
            if (!unlocked.contains(gn.skill())) continue;
            if (unequipped.contains(gn.skill())) continue;
            int unit = Math.max(1, (int) Math.ceil(gn.node().cost() / 2.0));
            used += unit;
        }
        return used;
    }

    /**
     * Returning false here keeps the game running behind this screen.
     */
    @Override public boolean method_25421() { return false; }

    @Override
    public void method_25419() {
        // Closing the screen returns to the screen that opened it instead of closing to the game.
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    private SkillTreeDefs.GlobalNode findNode(String skillName) {
        return nodesBySkill.get(skillName);
    }

    private static void drawDiamond(class_332 ctx, int cx, int cy, float radius, int color) {
        int r = Math.max(1, Math.round(radius));
        for (int dy = -r; dy <= r; dy++) {
            int halfW = r - Math.abs(dy);
            if (halfW < 0) continue;
            ctx.method_25294(cx - halfW, cy + dy, cx + halfW + 1, cy + dy + 1, color);
        }
    }

    private static void drawLine(class_332 ctx, int x1, int y1, int x2, int y2, int color) {
        // Sample the line as a chain of small filled rects (drawHorizontalLine
        // only handles axis-aligned segments), one every ~14px.
        int dx = x2 - x1, dy = y2 - y1;
        // A point is placed about every 14px, plus one at each end. For example, a 70px line gets
        // 6 points. Longer lines therefore look dotted rather than solid.
        int steps = Math.max(1, (int) Math.hypot(dx, dy) / 14);
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            int x = (int) (x1 + dx * t);
            int y = (int) (y1 + dy * t);
            ctx.method_25294(x - 1, y - 1, x + 1, y + 1, color);
        }
    }

    private static void drawRingOutline(class_332 ctx, int cx, int cy, float radius, int color) {
        // Approximate a circle with small dots whose count scales with the
        // radius — cheaper than a proper anti-aliased ring and fine for a
        // short-lived pulse.
        int steps = Math.max(8, (int) (radius * 0.4f));
        for (int i = 0; i < steps; i++) {
            double a = (double) i / steps * Math.PI * 2.0;
            int x = (int) (cx + Math.cos(a) * radius);
            int y = (int) (cy + Math.sin(a) * radius);
            ctx.method_25294(x - 1, y - 1, x + 1, y + 1, color);
        }
    }

    private static int dimColor(int argb) {
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Each channel is divided by 3 with integer division, and alpha is kept. For example,
        // 0xFF9966CC becomes 0xFF332244.
        return (a << 24) | ((r / 3) << 16) | ((g / 3) << 8) | (b / 3);
    }

    // Approximate wrapping by capping chars-per-line instead of measuring
    // the text with the TextRenderer.
    private static List<String> wrapText(String text, int maxPxWidth) {
        // This assumes about 5px per character, with a minimum of 10 characters per line. A word
        // longer than the limit still gets a line of its own, and an empty description produces
        // one empty line.
        int approxCharsPerLine = Math.max(10, maxPxWidth / 5);
        List<String> lines = new ArrayList<>();
        for (String word : text.split(" ")) {
            if (!lines.isEmpty() && lines.get(lines.size() - 1).length() + word.length() + 1 <= approxCharsPerLine) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + " " + word);
            } else {
                lines.add(word);
            }
        }
        return lines;
    }

    private static boolean prereqsMetLocal(SkillTreeDefs.GlobalNode gn, Set<String> unlocked) {
        // A node with no prerequisites is always treated as available to unlock.
        for (String prereq : gn.node().prereqs()) {
            if (!unlocked.contains(prereq)) return false;
        }
        return true;
    }

    private static int soulsRequiredFor(SkillTreeDefs.GlobalNode gn) {
        BattleSkill skill = SkillTreeDefs.resolveSkill(gn);
        // Only MonsterSkill nodes require souls. Every other skill, and any node that doesn't
        // resolve to a skill, reports 0.
        if (skill instanceof MonsterSkill ms) return ms.soulsRequired();
        return 0;
    }
}
