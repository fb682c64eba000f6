/*
 * Describes one shared user and saves it to and from NBT: the user as a nested tag, the actions as
 * a list of their enum names, and the adder's UUID only when set.
 */
package games.alejandrocoria.mapfrontiers.common.settings;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * A user a frontier is shared with: whether the invitation is still pending, the actions granted,
 * and who added the user.
 */
public class SettingsUserShared {
    public enum Action {
        UpdateFrontier
    }

    private final SettingsUser user;
    private boolean pending;
    /**
     * An EnumSet, so each action is held at most once.
     */
    private final Set<Action> actions = EnumSet.noneOf(Action.class);
    private UUID addedBy;

    public SettingsUserShared(SettingsUser user, boolean pending) {
        this.user = user;
        this.pending = pending;
    }

    public SettingsUser getUser() {
        return user;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean hasAction(Action action) {
        return actions.contains(action);
    }

    public void addAction(Action action) {
        actions.add(action);
    }

    public UUID getAddedBy() {
        return addedBy;
    }

    public void setAddedBy(UUID addedBy) {
        this.addedBy = addedBy;
    }

    public void writeToNBT(CompoundTag nbt) {
        CompoundTag userTag = new CompoundTag();
        user.writeToNBT(userTag);
        nbt.m_128365_("User", userTag);
        nbt.m_128379_("Pending", pending);

        ListTag actionsTag = new ListTag();
        for (Action action : actions) {
            // Actions are stored by constant name and turned back with valueOf on read. Renaming
            // or removing a constant makes a saved name fail with IllegalArgumentException.
            actionsTag.add(StringTag.m_129297_(action.name()));
        }
        nbt.m_128365_("Actions", actionsTag);

        if (addedBy != null) {
            nbt.m_128362_("AddedBy", addedBy);
        }
    }

    public void readFromNBT(CompoundTag nbt) {
        user.readFromNBT(nbt.m_128469_("User"));
        pending = nbt.m_128471_("Pending");

        // Cleared so that reading replaces the actions instead of merging them.
        actions.clear();
        // The list is read as string tags (type 8).
        ListTag actionsTag = nbt.m_128437_("Actions", 8);
        for (int i = 0; i < actionsTag.size(); i++) {
            actions.add(Action.valueOf(actionsTag.m_128778_(i)));
        }

        // A missing key leaves addedBy null rather than keeping an older value.
        addedBy = nbt.m_128403_("AddedBy") ? nbt.m_128342_("AddedBy") : null;
    }
}
