/*
 * Holds one frontier's data and converts it to and from an NBT compound tag. It also answers which
 * shared user matches a player and whether a block lies inside the frontier's polygon. The id,
 * second name, dimension, vertices and creation point have no setters here, so they get their
 * values only from readFromNBT. The optional banner and creation point are written only when set,
 * and read back as null when their keys are absent.
 */
package games.alejandrocoria.mapfrontiers.common;

import games.alejandrocoria.mapfrontiers.common.settings.SettingsUser;
import games.alejandrocoria.mapfrontiers.common.settings.SettingsUserShared;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * A global frontier: its two names, dimension, owner and shared users, colour, banner, the point it
 * was created at, and its area, a polygon whose vertices lie on the x/z plane.
 */
public class FrontierData {
    /**
     * A banner, kept as the text that describes its design.
     */
    public static class BannerData {
        public final String pattern;

        public BannerData(String pattern) {
            this.pattern = pattern;
        }
    }

    /**
     * Set only by readFromNBT. writeToNBT and the lookups by id call methods on it, so a frontier
     * must be read before it is written or searched.
     */
    private UUID id;
    private String name1 = "";
    private String name2 = "";
    /**
     * Stored as its location's text and rebuilt as a level key on read, so it must be set before
     * writeToNBT runs.
     */
    private ResourceKey<Level> dimension;
    private final SettingsUser owner = new SettingsUser();
    /**
     * Replaced, not cleared, by setUsersShared and readFromNBT, so a list taken earlier from
     * getUsersShared no longer belongs to the frontier afterwards.
     */
    private ArrayList<SettingsUserShared> usersShared = new ArrayList<>();
    private int color;
    private BannerData banner;
    private BlockPos creationPos;
    private final List<BlockPos> vertices = new ArrayList<>();

    public UUID getId() {
        return id;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public SettingsUser getOwner() {
        return owner;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean hasBanner() {
        return banner != null;
    }

    public BannerData getBannerData() {
        return banner;
    }

    public void setBannerData(BannerData banner) {
        this.banner = banner;
    }

    public BlockPos getCreationPos() {
        return creationPos;
    }

    public ArrayList<SettingsUserShared> getUsersShared() {
        return usersShared;
    }

    public void setUsersShared(ArrayList<SettingsUserShared> usersShared) {
        this.usersShared = usersShared;
    }

    public SettingsUserShared getUserShared(SettingsUser user) {
        for (SettingsUserShared shared : usersShared) {
            if (shared.getUser().equals(user)) {
                return shared;
            }
        }
        return null;
    }

    public boolean hasUserShared(SettingsUser user) {
        return getUserShared(user) != null;
    }

    /**
     * Adds without checking for an equal user. A duplicate is hidden from getUserShared behind the
     * first match, but removeUserShared removes it along with that match.
     */
    public void addUserShared(SettingsUserShared shared) {
        usersShared.add(shared);
    }

    public void removeUserShared(SettingsUser user) {
        usersShared.removeIf(shared -> shared.getUser().equals(user));
    }

    /**
     * True when the user is a shared user, no longer pending, who holds the action.
     */
    public boolean checkActionUserShared(SettingsUser user, SettingsUserShared.Action action) {
        SettingsUserShared shared = getUserShared(user);
        return shared != null && !shared.isPending() && shared.hasAction(action);
    }

    /**
     * Tests the centre of the block against the polygon of the vertices on the x/z plane, counting
     * the edges that a ray towards +x crosses; height is ignored.
     */
    public boolean containsBlock(BlockPos pos) {
        // Using the block centre puts both coordinates at .5 while vertices are whole numbers, so
        // the point never shares a z with a vertex and the comparisons below never tie.
        double x = pos.m_123341_() + 0.5;
        double z = pos.m_123343_() + 0.5;
        boolean inside = false;

        // j starts at the last vertex and then trails i, so the pairs visit every edge once, the
        // closing edge included. With no vertices the loop never runs and the result is false.
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            BlockPos a = vertices.get(i);
            BlockPos b = vertices.get(j);
            // The first test keeps only edges that straddle the point's z, which also keeps the
            // divisor from being zero. The second finds the edge's x at that z and toggles when it
            // lies right of the point. Example: square (0,0),(10,0),(10,10),(0,10) and block
            // (5,y,5) give point (5.5,5.5); the edge at x=10 toggles, the edge at x=0 does not, so
            // the block is inside.
            if ((a.m_123343_() > z) != (b.m_123343_() > z) &&
                    x < (double) (b.m_123341_() - a.m_123341_()) * (z - a.m_123343_()) / (b.m_123343_() - a.m_123343_()) + a.m_123341_()) {
                inside = !inside;
            }
        }

        return inside;
    }

    public void writeToNBT(CompoundTag nbt) {
        nbt.m_128362_("Id", id);
        nbt.m_128359_("Name1", name1);
        nbt.m_128359_("Name2", name2);
        nbt.m_128359_("Dimension", dimension.m_135782_().toString());

        CompoundTag ownerTag = new CompoundTag();
        owner.writeToNBT(ownerTag);
        nbt.m_128365_("Owner", ownerTag);

        ListTag usersTag = new ListTag();
        for (SettingsUserShared shared : usersShared) {
            CompoundTag sharedTag = new CompoundTag();
            shared.writeToNBT(sharedTag);
            usersTag.add(sharedTag);
        }
        nbt.m_128365_("UsersShared", usersTag);

        nbt.m_128405_("Color", color);
        if (banner != null) {
            nbt.m_128359_("Banner", banner.pattern);
        }
        if (creationPos != null) {
            nbt.m_128365_("CreationPos", NbtUtils.m_129224_(creationPos));
        }

        ListTag verticesTag = new ListTag();
        for (BlockPos vertex : vertices) {
            verticesTag.add(NbtUtils.m_129224_(vertex));
        }
        nbt.m_128365_("Vertices", verticesTag);
    }

    public void readFromNBT(CompoundTag nbt) {
        id = nbt.m_128342_("Id");
        name1 = nbt.m_128461_("Name1");
        name2 = nbt.m_128461_("Name2");
        dimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(nbt.m_128461_("Dimension")));
        owner.readFromNBT(nbt.m_128469_("Owner"));

        usersShared = new ArrayList<>();
        ListTag usersTag = nbt.m_128437_("UsersShared", 10);
        for (int i = 0; i < usersTag.size(); i++) {
            SettingsUserShared shared = new SettingsUserShared(new SettingsUser(), false);
            shared.readFromNBT(usersTag.m_128728_(i));
            usersShared.add(shared);
        }

        color = nbt.m_128451_("Color");
        banner = nbt.m_128441_("Banner") ? new BannerData(nbt.m_128461_("Banner")) : null;
        creationPos = nbt.m_128441_("CreationPos") ? NbtUtils.m_129239_(nbt.m_128469_("CreationPos")) : null;

        // Cleared first because the list is final, so reading again replaces the polygon instead
        // of appending to it.
        vertices.clear();
        ListTag verticesTag = nbt.m_128437_("Vertices", 10);
        for (int i = 0; i < verticesTag.size(); i++) {
            vertices.add(NbtUtils.m_129239_(verticesTag.m_128728_(i)));
        }
    }
}
