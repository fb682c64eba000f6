// Stand-in for Minecraft's BossEvent, not the real class.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

/**
 * Color and overlay are ignored here; Minecraft stores both.
 */
public abstract class BossEvent {
    private Component name;
    private float progress = 1.0F;

    public BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
    }

    public Component m_18861_() {
        return name;
    }

    public void m_6456_(Component name) {
        this.name = name;
    }

    public float m_142717_() {
        return progress;
    }

    public void m_142711_(float progress) {
        this.progress = progress;
    }

    public enum BossBarColor {
        RED
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
