/*
 * Copies one frontier into an NBT tag as the message is built, using FrontierData.writeToNBT, then
 * writes that tag into the buffer PacketHandler sends. Later changes to the frontier do not reach
 * it.
 */
package games.alejandrocoria.mapfrontiers.common.network;

import games.alejandrocoria.mapfrontiers.common.FrontierData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the clients the new state of one frontier.
 */
public class PacketFrontierUpdated {
    public static final ResourceLocation CHANNEL = new ResourceLocation("mapfrontiers:frontier_updated");

    private final CompoundTag frontier = new CompoundTag();

    public PacketFrontierUpdated(FrontierData frontier) {
        frontier.writeToNBT(this.frontier);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130079_(frontier);
    }
}
