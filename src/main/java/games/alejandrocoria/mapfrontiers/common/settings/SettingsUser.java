package games.alejandrocoria.mapfrontiers.common.settings;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player as the frontiers record one. Two users are the same player when their UUIDs match or,
 * where either UUID is missing, when their usernames do.
 */
public class SettingsUser {
    public UUID uuid;
    public String username;

    public SettingsUser() {
    }

    public SettingsUser(ServerPlayer player) {
        uuid = player.m_20148_();
        username = player.m_36316_().getName();
    }

    public void writeToNBT(CompoundTag nbt) {
        if (uuid != null) {
            nbt.m_128362_("UUID", uuid);
        }
        if (username != null) {
            nbt.m_128359_("Username", username);
        }
    }

    public void readFromNBT(CompoundTag nbt) {
        uuid = nbt.m_128403_("UUID") ? nbt.m_128342_("UUID") : null;
        username = nbt.m_128441_("Username") ? nbt.m_128461_("Username") : null;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SettingsUser user)) {
            return false;
        }
        if (uuid != null && user.uuid != null) {
            return uuid.equals(user.uuid);
        }
        return username != null && username.equals(user.username);
    }
}
