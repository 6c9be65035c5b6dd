/*
 * Builds a centered, fixed-size panel for creating a vessel, with a name field, a class picker
 * that cycles through three PlayerClass values, a soul-trait picker that cycles through every
 * SoulType, and Complete and Cancel buttons. The render method and the click handler each work out
 * the same layout from the current screen size, so the drawn boxes match the clickable areas only
 * while both use identical offsets. Arrow clicks move the two selection indices with wraparound.
 * Complete sends the name, class and soul to the server and reopens the parent screen; Cancel
 * reopens the parent without sending anything.
 */
package com.dalraria.turnbattle;

import java.util.Objects;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_5250;

public class VesselCreatorScreen extends class_437 {
	private static final int PANEL_W = 220;
	private static final int PANEL_H = 218;
	private static final int HEADER_H = 24;
	private static final int CARD_H = 32;
	private static final int GAP = 4;
	private final class_437 parent;
	private class_342 nameField;
	/**
	 * Index into CLASSES. It stays in 0..CLASSES.length-1 because the click handler only changes
	 * it with modular arithmetic.
	 */
	private int selectedClass = 0;
	/**
	 * Index into SOULS. Because SOULS is the full values() array, this index equals the SoulType
	 * ordinal, which lets submit send it unchanged.
	 */
	private int selectedSoul = 0;
	private int scrollY = 0;
	/**
	 * Only these three classes can be chosen, and their order sets the cycling order of the class
	 * arrows.
	 */
	private static final PlayerClass[] CLASSES = new PlayerClass[]{PlayerClass.PSI_USER, PlayerClass.LIGHTNER, PlayerClass.SOUL_MAGE};
	private static final SoulType[] SOULS = SoulType.values();

	public VesselCreatorScreen(class_437 parent) {
		super(class_2561.method_43470("Vessel Creator"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		// The name field is created here, so submit depends on this having run first.
		super.method_25426();
		// Centers the panel. For example, a width of 480 gives panelX = (480 - 220) / 2 = 130.
		int panelX = (this.field_22789 - 220) / 2;
		int panelY = (this.field_22790 - 218) / 2;
		int fieldX = panelX + 12;
		int fieldY = panelY + 24 + 12;
		this.nameField = new class_342(this.field_22793, fieldX, fieldY, 196, 16, class_2561.method_43470("Name"));
		// A 28-character cap keeps a typed name under the 32-character limit that submit uses when
		// writing the string.
		this.nameField.method_1880(28);
		this.nameField.method_47404(class_2561.method_43470("Vessel name...").method_27692(class_124.field_1063));
		this.method_37063(this.nameField);
	}

	/**
	 * Empty body, so nothing is drawn in this step; the panel background is filled inside the
	 * render method instead.
	 */
	public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
	}

	@Override
	public void method_25394(class_332 ctx, int mx, int my, float delta) {
		int panelX = (this.field_22789 - 220) / 2;
		int panelY = (this.field_22790 - 218) / 2;
		// Fills a rectangle one pixel larger than the panel on every side, so after the next fill
		// only a one-pixel frame of this color is left visible.
		ctx.method_25294(panelX - 1, panelY - 1, panelX + 220 + 1, panelY + 218 + 1, -13417387);
		ctx.method_25294(panelX, panelY, panelX + 220, panelY + 218, -16250856);
		ctx.method_25294(panelX, panelY, panelX + 220, panelY + 24, -15658701);
		class_327 titleFont = this.field_22793;
		class_5250 titleText = class_2561.method_43470("Vessel Creator").method_27692(class_124.field_1075);
		Objects.requireNonNull(this.field_22793);
		// 9 is the font line height
		ctx.method_27534(titleFont, titleText, panelX + 110, panelY + (24 - 9) / 2, -1);
		// Layout starts below the header (24) plus 36 pixels of space for the name field. After
		// the label line (9 + 4), the class box top ends up at panelY + 73.
		int y = panelY + 24 + 36;
		ctx.method_27535(this.field_22793, class_2561.method_43470("Class").method_27692(class_124.field_1054), panelX + 10, y, -8892);
		Objects.requireNonNull(this.field_22793);
		y += 9 + 4;
		int clsBoxX = panelX + 10;
		int clsBoxW = 200;
		PlayerClass cls = CLASSES[this.selectedClass];
		ctx.method_25294(clsBoxX, y, clsBoxX + clsBoxW, y + 32, -16119272);
		ctx.method_25294(clsBoxX, y, clsBoxX + 3, y + 32, -12276993);
		ctx.method_27535(this.field_22793, class_2561.method_43470(cls.displayName).method_27692(class_124.field_1068), clsBoxX + 8, y + 5, -5579265);
		// Hover tests use the same rectangles the click handler checks. The left arrow spans
		// clsBoxX+170 to clsBoxX+182, and the right arrow spans clsBoxX+184 to clsBoxX+196.
		boolean clsLHov = mx >= clsBoxX + clsBoxW - 30 && mx < clsBoxX + clsBoxW - 18 && my >= y + 1 && my < y + 32 - 1;
		boolean clsRHov = mx >= clsBoxX + clsBoxW - 16 && mx < clsBoxX + clsBoxW - 4 && my >= y + 1 && my < y + 32 - 1;
		ctx.method_25294(clsBoxX + clsBoxW - 30, y + 1, clsBoxX + clsBoxW - 18, y + 32 - 1, clsLHov ? -13417370 : -15066573);
		ctx.method_25294(clsBoxX + clsBoxW - 16, y + 1, clsBoxX + clsBoxW - 4, y + 32 - 1, clsRHov ? -13417370 : -15066573);
		ctx.method_27534(this.field_22793, class_2561.method_43470("\u25c0"), clsBoxX + clsBoxW - 24, y + 10, -7824965);
		ctx.method_27534(this.field_22793, class_2561.method_43470("\u25b6"), clsBoxX + clsBoxW - 10, y + 10, -7824965);
		// Moves past the 32-pixel box plus a 10-pixel gap, so the soul label sits at panelY + 115
		// and its box at panelY + 128.
		y += 42;
		ctx.method_27535(this.field_22793, class_2561.method_43470("Soul Trait").method_27692(class_124.field_1054), panelX + 10, y, -8892);
		Objects.requireNonNull(this.field_22793);
		y += 9 + 4;
		int arrowW = 14;
		int arrowH = 14;
		int soulBoxX = panelX + 10;
		int soulBoxW = 200;
		SoulType soul = SOULS[this.selectedSoul];
		int soulColor = -16777216 | soul.getColor();
		ctx.method_25294(soulBoxX, y, soulBoxX + soulBoxW, y + 32, -16119272);
		ctx.method_25294(soulBoxX, y, soulBoxX + 3, y + 32, soulColor);
		ctx.method_27535(this.field_22793, class_2561.method_43470(soul.getDisplayName()).method_27692(class_124.field_1068), soulBoxX + 8, y + 5, soulColor);
		boolean lHov = mx >= soulBoxX + soulBoxW - 30 && mx < soulBoxX + soulBoxW - 18 && my >= y + 1 && my < y + 32 - 1;
		boolean rHov = mx >= soulBoxX + soulBoxW - 16 && mx < soulBoxX + soulBoxW - 4 && my >= y + 1 && my < y + 32 - 1;
		ctx.method_25294(soulBoxX + soulBoxW - 30, y + 1, soulBoxX + soulBoxW - 18, y + 32 - 1, lHov ? -13417370 : -15066573);
		ctx.method_25294(soulBoxX + soulBoxW - 16, y + 1, soulBoxX + soulBoxW - 4, y + 32 - 1, rHov ? -13417370 : -15066573);
		ctx.method_27534(this.field_22793, class_2561.method_43470("\u25c0"), soulBoxX + soulBoxW - 24, y + 10, -7824965);
		ctx.method_27534(this.field_22793, class_2561.method_43470("\u25b6"), soulBoxX + soulBoxW - 10, y + 10, -7824965);
		// The Complete button then occupies panelY + 170 to panelY + 188. Cancel starts 6 pixels
		// lower at panelY + 194 and ends at panelY + 208, inside the 218-pixel panel.
		y += 42;
		int btnW = 120;
		int btnH = 18;
		int btnX = panelX + (220 - btnW) / 2;
		boolean btnHov = mx >= btnX && mx < btnX + btnW && my >= y && my < y + btnH;
		ctx.method_25294(btnX - 1, y - 1, btnX + btnW + 1, y + btnH + 1, btnHov ? -12276993 : -14531482);
		ctx.method_25294(btnX, y, btnX + btnW, y + btnH, btnHov ? -16115149 : -16380134);
		class_327 labelFont = this.field_22793;
		class_5250 labelText = class_2561.method_43470("Complete").method_27692(btnHov ? class_124.field_1075 : class_124.field_1068);
		int labelX = btnX + btnW / 2;
		Objects.requireNonNull(this.field_22793);
		ctx.method_27534(labelFont, labelText, labelX, y + (btnH - 9) / 2, -1);
		int cancelW = 60;
		int cancelH = 14;
		int cancelX = panelX + (220 - cancelW) / 2;
		int cancelY = y + btnH + 6;
		boolean cancelHov = mx >= cancelX && mx < cancelX + cancelW && my >= cancelY && my < cancelY + cancelH;
		ctx.method_25294(cancelX, cancelY, cancelX + cancelW, cancelY + cancelH, cancelHov ? -12312030 : -15070710);
		labelFont = this.field_22793;
		labelText = class_2561.method_43470("Cancel").method_27692(class_124.field_1063);
		labelX = cancelX + cancelW / 2;
		Objects.requireNonNull(this.field_22793);
		ctx.method_27534(labelFont, labelText, labelX, cancelY + (cancelH - 9) / 2, -7829368);
		// The tip is drawn 10 pixels below the panel's bottom edge, outside the panel, centered on
		// the whole screen.
		int tipY = panelY + 218 + 10;
		ctx.method_27534(this.field_22793, class_2561.method_43470("Tip: give your recruit a skin by placing a PNG named").method_27692(class_124.field_1080), this.field_22789 / 2, tipY, -6710887);
		labelFont = this.field_22793;
		labelText = class_2561.method_43470("after them in config/soulbound-recruit-skins").method_27692(class_124.field_1080);
		labelX = this.field_22789 / 2;
		Objects.requireNonNull(this.field_22793);
		ctx.method_27534(labelFont, labelText, labelX, tipY + 9 + 2, -6710887);
		// The superclass call comes last, so the name field and any other registered widgets are
		// drawn over the custom panel.
		super.method_25394(ctx, mx, my, delta);
	}

	@Override
	public boolean method_25402(double mx, double my, int button) {
		// The registered name field gets the click first. The arrow and button checks below run
		// only if it did not handle the click.
		if (super.method_25402(mx, my, button)) {
			return true;
		} else {
			int panelX = (this.field_22789 - 220) / 2;
			int panelY = (this.field_22790 - 218) / 2;
			// Repeats the render method's vertical offsets step by step. Any change to the spacing
			// in render must be copied here, or the click areas will drift away from the drawn
			// arrows and buttons.
			int y = panelY + 24 + 36;
			Objects.requireNonNull(this.field_22793);
			y += 9 + 4;
			int clsBoxX = panelX + 10;
			int clsBoxW = 200;
			if (mx >= (double)(clsBoxX + clsBoxW - 30) && mx < (double)(clsBoxX + clsBoxW - 18) && my >= (double)(y + 1) && my < (double)(y + 32 - 1)) {
				// Adding the length before taking the modulus keeps the result non-negative. For
				// example, going left from 0 gives (0 - 1 + 3) % 3 = 2, which wraps to the last
				// class.
				this.selectedClass = (this.selectedClass - 1 + CLASSES.length) % CLASSES.length;
				TurnBattleSounds.playSelect();
				return true;
			} else if (mx >= (double)(clsBoxX + clsBoxW - 16) && mx < (double)(clsBoxX + clsBoxW - 4) && my >= (double)(y + 1) && my < (double)(y + 32 - 1)) {
				this.selectedClass = (this.selectedClass + 1) % CLASSES.length;
				TurnBattleSounds.playSelect();
				return true;
			} else {
				y += 42;
				Objects.requireNonNull(this.field_22793);
				y += 9 + 4;
				int soulBoxX = panelX + 10;
				int soulBoxW = 200;
				if (mx >= (double)(soulBoxX + soulBoxW - 30) && mx < (double)(soulBoxX + soulBoxW - 18) && my >= (double)(y + 1) && my < (double)(y + 32 - 1)) {
					this.selectedSoul = (this.selectedSoul - 1 + SOULS.length) % SOULS.length;
					TurnBattleSounds.playSelect();
					return true;
				} else if (mx >= (double)(soulBoxX + soulBoxW - 16) && mx < (double)(soulBoxX + soulBoxW - 4) && my >= (double)(y + 1) && my < (double)(y + 32 - 1)) {
					this.selectedSoul = (this.selectedSoul + 1) % SOULS.length;
					TurnBattleSounds.playSelect();
					return true;
				} else {
					y += 42;
					int btnW = 120;
					int btnH = 18;
					int btnX = panelX + (220 - btnW) / 2;
					if (mx >= (double)btnX && mx < (double)(btnX + btnW) && my >= (double)y && my < (double)(y + btnH)) {
						this.submit();
						return true;
					} else {
						int cancelW = 60;
						int cancelH = 14;
						int cancelX = panelX + (220 - cancelW) / 2;
						int cancelY = y + btnH + 6;
						if (mx >= (double)cancelX && mx < (double)(cancelX + cancelW) && my >= (double)cancelY && my < (double)(cancelY + cancelH)) {
							if (this.field_22787 != null) {
								this.field_22787.method_1507(this.parent);
							}

							return true;
						} else {
							// Returning false for clicks outside every region lets the caller
							// treat the click as unhandled.
							return false;
						}
					}
				}
			}
		}
	}

	private void submit() {
		// Surrounding whitespace is trimmed, so a name of only spaces falls back to the default
		// name below.
		String name = this.nameField.method_1882().trim();
		if (name.isEmpty()) {
			name = "Vessel";
		}

		class_2540 buf = PacketByteBufs.create();
		// The payload order is the name (at most 32 characters), then the class as a PlayerClass
		// ordinal, then the soul index.
		buf.method_10788(name, 32);
		// Sends the ordinal of the chosen class rather than selectedClass, because CLASSES lists
		// only three classes and its indices need not match PlayerClass ordinals.
		buf.method_53002(CLASSES[this.selectedClass].ordinal());
		buf.method_53002(this.selectedSoul);
		Net121.sendToServer(TurnBattleMod.CREATE_VESSEL, buf);
		// The screen returns to the parent right after sending. Nothing here waits for a reply
		// from the server.
		if (this.field_22787 != null) {
			this.field_22787.method_1507(this.parent);
		}

	}

	public boolean method_25421() {
		return false;
	}

	public boolean method_25422() {
		return true;
	}

	@Override
	public void method_25432() {
		super.method_25432();
	}
}
