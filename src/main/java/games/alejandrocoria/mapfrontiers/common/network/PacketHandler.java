/*
 * Each public overload pairs a message with its own channel and passes its toBytes method as the
 * encoder to one private method.
 */
package games.alejandrocoria.mapfrontiers.common.network;

import io.netty.buffer.Unpooled;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * Sends the mod's messages to every online player, each as a custom payload on its own channel.
 */
public class PacketHandler {
    public static void sendToAll(PacketFrontierUpdated message, MinecraftServer server) {
        sendToAll(PacketFrontierUpdated.CHANNEL, message::toBytes, server);
    }

    public static void sendToAll(PacketWarsUpdated message, MinecraftServer server) {
        sendToAll(PacketWarsUpdated.CHANNEL, message::toBytes, server);
    }

    /**
     * Encodes the message once into a fresh unpooled buffer and wraps it in a single custom
     * payload packet, which the player list broadcasts to everyone online.
     */
    private static void sendToAll(ResourceLocation channel, Consumer<FriendlyByteBuf> encoder, MinecraftServer server) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encoder.accept(buf);
        server.m_6846_().m_11268_(new ClientboundCustomPayloadPacket(channel, buf));
    }
}
