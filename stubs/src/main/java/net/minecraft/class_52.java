// Stand-in for Minecraft's LootTable (intermediary class_52): a loaded loot table, kept as its JSON.
package net.minecraft;

public record class_52(com.google.gson.JsonObject json) {
}
