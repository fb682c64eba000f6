// Stand-in for the Minecraft server's start, not the real class: a console that plays the server
// and its players, reading one line at a time from standard input (the lines are in README.md).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class Main {
    /** The mod is made once, as a game makes it once however many times its server starts. */
    private static Object mod;

    /**
     * Unlike the game's server entry point, takes exactly two arguments, the mod's class name and
     * then the world folder, and no game options.
     */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(args[0], Path.of(args[1]));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            try {
                run(server, line);
            } catch (RuntimeException e) {
                System.out.println("[Console] " + e.getMessage());
            }
        }
        stop(server);
    }

    public static MinecraftServer start(String modClass, Path worldFolder) throws ReflectiveOperationException {
        if (mod == null) {
            mod = Class.forName(modClass).getConstructor().newInstance();
        }
        MinecraftServer server = new MinecraftServer(worldFolder);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return server;
    }

    public static void stop(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    public static void run(MinecraftServer server, String line) {
        String[] words = line.split(" ");
        PlayerList players = server.m_6846_();

        switch (words[0]) {
            case "" -> { }
            case "join" -> join(server, words);
            // Leaving only drops the player from the list; Forge posts PlayerLoggedOutEvent when a
            // player logs out.
            case "leave" -> players.m_11314_().remove(online(server, words[1]));
            case "spawn" -> {
                ResourceLocation id = new ResourceLocation(words[1]);
                EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(id);
                if (type == null) {
                    type = Registry.m_122961_(BuiltInRegistries.f_256780_, id, new EntityType<>());
                }
                ServerLevel level = level(server, words);
                LivingEntity entity = new LivingEntity(type, level);
                entity.m_6034_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                level.m_7967_(entity);
                System.out.println("[Console] spawned " + id + " " + entity.m_20148_());
            }
            case "kill" -> {
                LivingEntity entity = entity(server, words[1]);
                // The entity is removed before the death event and stays removed even if a handler
                // cancels it, whereas in the game a cancelled LivingDeathEvent keeps the entity
                // alive.
                entity.m_146870_();
                MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity));
            }
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    // Each tick is given a time check that always answers yes, unlike the game,
                    // whose answer depends on the time left.
                    server.m_5705_(() -> true);
                }
            }
            case "look" -> {
                ServerPlayer player = players.m_11255_(words[1]);
                if (player != null) {
                    for (ServerBossEvent bar : player.bossEvents) {
                        System.out.println("[" + words[1] + "] boss bar: " + bar.m_18861_().getString() + " (progress " + bar.m_142717_() + ")");
                    }
                } else {
                    for (MobEffectInstance effect : entity(server, words[1]).m_21221_().values()) {
                        System.out.println("[" + words[1] + "] " + effect.m_19544_().m_19481_() + " (" + effect.m_19557_() + " ticks left)");
                    }
                }
            }
            case "tab" -> {
                CommandSourceStack source = online(server, words[1]).m_20203_();
                CommandDispatcher<CommandSourceStack> dispatcher = server.m_129892_().m_82094_();
                String command = line.substring(line.indexOf('/') + 1);
                System.out.println("[" + words[1] + "] tab: " + String.join(", ",
                        dispatcher.getCompletionSuggestions(dispatcher.parse(command, source)).join().getList()));
            }
            default -> server.m_129892_().m_230957_(online(server, words[0]).m_20203_(), line.substring(words[0].length() + 1));
        }
    }

    /** A new name logs in with its offline-mode UUID and joins the profile cache; an online one moves. */
    private static void join(MinecraftServer server, String[] words) {
        ServerLevel level = level(server, words);
        ServerPlayer player = server.m_6846_().m_11255_(words[1]);
        // No PlayerLoggedInEvent is posted for a new player, where Forge posts one when a player
        // joins.
        if (player == null) {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
            GameProfile profile = new GameProfile(uuid, words[1]);
            player = new ServerPlayer(server, level, profile);
            server.m_6846_().m_11314_().add(player);
            server.m_129927_().m_10991_(profile);
        }
        player.m_284127_(level);
        player.m_6034_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
    }

    /** The level named by the sixth word, the overworld without one. */
    private static ServerLevel level(MinecraftServer server, String[] words) {
        ResourceKey<Level> dimension = words.length > 5
                ? ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(words[5])) : Level.f_46428_;
        ServerLevel level = server.m_129880_(dimension);
        if (level == null) {
            throw new IllegalArgumentException("No level " + dimension.m_135782_());
        }
        return level;
    }

    private static ServerPlayer online(MinecraftServer server, String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static LivingEntity entity(MinecraftServer server, String uuid) {
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_8791_(UUID.fromString(uuid)) instanceof LivingEntity entity) {
                return entity;
            }
        }
        throw new IllegalArgumentException("No living entity " + uuid);
    }
}
