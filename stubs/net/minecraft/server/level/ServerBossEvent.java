// Stand-in for Minecraft's ServerBossEvent, not the real class: it prints a line when a player
// starts or stops seeing the bar.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * Tracks viewers in an ordered set mirrored on each player; unlike Minecraft's class, it sends no
 * packets.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void m_6543_(ServerPlayer player) {
        if (players.add(player)) {
            player.bossEvents.add(this);
            System.out.println("[" + player.m_36316_().getName() + "] boss bar shown: " + m_18861_().getString());
        }
    }

    public void m_6539_(ServerPlayer player) {
        if (players.remove(player)) {
            player.bossEvents.remove(this);
            System.out.println("[" + player.m_36316_().getName() + "] boss bar hidden: " + m_18861_().getString());
        }
    }

    public void m_7706_() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            m_6539_(player);
        }
    }
}
