// Stand-in for Minecraft's ServerLevel, not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Keeps entities in the inherited map; ticking ignores the time-left supplier, which Minecraft's
 * class uses.
 */
public class ServerLevel extends Level {
    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public Entity m_8791_(UUID uuid) {
        Entity entity = entities.get(uuid);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    public boolean m_7967_(Entity entity) {
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    /** Ticks every entity, then lets go of the removed ones. */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        for (Entity entity : new ArrayList<>(entities.values())) {
            entity.m_8119_();
        }
        entities.values().removeIf(Entity::m_213877_);
    }
}
