/*
 * Shows how each enabled rule with a non-empty matcher applies to one target player right now, and
 * lets the viewer trigger a full enforcement pass. Rules fill slots from 0 in config order. For
 * each rule, the limit, applicability and current count come from the limit service, and the reset
 * time comes from the counters. Slot 49 runs enforceState on the target and then refreshes, so the
 * figures are re-read afterwards. Slot 45 returns to the parent.
 */
package dev.ralvara.gui;

import dev.ralvara.RalvaRa;
import dev.ralvara.model.LimitRule;
import dev.ralvara.model.LimitType;
import dev.ralvara.service.LimitService;
import dev.ralvara.util.Compat;
import dev.ralvara.util.Items;
import dev.ralvara.util.Txt;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class InspectMenu extends Menu {

    private final Player target;

    public InspectMenu(RalvaRa plugin, Player viewer, Menu parent, Player target) {
        super(plugin, viewer, parent);
        this.target = target;
    }

    @Override
    protected Component title() {
        return Txt.parse("<dark_gray>Inspect: " + target.getName() + "</dark_gray>");
    }

    @Override
    protected int size() {
        return 54;
    }

    @Override
    protected void render() {
        int slot = 0;
        for (LimitRule rule : plugin.config().rules()) {
            // Only 45 rule icons fit above the bottom row, and any further rules are left out.
            if (slot >= 45) {
                break;
            }
            if (!rule.enabled() || rule.matcher().isEmpty()) {
                continue;
            }
            int limit = plugin.limits().limitFor(rule, target);
            // A state pass gives a banned rule a limit of 0 unless the player bypasses it.
            if (rule.type() == LimitType.BANNED && limit != LimitService.UNLIMITED) {
                limit = 0;
            }
            boolean applies = plugin.limits().applies(rule, target);
            // Counting only runs when the rule applies. Otherwise current stays 0, and the lore
            // reports that the rule does not apply.
            int current = applies ? plugin.limits().countFor(target, rule) : 0;

            List<String> lore = new ArrayList<>();
            lore.add("<gray>Type: <white>" + rule.type().display() + "</white></gray>");
            if (!applies) {
                lore.add("<dark_gray>Does not apply here</dark_gray>");
            } else if (limit == LimitService.UNLIMITED) {
                lore.add("<green>Bypassing this rule</green>");
            } else {
                lore.add("<gray>Using <white>" + current + "</white> of <white>" + limit + "</white></gray>");
                // Reaching the limit counts as being at it. For example, a BANNED rule forced to
                // limit 0 with a current of 0 shows At the limit, and its icon glows.
                lore.add(current >= limit ? "<red>At the limit</red>" : "<green>Within the limit</green>");
            }
            // Only rules with a time window show a reset countdown, read from the counter store
            // for this target.
            if (rule.windowSeconds() > 0) {
                lore.add("<gray>Resets in <white>"
                        + plugin.counters().secondsUntilReset(rule, target) + "s</white></gray>");
            }

            set(slot++, Items.of(rule.icon())
                    .name("<yellow>" + rule.id() + "</yellow>")
                    .lore(lore)
                    .glow(applies && limit != LimitService.UNLIMITED && current >= limit)
                    .build());
        }
        set(49, Items.of(Compat.material("REDSTONE", "PAPER"))
                .name("<yellow>Enforce Now</yellow>")
                .lore("<gray>Run a full check on " + target.getName() + ".</gray>")
                .build());
        set(45, backButton());
        bottomRow();
    }

    @Override
    public void click(InventoryClickEvent event) {
        if (event.getSlot() == 45) {
            back();
        } else if (event.getSlot() == 49) {
            plugin.enforcement().enforceState(target);
            refresh();
        }
    }
}
