/*
 * Keeps the server's frontiers grouped by dimension, plus the time each player was last seen
 * inside each frontier. It saves them with the WarManager and CaptureManager state into one NBT
 * file, mapfrontiers.dat, in the world folder. loadData fills the maps from that file and hands
 * the same root tag to the war and capture managers. saveData rebuilds the whole tag from the
 * current state and overwrites the file. Read or write failures surface as UncheckedIOException.
 */
package games.alejandrocoria.mapfrontiers.common;

import games.alejandrocoria.mapfrontiers.common.capture.CaptureManager;
import games.alejandrocoria.mapfrontiers.common.network.PacketHandler;
import games.alejandrocoria.mapfrontiers.common.network.PacketWarsUpdated;
import games.alejandrocoria.mapfrontiers.common.settings.SettingsUser;
import games.alejandrocoria.mapfrontiers.common.settings.SettingsUserShared;
import games.alejandrocoria.mapfrontiers.common.war.WarManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Holds the running server's global frontiers by dimension and the visitors seen in each, and keeps
 * them, with the wars and the running captures, in one NBT file in the world folder.
 */
public class FrontiersManager {
    /**
     * Static and replaced by assignment, so every caller reaches whichever manager was made last.
     */
    public static FrontiersManager instance;

    /**
     * A visitor is forgotten 7 days after last being seen.
     */
    private static final long VISITOR_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Frontier id → player UUID → time the player was last seen inside, in milliseconds.
     */
    public final HashMap<UUID, HashMap<UUID, Long>> frontierVisitors = new HashMap<>();

    private final HashMap<ResourceKey<Level>, ArrayList<FrontierData>> dimensionsGlobalFrontiers = new HashMap<>();
    private final File dataFile;

    public FrontiersManager(MinecraftServer server) {
        dataFile = server.m_129843_(LevelResource.f_78182_).resolve("mapfrontiers.dat").toFile();
    }

    public Map<ResourceKey<Level>, ArrayList<FrontierData>> getAllGlobalFrontiers() {
        return dimensionsGlobalFrontiers;
    }

    public ArrayList<FrontierData> getAllGlobalFrontiers(ResourceKey<Level> dimension) {
        // A missing dimension gets a new empty list that is not stored, so adding to it changes
        // nothing.
        return dimensionsGlobalFrontiers.getOrDefault(dimension, new ArrayList<>());
    }

    public FrontierData getFrontierFromID(UUID id) {
        for (ArrayList<FrontierData> frontiers : dimensionsGlobalFrontiers.values()) {
            for (FrontierData frontier : frontiers) {
                if (frontier.getId().equals(id)) {
                    return frontier;
                }
            }
        }
        return null;
    }

    /**
     * Returns the trimmed first name of another state than stateName in which the user is a
     * manager, or null when there is none.
     */
    public String getManagerStateConflict(SettingsUser user, String stateName) {
        // Both names are trimmed and compared ignoring case, so " North " and "north" count as the
        // same state and are skipped. The first conflict found in the map's iteration order is
        // returned.
        for (ArrayList<FrontierData> frontiers : dimensionsGlobalFrontiers.values()) {
            for (FrontierData frontier : frontiers) {
                String state = frontier.getName1().trim();
                if (!state.equalsIgnoreCase(stateName.trim()) &&
                        frontier.checkActionUserShared(user, SettingsUserShared.Action.UpdateFrontier)) {
                    return state;
                }
            }
        }
        return null;
    }

    /**
     * Records the online players standing in each frontier of their dimension, then forgets the
     * visitors not seen for 7 days.
     */
    public void updateVisitors(MinecraftServer server) {
        // One timestamp serves the whole pass, so every player seen now gets the same time.
        long now = System.currentTimeMillis();

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            for (FrontierData frontier : getAllGlobalFrontiers(player.m_9236_().m_46472_())) {
                if (frontier.containsBlock(player.m_20183_())) {
                    // A frontier's visitor map is made on its first visit. A repeat visit
                    // overwrites the time, and a player inside overlapping frontiers is recorded
                    // in each.
                    frontierVisitors.computeIfAbsent(frontier.getId(), id -> new HashMap<>()).put(player.m_20148_(), now);
                }
            }
        }

        for (HashMap<UUID, Long> visitors : frontierVisitors.values()) {
            // Removes only entries strictly older than 7 days: one seen exactly 604800000 ms ago
            // stays for this pass. Emptied inner maps are kept.
            visitors.values().removeIf(seen -> now - seen > VISITOR_MILLIS);
        }
    }

    /**
     * Loads the world's file; a world without one starts with no frontiers, wars or captures.
     */
    public void loadData() {
        // Without the file the tag stays empty, so every list below reads as empty.
        CompoundTag nbt = new CompoundTag();
        if (dataFile.exists()) {
            try {
                nbt = NbtIo.m_128937_(dataFile);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        // The maps are not cleared first, so loading adds to whatever they already hold.
        ListTag frontiers = nbt.m_128437_("Frontiers", 10);
        for (int i = 0; i < frontiers.size(); i++) {
            FrontierData frontier = new FrontierData();
            frontier.readFromNBT(frontiers.m_128728_(i));
            dimensionsGlobalFrontiers.computeIfAbsent(frontier.getDimension(), d -> new ArrayList<>()).add(frontier);
        }

        ListTag visitors = nbt.m_128437_("Visitors", 10);
        for (int i = 0; i < visitors.size(); i++) {
            CompoundTag visitor = visitors.m_128728_(i);
            // Each visitor tag holds one frontier-player pair; a repeated pair keeps the time read
            // last.
            frontierVisitors.computeIfAbsent(visitor.m_128342_("Frontier"), id -> new HashMap<>())
                    .put(visitor.m_128342_("Player"), visitor.m_128454_("Time"));
        }

        WarManager.INSTANCE.readFromNBT(nbt);
        CaptureManager.INSTANCE.readFromNBT(nbt);
    }

    public void saveData() {
        CompoundTag nbt = new CompoundTag();

        ListTag frontiers = new ListTag();
        for (ArrayList<FrontierData> list : dimensionsGlobalFrontiers.values()) {
            for (FrontierData frontier : list) {
                CompoundTag frontierTag = new CompoundTag();
                frontier.writeToNBT(frontierTag);
                frontiers.add(frontierTag);
            }
        }
        nbt.m_128365_("Frontiers", frontiers);

        ListTag visitors = new ListTag();
        // Flattens the nested map into one tag per frontier-player pair, the shape loadData reads
        // back.
        frontierVisitors.forEach((frontierId, seen) -> seen.forEach((player, time) -> {
            CompoundTag visitor = new CompoundTag();
            visitor.m_128362_("Frontier", frontierId);
            visitor.m_128362_("Player", player);
            visitor.m_128356_("Time", time);
            visitors.add(visitor);
        }));
        nbt.m_128365_("Visitors", visitors);

        WarManager.INSTANCE.writeToNBT(nbt);
        CaptureManager.INSTANCE.writeToNBT(nbt);

        try {
            NbtIo.m_128944_(nbt, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void syncWarsToAllPlayers(MinecraftServer server) {
        // The message copies the wars when it is built, so players get the state as of this call.
        PacketHandler.sendToAll(new PacketWarsUpdated(), server);
    }
}
