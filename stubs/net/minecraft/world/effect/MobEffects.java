// Stand-in for Minecraft's MobEffects, not the real class.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19619_ = new MobEffect("effect.minecraft.glowing");
}
