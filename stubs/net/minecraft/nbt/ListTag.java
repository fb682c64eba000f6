// Stand-in for Minecraft's ListTag, not the real class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte m_7060_() {
        return 9;
    }

    /** The type of the elements, 0 while the list is empty. */
    public int m_7264_() {
        return isEmpty() ? 0 : get(0).m_7060_();
    }

    @Override
    public void m_6434_(DataOutput output) throws IOException {
        output.writeByte(m_7264_());
        output.writeInt(size());
        for (Tag tag : this) {
            tag.m_6434_(output);
        }
    }

    public CompoundTag m_128728_(int index) {
        return get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String m_128778_(int index) {
        return get(index) instanceof StringTag tag ? tag.value : "";
    }
}
