// Stand-in for Minecraft's Tag, not the real class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** The type id: 1 byte, 3 int, 4 long, 8 string, 9 list, 10 compound, 11 int array. */
    byte m_7060_();

    void m_6434_(DataOutput output) throws IOException;
}
