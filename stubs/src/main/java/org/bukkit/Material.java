/* Stand-in for the Paper server API: written from how this project calls it, not the real thing. */
package org.bukkit;

/** The materials this project and the stand-in's console name. */
public enum Material implements Keyed {
    /**
     * Only these constants exist here, so Material.valueOf with any other game material name
     * throws, unlike Paper, whose enum holds every material.
     */
    AIR, WATER(false), DIAMOND, TNT, COBBLESTONE, BREAD, ENDER_PEARL, OAK_LOG, BIRCH_LOG, WHITE_BED, RED_BED,
    ARROW, BARREL, BARRIER, BEACON, BLAZE_POWDER, BLAZE_ROD, BOOK, BOOKSHELF, BRICKS, BUCKET, CHEST, CLOCK,
    COMMAND_BLOCK, COMPARATOR, COMPASS, CRAFTING_TABLE, DIAMOND_SWORD, DIRT, DROPPER, ENCHANTED_BOOK,
    ENDER_CHEST, ENDER_EYE, END_STONE, GRASS_BLOCK, GRAY_DYE, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE,
    GUNPOWDER, HOPPER, INK_SAC, IRON_CHESTPLATE, IRON_PICKAXE, IRON_SWORD, ITEM_FRAME, LAVA_BUCKET,
    LEATHER_CHESTPLATE, LIGHT_BLUE_STAINED_GLASS_PANE, LIME_DYE, MAP, NAME_TAG, NETHERRACK, NETHER_STAR,
    NOTE_BLOCK, OAK_DOOR, OAK_SIGN, ORANGE_STAINED_GLASS_PANE, PAINTING, PAPER, PLAYER_HEAD, REDSTONE,
    REDSTONE_BLOCK, REDSTONE_TORCH, RED_STAINED_GLASS_PANE, REPEATER, SHIELD, SKELETON_SKULL, SLIME_BALL,
    SPECTRAL_ARROW, SPYGLASS, STONE, STONE_BUTTON, STRUCTURE_VOID, SUNFLOWER, WRITABLE_BOOK,
    YELLOW_STAINED_GLASS_PANE;

    private final boolean item;

    Material() {
        this(true);
    }

    Material(boolean item) {
        this.item = item;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return this == AIR;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.of(this);
    }
}
