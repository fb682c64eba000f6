// Stand-in for Minecraft's CompoundTag, not the real class: named, typed values; a missing or
// mistyped value reads as 0, "", an empty list or an empty compound.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte m_7060_() {
        return 10;
    }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().m_7060_());
            output.writeUTF(entry.getKey());
            entry.getValue().m_6434_(output);
        }
        output.writeByte(0);
    }

    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, value);
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /**
     * Type 99 matches no tag here, unlike Minecraft, where it means any numeric type.
     */
    public boolean m_128425_(String key, int type) {
        return m_128441_(key) && tags.get(key).m_7060_() == type;
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag tag && tag.value.length == 4;
    }

    /**
     * Only a byte tag counts here; Minecraft reads any numeric tag.
     */
    public boolean m_128471_(String key) {
        return tags.get(key) instanceof ByteTag tag && tag.value != 0;
    }

    /**
     * Only an int tag reads here; Minecraft also converts other numeric tags.
     */
    public int m_128451_(String key) {
        return tags.get(key) instanceof IntTag tag ? tag.value : 0;
    }

    /**
     * Only a long tag reads here; Minecraft converts any numeric tag.
     */
    public long m_128454_(String key) {
        return tags.get(key) instanceof LongTag tag ? tag.value : 0;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.value : "";
    }

    public UUID m_128342_(String key) {
        int[] v = ((IntArrayTag) tags.get(key)).value;
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.m_7264_() == type)) {
            return list;
        }
        return new ListTag();
    }
}
