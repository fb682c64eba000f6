// Stand-in for Minecraft's ServerPlayer, not the real class: what it is told is printed as
// "[NAME] text".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** The boss bars this player sees. */
    public final Set<ServerBossEvent> bossEvents = new LinkedHashSet<>();
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public void m_213846_(Component message) {
        System.out.println("[" + m_36316_().getName() + "] " + message.getString());
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(server, this);
    }
}
