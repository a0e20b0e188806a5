/* Stand-in for the Paper server: item meta (name, lore, model data, enchantments, glint, flags), with book and head kinds. */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** Equal when every field is equal, so stacks with equal type and meta stack; clones share nothing mutable. */
class StandInMeta implements ItemMeta {
    /** The enchantments the console knows, one object each. */
    static final Map<String, Enchantment> ENCHANTMENTS = Map.of(
            "sharpness", new Enchantment(org.bukkit.NamespacedKey.minecraft("sharpness")),
            "mending", new Enchantment(org.bukkit.NamespacedKey.minecraft("mending")));

    private Component name;
    private List<Component> lore;
    private Integer model;
    private Boolean glint;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    Map<Enchantment, Integer> stored = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    String owner;

    /** The item factory: a fresh meta of the kind the material takes, null for AIR. */
    static ItemMeta forMaterial(Material material) {
        return material.isAir() ? null : material == Material.ENCHANTED_BOOK ? new Book()
                : material == Material.PLAYER_HEAD ? new Head() : new StandInMeta();
    }

    /** Whether an item with this meta glows: the glint override, else any enchantment. */
    boolean glows() {
        return glint != null ? glint : !enchants.isEmpty() || !stored.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return name != null;
    }

    @Override
    public Component displayName() {
        return name;
    }

    @Override
    public void displayName(Component value) {
        name = value;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> value) {
        lore = value == null || value.isEmpty() ? null : new ArrayList<>(value);
    }

    @Override
    public boolean hasCustomModelData() {
        return model != null;
    }

    @Override
    public int getCustomModelData() {
        // Without model data this gives 0, unlike Paper, which throws IllegalStateException and
        // expects hasCustomModelData to be checked first.
        return model == null ? 0 : model;
    }

    @Override
    public void setCustomModelData(Integer data) {
        model = data;
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is ignored, so any level is stored; Paper given false rejects a
        // level outside the enchantment's range and returns false.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    @Override
    public void addItemFlags(ItemFlag... values) {
        flags.addAll(List.of(values));
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        glint = override;
    }

    @Override
    public StandInMeta clone() {
        try {
            StandInMeta copy = (StandInMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.stored = new LinkedHashMap<>(stored);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInMeta that && getClass() == that.getClass() && Objects.equals(name, that.name)
                && Objects.equals(lore, that.lore) && Objects.equals(model, that.model) && Objects.equals(glint, that.glint)
                && enchants.equals(that.enchants) && stored.equals(that.stored) && flags.equals(that.flags)
                && Objects.equals(owner, that.owner);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, lore, model, glint, enchants, stored, flags, owner);
    }

    /** The meta of an enchanted book. */
    static final class Book extends StandInMeta implements EnchantmentStorageMeta {
        @Override
        public Map<Enchantment, Integer> getStoredEnchants() {
            return Collections.unmodifiableMap(new LinkedHashMap<>(stored));
        }

        @Override
        public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
            return !Objects.equals(stored.put(enchantment, level), level);
        }
    }

    /** The meta of a player head; the owner counts by name. */
    static final class Head extends StandInMeta implements SkullMeta {
        @Override
        public boolean setOwningPlayer(OfflinePlayer player) {
            owner = player == null ? null : player.getName();
            return true;
        }
    }
}
