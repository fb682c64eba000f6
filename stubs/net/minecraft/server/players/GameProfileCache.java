// Stand-in for Minecraft's GameProfileCache, not the real class: the profiles of players who have
// joined, by name (ignoring case) and by UUID.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Map<String, GameProfile> byName = new HashMap<>();
    private final Map<UUID, GameProfile> byUuid = new HashMap<>();

    public void m_10991_(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
        byUuid.put(profile.getId(), profile);
    }

    public Optional<GameProfile> m_10996_(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public Optional<GameProfile> m_11002_(UUID uuid) {
        return Optional.ofNullable(byUuid.get(uuid));
    }
}
