package games.alejandrocoria.mapfrontiers.common.network;

import games.alejandrocoria.mapfrontiers.common.war.WarManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the clients every war as it stands when the message is made.
 */
public class PacketWarsUpdated {
    public static final ResourceLocation CHANNEL = new ResourceLocation("mapfrontiers:wars_updated");

    private final CompoundTag wars = new CompoundTag();

    public PacketWarsUpdated() {
        WarManager.INSTANCE.writeToNBT(wars);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130079_(wars);
    }
}
