// Stand-in for Minecraft's EntityType, not the real class: only its registry key tells types apart.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = Registry.m_122961_(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft:player"), new EntityType<>());
}
