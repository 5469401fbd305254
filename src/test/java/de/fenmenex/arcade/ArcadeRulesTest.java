/*
 * Checks that need no world: turning block ids into base names, turning successive key-field
 * values into new keys, and the per-game score store with its saved file. Each test builds its own
 * objects; dir is a fresh temporary folder for each test.
 */
package de.fenmenex.arcade;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the plug-in's jobs rest on: block ids, key diffing, the score file. */
class ArcadeRulesTest {

    @TempDir
    Path dir;

    @Test
    void baseIdStripsTheStarAndStateDefinitions() {
        assertEquals("GBG_Arcade", FenmenexArcade.baseId("*GBG_Arcade_State_Definitions_On"));
        assertEquals("GBG_Arcade", FenmenexArcade.baseId("GBG_Arcade"));
        // Only a leading star and the part from "_State_Definitions" after a base are removed; a
        // string that is only that part comes back whole.
        assertEquals("_State_Definitions_X", FenmenexArcade.baseId("_State_Definitions_X"));
        assertNull(FenmenexArcade.baseId(null));
    }

    @Test
    void keysAreTheGrowthOfTheFieldEvenAcrossAFieldReset() {
        ArcadeKeys keys = new ArcadeKeys();
        // feed returns what the field gained: "ab" then "aXb" gives the inserted "X", and a shrink
        // to "a" gives nothing.
        assertEquals("ab", keys.feed("ab"));
        assertEquals("X", keys.feed("aXb"));
        assertEquals("", keys.feed("a"));
        String full = "w".repeat(ArcadeKeys.RESET_AT);
        keys.feed(full);
        // Once the field has reached RESET_AT characters, wantsReset answers true a single time.
        assertTrue(keys.wantsReset());
        assertFalse(keys.wantsReset(), "one clear at a time");
        // The cleared field refills: its short value is fresh keys, not a shrink.
        assertEquals("sd", keys.feed("sd"));
        assertEquals("a", keys.feed("sda"));
    }

    @Test
    void scoresKeepTheBestPerPlayerAndNameTheRecord() throws Exception {
        ArcadeScores scores = new ArcadeScores(dir);
        assertEquals("-", scores.recordText("orefusion"));
        // A score of 0 is not recorded; a lower later score for the same player is refused.
        assertFalse(scores.submit("orefusion", "u1", "Ann", 0));
        assertTrue(scores.submit("orefusion", "u1", "Ann", 40));
        assertFalse(scores.submit("orefusion", "u1", "Ann", 30));
        assertTrue(scores.submit("orefusion", "u2", "Bo", 90));
        assertEquals(40, scores.best("orefusion", "u1"));
        assertEquals("90  Bo", scores.recordText("orefusion"));
        Path file = dir.resolve("arcade_scores.json");
        // The file may be written after submit returns, so the test polls until a fresh store read
        // from dir sees Bo's 90.
        TestHost.waitFor("the saved file", () -> Files.exists(file) && new ArcadeScores(dir).best("orefusion", "u2") == 90);
    }
}
