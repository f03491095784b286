// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): the registries commands may use.
package net.minecraft;

public record class_7157(class_5455 registries) {
}
