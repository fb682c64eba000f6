// Stand-in for Minecraft's CommandSourceStack, not the real class: a player or, without one, the
// server itself, whose messages are printed as "[Server] text". Failures are marked "FAILED:".
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public void m_243053_(Component message) {
        if (player != null) {
            player.m_213846_(message);
        } else {
            System.out.println("[Server] " + message.getString());
        }
    }

    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        m_243053_(message.get());
    }

    public void m_81352_(Component message) {
        m_243053_(Component.m_237113_("FAILED: " + message.getString()));
    }
}
