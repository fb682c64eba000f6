// Stand-in for Minecraft's PlayerList, not the real class: a payload sent to a player is printed
// as "[NAME] <- CHANNEL (N bytes)".
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only custom payload packets are printed, once per player; others are dropped, while Minecraft
 * sends every packet.
 */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void m_11268_(Packet<?> packet) {
        for (ServerPlayer player : players) {
            if (packet instanceof ClientboundCustomPayloadPacket payload) {
                System.out.println("[" + player.m_36316_().getName() + "] <- " + payload.m_132042_()
                        + " (" + payload.m_132045_().readableBytes() + " bytes)");
            }
        }
    }
}
