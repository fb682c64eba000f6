// Stand-in for Minecraft's Packet, not the real class.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
