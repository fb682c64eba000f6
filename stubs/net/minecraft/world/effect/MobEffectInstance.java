// Stand-in for Minecraft's MobEffectInstance, not the real class: an effect and its ticks left.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean m_19552_(LivingEntity entity, Runnable onExpire) {
        if (--duration > 0) {
            return true;
        }
        onExpire.run();
        return false;
    }
}
