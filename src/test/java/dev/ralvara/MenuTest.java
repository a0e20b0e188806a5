/*
 * Drives the admin menu end to end. Each test starts the plugin in a fresh data folder and sends
 * console lines that join players, run commands, click inventory slots and answer chat prompts. It
 * then checks the printed text, the live config objects and the YAML files written to disk. A slot
 * number means something different on each screen, so every run call depends on the screen the one
 * before it left open. Tests that call newRule begin inside that rule's editor.
 */
package dev.ralvara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ralvara.model.LimitRule;
import dev.ralvara.model.LimitScope;
import dev.ralvara.model.LimitType;
import dev.ralvara.model.ViolationAction;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The admin menu, driven as an operator would through the stand-in's console. */
class MenuTest extends ServerHarness {

    /** Starts, opens the menu as op admin1, makes a rule through the list and leaves its editor open. */
    private void newRule(String id) throws IOException {
        // Null rules text writes no rules.yml, so the plugin starts with no rules; slot 20 of the
        // main menu opens the rule list, whose slot 49 asks in chat for the new id.
        start(null);
        run("join admin1 op", "cmd admin1 itemlimiter", "click admin1 20", "click admin1 49", "chat admin1 " + id);
    }

    private LimitRule rule(String id) {
        // Looks the rule up in the live config by exact id and gives null once it is gone, so
        // tests can check a deletion with assertNull.
        return plugin().config().rules().stream().filter(rule -> rule.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * On the main menu, slot 20 opens the rule list, and slot 46 there leads back to the main
     * menu. A player without op gets a permission message and the console is turned away. Opening
     * the menu is enough for all three YAML files to exist, though the test wrote none of them.
     */
    @Test
    void opOpensTheMainMenuWithItsTotalsAndOthersAreRefused() throws IOException {
        start(null);
        String screen = run("join admin1 op", "cmd admin1 itemlimiter", "screen admin1");
        assertTrue(screen.contains("Item Limiter"), screen);
        assertTrue(screen.contains("Rules: 0 | Active: 0 | Counter rules: 0"), screen);
        assertTrue(run("click admin1 20", "screen admin1").contains("Rules - page 1"));
        assertTrue(run("click admin1 46", "screen admin1").contains("Counter rules: 0"));
        assertTrue(run("join player2", "cmd player2 itemlimiter").contains("[player2] You do not have permission"));
        assertTrue(run("console itemlimiter").contains("This command is for players."));
        for (String file : List.of("config.yml", "rules.yml", "messages.yml")) {
            assertTrue(data(file).exists(), file);
        }
    }

    /**
     * The id is cleaned before use: "My Rule!" becomes "my-rule-", lower-cased, with the space and
     * the exclamation mark each turned into a hyphen. Cleaning runs before the duplicate check, so
     * "MY-RULE-" collides with the saved rule.
     */
    @Test
    void newRuleIdIsCleanedSavedAndATakenIdIsRefused() throws IOException {
        newRule("My Rule!");
        String out = run("screen admin1");
        assertTrue(out.contains("Rule | my-rule-"), out);
        assertTrue(read("rules.yml").contains("my-rule-:"));
        // The answer is taken by the prompt, not said in chat.
        assertFalse(run("click admin1 45", "click admin1 49", "chat admin1 my-rule-").contains("<admin1>"));
        // A refused duplicate returns to the list instead of opening an editor, and the rule count
        // stays at 1.
        assertTrue(run("screen admin1").contains("Rules - page 1"));
        assertEquals(1, plugin().config().rules().size());
        assertTrue(run("click admin1 49", "chat admin1 MY-RULE-").contains("A rule called my-rule- already exists."));
    }

    /**
     * Slot 32 of the main menu reloads from disk. The hand-written messages.yml replaces the
     * reload text, so %amount% becomes 1 and the default wording, which contains Loaded, no longer
     * appears. The single PLACE rule counts as both active and a counter rule.
     */
    @Test
    void reloadRereadsHandEditedFiles() throws IOException {
        start(null);
        run("join admin1 op", "cmd admin1 itemlimiter");
        Files.writeString(data("rules.yml").toPath(), "rules:\n  hand:\n    type: PLACE\n    matcher:\n      materials: [TNT]\n");
        Files.writeString(data("messages.yml").toPath(), "reloaded: \"Now %amount% rules\"\n");
        String out = run("click admin1 32", "screen admin1");
        assertTrue(out.contains("Now 1 rules") && !out.contains("Loaded"), out);
        assertTrue(out.contains("Rules: 1 | Active: 1 | Counter rules: 1"), out);
    }

    /**
     * Forty-six rules need two pages: page 1 holds r0 to r44 in slots 0 to 44 with a next arrow in
     * slot 53, so r45 opens page 2 at slot 0.
     */
    @Test
    void listPagesTogglesAndDeletesRulesWithTheirCounters() throws IOException {
        StringBuilder rules = new StringBuilder("rules:\n");
        for (int i = 0; i < 46; i++) {
            rules.append("  r").append(i).append(":\n    type: PLACE\n    matcher:\n      materials: [DIAMOND]\n");
        }
        start(rules.toString());
        // All 46 rules match placed diamonds; the test checks only that r0 recorded the one
        // placement.
        run("join admin1 op", "give admin1 DIAMOND 5", "place admin1");
        assertEquals(1, plugin().counters().totalFor(rule("r0")));
        run("cmd admin1 itemlimiter", "click admin1 20");
        assertTrue(run("screen admin1").contains("53 ARROW x1 | Next page"));
        assertTrue(run("click admin1 53", "screen admin1").contains("0 DIAMOND x1 | r45"));
        // Slot 45 returns to page 1, and a right click on a list entry toggles that rule and
        // writes rules.yml at once.
        run("click admin1 45", "click admin1 0 RIGHT");
        assertFalse(rule("r0").enabled());
        assertTrue(read("rules.yml").contains("enabled: false"));
        assertTrue(run("click admin1 0 SHIFT_RIGHT").contains("Rule r0 deleted."));
        assertNull(rule("r0"));
        // A fresh rule object carrying the deleted id reads 0, showing no count was left under
        // that id.
        assertEquals(0, plugin().counters().totalFor(new LimitRule("r0")));
        // In the editor only shift + right click deletes.
        run("click admin1 0", "click admin1 53");
        // With r0 gone, slot 0 now holds r1, and a plain click on slot 53 in its editor must leave
        // the rule in place.
        assertTrue(rule("r1") != null);
        run("click admin1 53 SHIFT_RIGHT");
        assertNull(rule("r1"));
        assertFalse(read("rules.yml").contains("r1:"));
        assertTrue(run("screen admin1").contains("Rules - page 1"));
    }

    /**
     * A new rule allows 16. Three clicks on slot 24 take it to 26, a non-number typed in leaves 26
     * as it was, and a typed 40 replaces it. The window stays 0 while the type counts amounts.
     * Only after five more type clicks land on PLACE does slot 26 give it 10 seconds.
     */
    @Test
    void editorChangesEveryValueAndSavesIt() throws IOException {
        newRule("cap");
        assertTrue(run("screen admin1").contains("Allows 16 per player |"));
        run("click admin1 20");
        assertEquals(LimitType.ENDER_CHEST, rule("cap").type());
        run("click admin1 20 RIGHT", "click admin1 26");
        assertEquals(0, rule("cap").windowSeconds(), "no window for amount types");
        run("click admin1 24", "click admin1 24 SHIFT_LEFT", "click admin1 24 RIGHT");
        assertEquals(26, rule("cap").amount());
        assertTrue(run("click admin1 24 MIDDLE", "chat admin1 abc").contains("That is not a whole number."));
        assertEquals(26, rule("cap").amount());
        run("click admin1 24 MIDDLE", "chat admin1 40");
        assertEquals(40, rule("cap").amount());
        for (int i = 0; i < 5; i++) {
            run("click admin1 20");
        }
        // Scope, priority, message, command and icon are set here, and the closing click on slot
        // 49 leaves the rule disabled.
        run("click admin1 26 SHIFT_LEFT", "click admin1 22", "click admin1 33", "click admin1 33 SHIFT_RIGHT",
                "click admin1 40", "chat admin1 <red>No more %item%</red>",
                "click admin1 42", "chat admin1 say %player% hit %rule%",
                "click admin1 15", "chat admin1 DIAMOND", "click admin1 49");
        LimitRule rule = rule("cap");
        assertEquals(LimitType.PLACE, rule.type());
        assertEquals(10, rule.windowSeconds());
        assertEquals(LimitScope.WORLD, rule.scope());
        assertEquals(-9, rule.priority());
        assertEquals("say %player% hit %rule%", rule.command());
        assertEquals("DIAMOND", rule.iconOverride());
        assertFalse(rule.enabled());
        String saved = read("rules.yml");
        for (String line : List.of("type: PLACE", "scope: WORLD", "amount: 40", "window-seconds: 10", "priority: -9",
                "message: <red>No more %item%</red>", "icon: DIAMOND", "enabled: false")) {
            assertTrue(saved.contains(line), line);
        }
        // Right clicks on the icon, message and command slots clear each to an empty string, so
        // the three joined give "".
        run("click admin1 15 RIGHT", "click admin1 40 RIGHT", "click admin1 42 RIGHT");
        assertEquals("", rule("cap").iconOverride() + rule("cap").message() + rule("cap").command());
    }

    /**
     * In the matcher screen, slot 27 adds the held item, with a message when the hand is empty.
     * Typed names are upper-cased into materials, a name starting with # is kept as a tag, and
     * unknown names are refused. Slot 30 turns wildcard on and back off without losing entries,
     * and slot 0 removes the first listed entry, DIAMOND.
     */
    @Test
    void matcherAddsHeldTypedAndTaggedEntriesAndFilters() throws IOException {
        newRule("m");
        run("click admin1 11");
        assertTrue(run("click admin1 27").contains("You are not holding anything."));
        run("give admin1 DIAMOND 1", "click admin1 27", "click admin1 28", "chat admin1 tnt",
                "click admin1 28", "chat admin1 #minecraft:logs");
        assertTrue(run("click admin1 28", "chat admin1 NOT_A_THING").contains("NOT_A_THING is not a known material or tag."));
        assertEquals(Set.of("DIAMOND", "TNT", "#minecraft:logs"), rule("m").matcher().entries());
        run("click admin1 30");
        assertTrue(rule("m").matcher().isWildcard());
        run("click admin1 30", "click admin1 0");
        assertEquals(Set.of("TNT", "#minecraft:logs"), rule("m").matcher().entries());
        // Model data, name, lore, enchantment and its level are each typed answers; the
        // enchantment is saved in lower case.
        run("click admin1 32", "chat admin1 7", "click admin1 33", "chat admin1 Magic", "click admin1 34", "chat admin1 rare",
                "click admin1 35", "chat admin1 SHARPNESS", "click admin1 35 SHIFT_LEFT", "chat admin1 3");
        String saved = read("rules.yml");
        for (String line : List.of("model-data: 7", "name-contains: Magic", "lore-contains: rare",
                "enchantment: sharpness", "enchantment-level: 3")) {
            assertTrue(saved.contains(line), line);
        }
        // Right clicks clear the model data to null and the enchantment to an empty string.
        run("click admin1 32 RIGHT", "click admin1 35 RIGHT");
        assertNull(rule("m").matcher().modelData());
        assertEquals("", rule("m").matcher().enchantment());
    }

    /**
     * YELLOW_STAINED_GLASS_PANE, the last material declared, appears only on page 2. Searching
     * "bed" keeps WHITE_BED and RED_BED in that order, so slot 0 is WHITE_BED; clicking it twice
     * adds it and then removes it. A right click on slot 49 clears the search.
     */
    @Test
    void itemBrowserSearchesPagesAndToggles() throws IOException {
        newRule("b");
        run("click admin1 11", "click admin1 29");
        assertTrue(run("click admin1 53", "screen admin1").contains("YELLOW_STAINED_GLASS_PANE"));
        String found = run("click admin1 49", "chat admin1 bed", "screen admin1");
        assertTrue(found.contains("Pick item - bed") && found.contains("RED_BED"), found);
        assertFalse(found.contains("DIAMOND"), found);
        run("click admin1 0");
        assertEquals(Set.of("WHITE_BED"), rule("b").matcher().entries());
        run("click admin1 0");
        assertTrue(rule("b").matcher().isEmpty());
        assertTrue(run("click admin1 49 RIGHT", "screen admin1").contains("DIAMOND"));
    }

    /**
     * Each click flips one setting or moves between sub-screens. The saved rule must no longer
     * count armor and must count ender chests. It must list only the nether world, creative mode
     * and a title action, with cancel dropped.
     */
    @Test
    void countingWorldsGameModesAndActionsToggle() throws IOException {
        newRule("t");
        run("click admin1 13", "click admin1 11", "click admin1 15", "click admin1 22",
                "click admin1 29", "click admin1 1", "click admin1 45",
                "click admin1 31", "click admin1 11", "click admin1 18",
                "click admin1 38", "click admin1 14", "click admin1 10", "click admin1 22");
        LimitRule rule = rule("t");
        assertFalse(rule.countArmor());
        assertTrue(rule.countEnderChest());
        assertEquals(Set.of("world_nether"), rule.worlds());
        assertEquals(Set.of("CREATIVE"), rule.gameModes());
        assertTrue(rule.has(ViolationAction.TITLE));
        assertFalse(rule.has(ViolationAction.CANCEL));
        String saved = read("rules.yml");
        for (String line : List.of("count-armor: false", "count-ender-chest: true", "- world_nether", "- CREATIVE", "- TITLE")) {
            assertTrue(saved.contains(line), line);
        }
    }

    /**
     * Names are checked for form, then lower-cased, and a player who is online but not opped still
     * gets an override starting at the rule's 16. A click and a shift-right click on the entry
     * take it to 7, and a middle click makes it unlimited. A right click sets 0, and the drop key
     * removes the override, from rules.yml too.
     */
    @Test
    void overridesAddStepMakeUnlimitedAndRemove() throws IOException {
        newRule("o");
        run("join player2", "click admin1 35");
        assertTrue(run("click admin1 50", "chat admin1 bad name!").contains("That is not a valid player name."));
        assertTrue(run("click admin1 50", "chat admin1 PLAYER2").contains("player2 is not opped"));
        assertEquals(16, rule("o").overrides().get("player2"));
        run("click admin1 0", "click admin1 0 SHIFT_RIGHT");
        assertEquals(7, rule("o").overrides().get("player2"));
        run("op player2", "click admin1 0 MIDDLE");
        String screen = run("screen admin1");
        assertTrue(screen.contains("Limit: unlimited | Player is opped - override active"), screen);
        run("click admin1 0 RIGHT");
        assertEquals(0, rule("o").overrides().get("player2"));
        run("click admin1 0 DROP");
        assertTrue(rule("o").overrides().isEmpty());
        assertFalse(read("rules.yml").contains("player2"));
    }

    /**
     * Slot 22 of the main menu opens settings. The two clicks on slot 10 leave the scan interval
     * at 21, and three more shift-right clicks take it to a value the screen shows as disabled.
     * Each change applies to the live config and is written to config.yml in the same click.
     */
    @Test
    void settingsAreWrittenAndInForceAtOnce() throws IOException {
        start(null);
        run("join admin1 op", "cmd admin1 itemlimiter", "click admin1 22");
        run("click admin1 10", "click admin1 10 SHIFT_RIGHT", "click admin1 12", "click admin1 14", "click admin1 16",
                "click admin1 20", "click admin1 22", "click admin1 24");
        assertEquals(21, plugin().config().scanIntervalSeconds());
        assertEquals(4, plugin().config().notifyCooldownSeconds());
        assertFalse(plugin().config().enforceOnJoin());
        assertTrue(plugin().config().logViolations() && plugin().config().refundOnBreak()
                && plugin().config().dropExcessByDefault() && plugin().config().debug());
        String saved = read("config.yml");
        for (String line : List.of("scan-interval-seconds: 21", "notify-cooldown-seconds: 4", "enforce-on-join: false",
                "log-violations: true", "place-counter-refund-on-break: true", "default-excess-mode: DROP", "debug: true")) {
            assertTrue(saved.contains(line), line);
        }
        run("click admin1 10 SHIFT_RIGHT", "click admin1 10 SHIFT_RIGHT", "click admin1 10 SHIFT_RIGHT");
        assertTrue(run("screen admin1").contains("Scan Interval | disabled"));
        // Slot 30 of the settings screen reloads as well, reporting 0 because no rules exist.
        assertTrue(run("click admin1 30").contains("Reloaded 0 rules."));
    }

    /**
     * Two placements make both the rule total and admin1's own count 2, and with one rule slot 53
     * finds no next page. Shift-right on an entry resets that rule. After one more placement, slot
     * 32 in settings resets every rule only on shift-right, so the plain click leaves the count at
     * 1.
     */
    @Test
    void trackedCountersShowTotalsAndResetOneRuleOrAll() throws IOException {
        start("rules:\n  places:\n    type: PLACE\n    amount: 10\n    matcher:\n      materials: [DIAMOND]\n");
        run("join admin1 op", "give admin1 DIAMOND 5", "place admin1", "place admin1", "cmd admin1 itemlimiter",
                "click admin1 24");
        assertTrue(run("screen admin1").contains("Tracked total: 2 | Your count: 2"));
        assertTrue(run("click admin1 53", "screen admin1").contains("Tracked total: 2"), "no next page");
        assertTrue(run("click admin1 0 SHIFT_RIGHT").contains("Counters reset for places."));
        assertTrue(run("screen admin1").contains("Tracked total: 0"));
        run("place admin1", "click admin1 46", "click admin1 22", "click admin1 32");
        assertEquals(1, plugin().counters().totalFor(plugin().config().rules().get(0)));
        assertTrue(run("click admin1 32 SHIFT_RIGHT").contains("Counters reset for all rules."));
        assertEquals(0, plugin().counters().totalFor(plugin().config().rules().get(0)));
    }

    /**
     * The cap rule allows the default 16 and the banned rule acts as a limit of 0, so 20 diamonds
     * and 2 TNT both show at the limit. The nether-only rule does not apply where player2 stands.
     * Slot 49 enforces at once, cutting the diamonds to 16 and taking the TNT. A permission named
     * after the rule id then marks that rule as bypassed.
     */
    @Test
    void inspectShowsAPlayersStandingAndEnforcesNow() throws IOException {
        start("rules:\n  cap:\n    matcher:\n      materials: [DIAMOND]\n"
                + "  nether:\n    worlds: [world_nether]\n    matcher:\n      materials: [TNT]\n"
                + "  tnt-ban:\n    type: BANNED\n    matcher:\n      materials: [TNT]\n");
        run("join admin1 op", "join player2", "give player2 DIAMOND 20", "give player2 TNT 2", "cmd admin1 itemlimiter");
        // An unknown name is refused and the menu stays on the main screen.
        String out = run("click admin1 30", "chat admin1 nobody", "screen admin1");
        assertTrue(out.contains("No online player called nobody.") && out.contains("Counter rules"), out);
        String screen = run("click admin1 30", "chat admin1 player2", "screen admin1");
        assertTrue(screen.contains("Inspect: player2"), screen);
        assertTrue(screen.contains("Using 20 of 16 | At the limit"), screen);
        assertTrue(screen.contains("Using 2 of 0 | At the limit"), screen);
        assertTrue(screen.contains("Does not apply here"), screen);
        run("click admin1 49");
        assertTrue(run("inv player2").contains("DIAMOND x16"));
        assertTrue(run("screen admin1").contains("Using 16 of 16"));
        assertTrue(run("screen admin1").contains("Using 0 of 0"));
        assertTrue(run("perm player2 ralvara.bypass.tnt-ban", "click admin1 49", "screen admin1").contains("Bypassing this rule"));
    }
}
