/*
 * Builds the mod's saved-world NBT and writes it as mapfrontiers.dat: world() bundles frontier and
 * war tags into "Frontiers" and "Wars" lists, and frontier() composes user(), shared() and
 * vertex() into one frontier tag. Tests call these helpers, sometimes adjust the returned tags,
 * and pass the result to ServerTest.start, which calls write(). main() does the same for the
 * folder named by its first argument. Repeated calls with the same names give equal tags,
 * including Ids and UUIDs, so a test can rebuild a frontier just to read its Id.
 */
package games.alejandrocoria.mapfrontiers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;

/**
 * Writes world data files as the server reads them: the README's example world (main) and the
 * tests' worlds. Kingdom North holds the Capital; Empire South holds the Harbour and the Outpost;
 * the two are at war, with 40 ticks of preparation left.
 */
public class ExampleWorld {
    /**
     * Shared by capital() and MembersTest; its low 24 bits, 123ABC, are the colour MembersTest
     * expects in the printed "&#123ABC" suffix.
     */
    public static final int NORTH_COLOR = 0xFF123ABC;

    public static void main(String[] args) throws Exception {
        // Creates the target folder first, since write() only names a file inside it; an existing
        // folder is left as it is.
        new File(args[0]).mkdirs();
        write(new File(args[0]), example());
    }

    public static CompoundTag example() {
        return world(new CompoundTag[] {capital(), harbour(), outpost()}, war("Kingdom North", "Empire South", 40));
    }

    public static CompoundTag capital() {
        return frontier("Kingdom North", "Capital", NORTH_COLOR, "green cross on white", 0, 0, "Olaf", shared("Anna", true, "Olaf"));
    }

    public static CompoundTag harbour() {
        return frontier("Empire South", "Harbour", 0xFFAA0000, "red saltire on black", 200, 0, "Sven", shared("Bjorn", true, "Sven"));
    }

    public static CompoundTag outpost() {
        return frontier("Empire South", "Outpost", 0xFFAA0000, "red saltire on black", 0, 200, "Sven", shared("Bjorn", true, "Sven"));
    }

    public static void write(File folder, CompoundTag world) throws Exception {
        // The file name is fixed, and ServerTest.saved and MembersTest read or delete this same
        // path.
        NbtIo.m_128944_(world, new File(folder, "mapfrontiers.dat"));
    }

    public static CompoundTag world(CompoundTag[] frontiers, CompoundTag... wars) {
        CompoundTag world = new CompoundTag();
        world.m_128365_("Frontiers", list(frontiers));
        // An empty wars varargs still writes an empty "Wars" list, as in every MembersTest world.
        world.m_128365_("Wars", list(wars));
        return world;
    }

    public static ListTag list(CompoundTag... tags) {
        ListTag list = new ListTag();
        // Tags keep their argument order, so the first shared user passed to frontier() is index 0
        // of "UsersShared".
        for (CompoundTag tag : tags) {
            list.add(tag);
        }
        return list;
    }

    /** The offline-mode UUID that the host console gives a player of that name. */
    public static UUID uuid(String name) {
        // Equal names give equal version-3 UUIDs, so the UUIDs written by user() and by AddedBy
        // match what the tests build with uuid("Anna").
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public static CompoundTag user(String name) {
        CompoundTag user = new CompoundTag();
        user.m_128362_("UUID", uuid(name));
        user.m_128359_("Username", name);
        return user;
    }

    /**
     * With manager true, Actions holds the single "UpdateFrontier" string, which ServerTest.users
     * reports as "manager"; with false, the list stays empty and reads as "member". AddedBy stores
     * the adder's UUID, which MembersTest's removal rules follow.
     */
    public static CompoundTag shared(String name, boolean manager, String addedBy) {
        CompoundTag shared = new CompoundTag();
        shared.m_128365_("User", user(name));
        ListTag actions = new ListTag();
        if (manager) {
            actions.add(StringTag.m_129297_("UpdateFrontier"));
        }
        shared.m_128365_("Actions", actions);
        shared.m_128362_("AddedBy", uuid(addedBy));
        return shared;
    }

    /**
     * A frontier in the overworld over the square of 100 blocks from (x, z), created at its
     * centre; a null banner leaves it without one.
     */
    public static CompoundTag frontier(String name1, String name2, int color, String banner, int x, int z, String owner,
                                       CompoundTag... shared) {
        CompoundTag frontier = new CompoundTag();
        // The Id depends only on name1 + name2, so capital() always yields the same Id; note that
        // "ab" + "c" and "a" + "bc" would give the same one.
        frontier.m_128362_("Id", UUID.nameUUIDFromBytes((name1 + name2).getBytes(StandardCharsets.UTF_8)));
        frontier.m_128359_("Name1", name1);
        frontier.m_128359_("Name2", name2);
        frontier.m_128359_("Dimension", "minecraft:overworld");
        frontier.m_128365_("Owner", user(owner));
        frontier.m_128365_("UsersShared", list(shared));
        frontier.m_128405_("Color", color);
        if (banner != null) {
            frontier.m_128359_("Banner", banner);
        }
        // For capital() at (0, 0) this is (50, 64, 50), the spot where the tests usually join
        // players.
        frontier.m_128365_("CreationPos", NbtUtils.m_129224_(new BlockPos(x + 50, 64, z + 50)));
        // The four corners of the square, in order; Harbour at (200, 0) covers x 200 to 300 and z
        // 0 to 100, so "join Bjorn 250 64 50" lands inside it.
        frontier.m_128365_("Vertices", list(vertex(x, z), vertex(x + 100, z), vertex(x + 100, z + 100), vertex(x, z + 100)));
        return frontier;
    }

    public static CompoundTag vertex(int x, int z) {
        return NbtUtils.m_129224_(new BlockPos(x, 64, z));
    }

    public static CompoundTag war(String sideA, String sideB, long remainingTicks) {
        CompoundTag war = new CompoundTag();
        war.m_128359_("SideA", sideA);
        war.m_128359_("SideB", sideB);
        war.m_128359_("BannerA", "banner of " + sideA);
        war.m_128359_("BannerB", "banner of " + sideB);
        // A count of 0 is used in the tests for a war whose preparation is already over.
        war.m_128356_("RemainingTicks", remainingTicks);
        return war;
    }
}
