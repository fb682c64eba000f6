// Stand-in for Minecraft's MobEffect, not the real class.
package net.minecraft.world.effect;

public class MobEffect {
    private final String descriptionId;

    MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public String m_19481_() {
        return descriptionId;
    }
}
