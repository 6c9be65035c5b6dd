package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

/**
 * /soulboundskin. The file picker (TinyFileDialogs) reads the process's standard input when no dialog tool
 * is found, so the game runs in a process of its own, with its input at an end (see SettingsJobTest.play).
 */
class RecruitSkinJobTest {

    @Test
    void theSkinCommandAnswersThePickerAndTheRecruitWearsItsPng() throws Exception {
        Path dir = Files.createTempDirectory("turnbattle-skin");
        Path skins = Files.createDirectories(dir.resolve("config/soulbound-recruit-skins"));
        // A blank 64x64 PNG is enough: only the texture name made from the file name is checked.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", skins.resolve("nova.png").toFile());

        // Standard input is closed in the child, so the picker gets no answer and cancels.
        String out = SettingsJobTest.play(dir,
                // a custom vessel "Nova": Party tab, Vessels, Customize Vessel, its name, Complete
                "press M", "tick 2", "screen", "click 344 94", "click 141 64", "click 141 112",
                "click 150 55", "type Nova", "click 213 190", "tick 2", "press ESCAPE",
                "/soulboundskin Nobody", "/soulboundskin nova", "await Skin selection", "chatlog",
                "press M", "tick 2", "screen", "frame");
        // "Nobody" matches no recruit, while "nova" reaches the picker for "Nova", so the name is
        // matched without regard to case.
        assertTrue(out.contains("No recruit named 'Nobody' found."), out);
        assertTrue(out.contains("Skin selection cancelled."), out);
        assertFalse(out.contains("Skin picker error"), out);
        // Even after the cancel, Nova is drawn with the texture named after nova.png.
        assertTrue(out.contains("texture turnbattle:recruit_skin/nova"), out);
    }
}
