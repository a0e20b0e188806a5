/*
 * Runs the plugin through scripted player actions and checks what it prints. Each test hands start
 * the rules.yml text built by rule() and rules(), plus extra config.yml lines. It then sends
 * commands such as join, give, pickup or place through run and searches the output for lines like
 * "pickup carried out" or "pickup cancelled". Between them the tests cover banned items,
 * inventory, ender chest and container caps, every counter type, windows, scopes, refunds,
 * violation actions, bypass and override rules, priorities and matchers.
 */
package dev.ralvara;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Limits enforced on what players do in the world, through the stand-in's console. */
class EnforcementTest extends ServerHarness {

    /** One rule of rules.yml; lines indented by two more spaces go under its matcher. */
    private static String rule(String id, String type, int amount, String materials, String... extra) {
        // For example, rule("cap", "INVENTORY", 16, "DIAMOND") gives "  cap:", then "type:
        // INVENTORY", "amount: 16" and "matcher:" at four spaces, then "materials: [DIAMOND]" at
        // six.
        StringBuilder yaml = new StringBuilder("  " + id + ":\n    type: " + type + "\n    amount: " + amount
                + "\n    matcher:\n      materials: [" + materials + "]\n");
        // Extras land at four spaces, so a line that starts with two spaces of its own reaches six
        // and falls under matcher.
        for (String line : extra) {
            yaml.append("    ").append(line).append('\n');
        }
        return yaml.toString();
    }

    private static String rules(String... rules) {
        return "rules:\n" + String.join("", rules);
    }

    /** Three times the action goes through, the fourth is cancelled. */
    private void assertCapOfThree(String what, String... action) {
        // Passes 0, 1 and 2 must be carried out and pass 3 must be cancelled, which proves a cap
        // of exactly three.
        for (int i = 0; i < 4; i++) {
            String out = run(action);
            assertTrue(out.contains(what + (i < 3 ? " carried out" : " cancelled")), what + " " + i + ": " + out);
        }
    }

    @Test
    void bannedItemsAreRefusedAndPurgedUnlessBypassed() throws IOException {
        // A cooldown of 0 makes every refusal print its message, so each assertion can see it.
        start(rules(rule("no-tnt", "BANNED", 0, "TNT")), "notify-cooldown-seconds: 0");
        String out = run("join p", "pickup p TNT 1");
        // The item name in the message is the material id with its first letter capitalised and
        // the rest lowercase, so TNT shows as "Tnt".
        assertTrue(out.contains("pickup cancelled") && out.contains("[p] [Item Limiter] Tnt is banned here."), out);
        assertTrue(run("craft p TNT 1").contains("craft cancelled"));
        run("give p TNT 2");
        assertTrue(run("place p").contains("place cancelled"));
        assertTrue(run("use p").contains("use cancelled"));
        // The join pass, on by default, purges the two TNT given before it.
        assertFalse(run("quit p", "join p", "inv p").contains("TNT"));
        run("perm p ralvara.bypass.no-tnt", "give p TNT 2");
        // With the bypass node, one of the two TNT is placed and the other stays in storage slot
        // 0.
        assertTrue(run("place p", "quit p", "join p", "inv p").contains("storage 0 TNT x1"));
    }

    @Test
    void inventoryCapRefusesPickupsOverIt() throws IOException {
        start(rules(rule("cap", "INVENTORY", 16, "DIAMOND")));
        assertTrue(run("join p", "pickup p DIAMOND 10").contains("pickup carried out"));
        // 10 held plus 10 more would make 20, over the cap of 16.
        assertTrue(run("pickup p DIAMOND 10").contains("pickup cancelled"));
        // Slot 40 is the off hand: 10 held plus 6 there makes 16, so even one more is refused.
        assertTrue(run("give p DIAMOND 6 40", "pickup p DIAMOND 1").contains("pickup cancelled"), "off hand counts");
    }

    @Test
    void statePassRemovesOrDropsExcessAsTheRuleAndTheDefaultModeSay() throws IOException {
        // rem and drp name their own excess mode, while def and say name neither, so they follow
        // default-excess-mode, which starts as REMOVE.
        start(rules(rule("rem", "INVENTORY", 16, "DIAMOND", "actions: [REMOVE]"),
                rule("drp", "INVENTORY", 16, "COBBLESTONE", "actions: [DROP]"),
                rule("def", "INVENTORY", 16, "BREAD", "actions: [CANCEL, MESSAGE]"),
                rule("say", "INVENTORY", 16, "TNT", "actions: [MESSAGE]")));
        run("join p", "give p DIAMOND 40", "give p COBBLESTONE 40", "give p BREAD 40", "give p TNT 40");
        String out = run("quit p", "join p");
        assertTrue(out.contains("[world] p dropped 24 COBBLESTONE"), out);
        assertTrue(out.contains("limit of 16 for Bread (def).") && out.contains("24 Bread over the limit were removed."), out);
        assertFalse(out.contains("dropped 24 DIAMOND") || out.contains("dropped 24 BREAD"), out);
        String inv = run("inv p");
        // TNT stays at 40 because the say rule only messages and removes or drops nothing.
        assertTrue(inv.contains("DIAMOND x16") && inv.contains("BREAD x16") && inv.contains("TNT x40"), inv);
        // set() takes effect at once, without a reload.
        plugin().config().set("default-excess-mode", "DROP");
        out = run("give p BREAD 24", "give p DIAMOND 24", "quit p", "join p");
        assertTrue(out.contains("[world] p dropped 24 BREAD"), out);
        // After the switch to DROP, bread is dropped, diamonds are still removed by their own
        // REMOVE, and TNT is not touched.
        assertFalse(out.contains("dropped 24 DIAMOND") || out.contains("TNT"), out);
    }

    @Test
    void enderChestIsTrimmedToItsCap() throws IOException {
        start(rules(rule("ender", "ENDER_CHEST", 5, "ENDER_PEARL")));
        run("join p", "ender p ENDER_PEARL 16", "give p ENDER_PEARL 16");
        String inv = run("quit p", "join p", "inv p");
        // Only the ender chest is trimmed, from 16 to 5; the 16 pearls in the inventory lie
        // outside this rule.
        assertTrue(inv.contains("ender 0 ENDER_PEARL x5") && inv.contains("storage 0 ENDER_PEARL x16"), inv);
    }

    @Test
    void containerCapRefusesClicksShiftClicksAndDrags() throws IOException {
        start(rules(rule("box", "CONTAINER", 16, "DIAMOND")));
        run("join p", "chest p", "cursor p DIAMOND 20");
        // A cursor stack of 20 placed in one go would go past the cap of 16.
        assertTrue(run("click p 0").contains("click cancelled"));
        assertTrue(run("cursor p DIAMOND 10", "click p 0").contains("click carried out"));
        // Shift-clicking 10 more in from the player's side would bring the chest to 20.
        assertTrue(run("give p DIAMOND 10 0", "click p 27 SHIFT_LEFT").contains("click cancelled"));
        run("cursor p DIAMOND 12");
        // Dragging 12 over two chest slots would add 12 to the 10 already there.
        assertTrue(run("drag p 1 2").contains("drag cancelled"));
        // Slot 28 is on the player's side, so only half the drag goes into the chest and the total
        // stays within 16.
        assertTrue(run("drag p 1 28").contains("drag carried out"));
        // Taking out, a drag over a filled slot up to the cap and throwing out are carried out.
        String out = run("click p 0", "drag p 1 2", "click p 1 DROP", "screen p");
        assertFalse(out.contains("cancelled"), out);
        assertTrue(out.contains("2 DIAMOND x5"), out);
        // A newly opened chest has its own count, so the cap applies to each container separately.
        assertTrue(run("chest p", "cursor p DIAMOND 20", "click p 0").contains("click cancelled"), "per container");
    }

    @Test
    void everyCounterTypeCapsItsAction() throws IOException {
        start(rules(rule("places", "PLACE", 3, "COBBLESTONE"), rule("breaks", "BREAK", 3, "STONE"),
                rule("pickups", "PICKUP", 3, "DIAMOND"), rule("drops", "DROP", 3, "BREAD"),
                rule("crafts", "CRAFT", 3, "TNT"), rule("uses", "USE", 3, "ENDER_PEARL")));
        // Cobblestone goes in slot 0 for placing and pearls in slot 2 for use; hold selects the
        // slot before the use and drop runs.
        run("join p", "give p COBBLESTONE 10 0", "give p ENDER_PEARL 10 2");
        assertCapOfThree("place", "place p");
        assertCapOfThree("break", "break p STONE");
        assertCapOfThree("pickup", "pickup p DIAMOND 1");
        assertCapOfThree("craft", "craft p TNT 1");
        run("hold p 2");
        assertCapOfThree("use", "use p");
        run("hold p 1");
        // Each drop pass first puts one bread in slot 1, so there is always something to throw.
        assertCapOfThree("drop", "give p BREAD 1 1", "drop p");
        // Cobblestone does not match the STONE break rule, so breaking it charges nothing.
        assertTrue(run("break p COBBLESTONE").contains("break carried out"), "other items are not counted");
    }

    @Test
    void aLapsedWindowStartsAgainAndCountersSurviveARestart() throws IOException {
        // win resets after one second; life has no window, so its count stays until it is cleared.
        start(rules(rule("win", "PLACE", 1, "COBBLESTONE", "window-seconds: 1"), rule("life", "BREAK", 1, "STONE")));
        run("join p", "give p COBBLESTONE 10");
        assertTrue(run("place p", "place p").contains("place cancelled"));
        // After 1.1 seconds the one-second window has lapsed and a new one starts at zero.
        assertTrue(run("wait 1.1", "place p").contains("place carried out"));
        assertTrue(run("break p STONE").contains("break carried out"));
        restart();
        // A break was already charged before restart(), so the saved counter refuses the second
        // break.
        assertTrue(run("join p", "break p STONE").contains("break cancelled"));
    }

    @Test
    void worldAndServerScopesShareOneAllowance() throws IOException {
        start(rules(rule("w", "PLACE", 2, "COBBLESTONE", "scope: WORLD"), rule("s", "BREAK", 2, "STONE", "scope: SERVER")));
        // a and b share the overworld allowance of 2 for placing; c is in the nether and has its
        // own.
        run("join a", "join b", "join c", "tp c world_nether", "give a COBBLESTONE 5", "give b COBBLESTONE 5",
                "give c COBBLESTONE 5", "place a", "place b");
        assertTrue(run("place a").contains("place cancelled"));
        assertTrue(run("place c").contains("place carried out"));
        run("break a STONE", "break c STONE");
        // SERVER scope pools every player: a and c used both breaks, so b is refused.
        assertTrue(run("break b STONE").contains("break cancelled"));
    }

    @Test
    void breakingRefundsAPlaceOnlyWithTheSettingOn() throws IOException {
        start(rules(rule("places", "PLACE", 1, "COBBLESTONE", "scope: SERVER")), "place-counter-refund-on-break: true");
        run("join p", "give p COBBLESTONE 10", "place p");
        // The break hands the placement back, so the next place fits the cap of 1 again.
        assertTrue(run("break p COBBLESTONE", "place p").contains("place carried out"));
        // A bypassing player is never charged, so his breaks refund nothing.
        run("join b", "perm b ralvara.bypass.*", "give b COBBLESTONE 1", "place b", "break b COBBLESTONE");
        // b's break refunds nothing, so p's allowance stays used up.
        assertTrue(run("place p").contains("place cancelled"));
        plugin().config().set("place-counter-refund-on-break", false);
        // With the setting off, a break no longer frees a placement.
        assertTrue(run("break p COBBLESTONE", "place p").contains("place cancelled"));
    }

    @Test
    void violationActionsRunAndTheCooldownHoldsBackRepeats() throws IOException {
        // An amount of 0 means the first pickup already breaks the rule, which triggers all six
        // actions.
        start(rules(rule("act", "PICKUP", 0, "DIAMOND", "actions: [CANCEL, MESSAGE, TITLE, SOUND, LOG, COMMAND]",
                "command: say %player% broke %rule%", "message: <red>Stop, %player%!</red>")), "notify-cooldown-seconds: 0");
        String out = run("join p", "pickup p DIAMOND 1");
        // Each expected line comes from one action: cancel, message, title, sound, log and console
        // command, with %player% and %rule% filled in.
        for (String line : new String[] {"pickup cancelled", "[p] [Item Limiter] Stop, p!", "[p title] Limit reached | Diamond: 0 of 0",
                "[p sound] minecraft:block.note_block.bass", "[RalvaRa] p hit rule act (Pickup) - 0/0 of Diamond",
                "[console] /say p broke act"}) {
            assertTrue(out.contains(line), line + " in " + out);
        }
        plugin().config().set("notify-cooldown-seconds", 5);
        out = run("pickup p DIAMOND 1");
        // The first refusal after the change still sends the message and the title.
        assertTrue(out.contains("Stop, p!") && out.contains("[p title]"), out);
        out = run("pickup p DIAMOND 1");
        assertFalse(out.contains("Stop, p!") || out.contains("title"), out);
        // The repeat within five seconds sends no message or title, but the sound still plays.
        assertTrue(out.contains("[p sound]"), out);
    }

    @Test
    void logViolationsSettingLogsRulesWithoutTheLogAction() throws IOException {
        start(rules(rule("cap", "PICKUP", 0, "DIAMOND")), "log-violations: true");
        // The rule has no LOG action; the log-violations setting logs it anyway.
        assertTrue(run("join p", "pickup p DIAMOND 1").contains("[RalvaRa] p hit rule cap"));
    }

    @Test
    void joinAndScanRunStatePassesAndQuitForgetsTheMenu() throws IOException {
        // The scan runs every second, the join pass is off, and debug makes the scan and reload
        // lines visible.
        start(rules(rule("cap", "INVENTORY", 16, "DIAMOND")), "scan-interval-seconds: 1", "debug: true",
                "enforce-on-join: false");
        run("join p", "give p DIAMOND 20");
        // With no pass at join, all 20 diamonds are still there after rejoining.
        assertTrue(run("quit p", "join p", "inv p").contains("DIAMOND x20"), "no pass at join");
        String out = run("wait 1.1");
        assertTrue(out.contains("[RalvaRa] Scan checked 1 players"), out);
        // The scan cut the diamonds back to the cap of 16.
        assertTrue(run("inv p").contains("DIAMOND x16"));
        // The click on slot 32 of the main menu leads to a reload, which the debug line "Loaded 1
        // rules" shows.
        assertTrue(run("join admin op", "cmd admin itemlimiter", "click admin 32").contains("[RalvaRa] Loaded 1 rules"));
        run("click admin 22", "click admin 10 RIGHT", "give p DIAMOND 4 1");
        // After the clicks on slots 22 and 10, no scan runs any more, so no "Scan checked" line
        // follows even with extra diamonds in hand.
        assertFalse(run("wait 1.1").contains("Scan checked"));
        run("cmd admin itemlimiter", "click admin 30", "quit admin", "join admin");
        // Without a waiting question, the chat line goes out as normal chat instead of being taken
        // as an answer.
        assertTrue(run("chat admin p").contains("<admin> p"), "the prompt was forgotten at quit");
    }

    @Test
    void bypassPermissionsAndOpOverrides() throws IOException {
        // The overrides list allows boss 5 and free no limit (-1); plain is also listed but is not
        // an op.
        start(rules(rule("cap", "INVENTORY", 2, "DIAMOND", "overrides: [boss=5, free=-1, plain=5]")));
        run("join boss op", "join free op", "join plain", "join admin op", "join vip");
        assertTrue(run("pickup boss DIAMOND 5").contains("carried out"));
        // boss already holds 5, so a sixth diamond is refused.
        assertTrue(run("pickup boss DIAMOND 1").contains("cancelled"));
        assertTrue(run("pickup free DIAMOND 50").contains("carried out"));
        assertTrue(run("pickup plain DIAMOND 3").contains("cancelled"), "overrides are for ops only");
        // The bypass node is declared with default false, so being op alone bypasses nothing.
        assertTrue(run("pickup admin DIAMOND 3").contains("cancelled"), "ops do not bypass");
        // The wildcard node and the rule's own node both bypass the cap.
        assertTrue(run("perm plain ralvara.bypass.*", "pickup plain DIAMOND 3").contains("carried out"));
        assertTrue(run("perm vip ralvara.bypass.cap", "pickup vip DIAMOND 3").contains("carried out"));
    }

    @Test
    void rulesApplyOnlyInTheirWorldsAndGameModesAndWhenEnabled() throws IOException {
        // The rules are limited to the nether, to creative mode, or switched off.
        start(rules(rule("nether", "BANNED", 0, "TNT", "worlds: [world_nether]"),
                rule("creative", "BANNED", 0, "DIAMOND", "gamemodes: [creative]"),
                rule("off", "BANNED", 0, "COBBLESTONE", "enabled: false")));
        run("join p");
        assertTrue(run("pickup p TNT 1").contains("carried out"));
        assertTrue(run("tp p world_nether", "pickup p TNT 1").contains("cancelled"));
        assertTrue(run("pickup p DIAMOND 1").contains("carried out"));
        assertTrue(run("mode p CREATIVE", "pickup p DIAMOND 1").contains("cancelled"));
        // The disabled rule never applies, so cobblestone is always let through.
        assertTrue(run("pickup p COBBLESTONE 1").contains("carried out"));
    }

    @Test
    void higherPriorityIsCheckedFirstAndARefusalChargesNoRule() throws IOException {
        // Two diamond caps differ only in priority; narrow (priority 10, cap 3) is checked before
        // wide (priority 0, cap 2).
        start(rules(rule("low", "INVENTORY", 1, "DIAMOND", "message: from low"),
                rule("high", "INVENTORY", 1, "DIAMOND", "message: from high", "priority: 5"),
                rule("narrow", "PLACE", 3, "OAK_LOG", "priority: 10"), rule("wide", "PLACE", 2, "OAK_LOG")),
                "notify-cooldown-seconds: 0");
        String out = run("join p", "pickup p DIAMOND 5");
        // The higher-priority rule refuses first, so only its message appears.
        assertTrue(out.contains("from high") && !out.contains("from low"), out);
        out = run("give p OAK_LOG 10", "place p", "place p", "place p", "place p");
        // On the third place, narrow allows it but wide refuses, and narrow is not charged; narrow
        // stays at 2 and never fires. If it were charged, the fourth place would reach narrow's
        // cap first and "(narrow)" would appear.
        assertTrue(out.contains("limit of 2 for Oak Log (wide)") && !out.contains("(narrow)"), out);
    }

    @Test
    void matcherFiltersPickTheItemsARuleCovers() throws IOException {
        // A material entry that starts with # names an item tag, and the quotes keep the # from
        // starting a YAML comment.
        start(rules(rule("logs", "BANNED", 0, "\"#minecraft:logs\""),
                rule("wand", "BANNED", 0, "DIAMOND_SWORD", "  name-contains: wand"),
                rule("secret", "BANNED", 0, "PAPER", "  lore-contains: SECRET"),
                rule("sharp", "BANNED", 0, "ENCHANTED_BOOK, IRON_SWORD", "  enchantment: sharpness", "  enchantment-level: 3"),
                rule("model", "BANNED", 0, "MAP", "  model-data: 7")));
        // Each matching item is given once and each near miss twice, so after the join pass no
        // "x1" should be left.
        run("join p", "give p OAK_LOG 1", "give p COBBLESTONE 2", "give p DIAMOND_SWORD 1 name=Magic Wand",
                "give p DIAMOND_SWORD 2", "give p PAPER 1 lore=Top secret", "give p PAPER 2 lore=Public",
                "give p ENCHANTED_BOOK 1 enchant=sharpness:3", "give p IRON_SWORD 2 enchant=sharpness:2",
                "give p MAP 1 model=7", "give p MAP 2 model=8");
        String inv = run("quit p", "join p", "inv p");
        // "Top secret" matched "SECRET", so lore matching ignores case; a level-2 sharpness and
        // model data 8 do not match.
        assertFalse(inv.contains("x1"), inv);
        for (String kept : new String[] {"COBBLESTONE x2", "DIAMOND_SWORD x2", "PAPER x2", "IRON_SWORD x2", "MAP x2"}) {
            assertTrue(inv.contains(kept), kept + " in " + inv);
        }
    }
}
