// Stand-in for Minecraft's NbtIo, not the real class: gzip-compressed binary NBT with a root
// compound of empty name.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
            m_128941_(tag, output);
        }
    }

    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream input = new DataInputStream(new GZIPInputStream(new FileInputStream(file)))) {
            if (input.readByte() != 10) {
                throw new IOException("Root tag must be a compound");
            }
            input.readUTF();
            return (CompoundTag) read(10, input);
        }
    }

    public static void m_128941_(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(10);
        output.writeUTF("");
        tag.m_6434_(output);
    }

    /**
     * No nesting limit here; Minecraft rejects data nested more than 512 deep.
     */
    private static Tag read(int type, DataInput input) throws IOException {
        switch (type) {
            case 1: return new ByteTag(input.readByte());
            case 3: return new IntTag(input.readInt());
            case 4: return new LongTag(input.readLong());
            case 8: return new StringTag(input.readUTF());
            case 9: {
                int elementType = input.readByte();
                ListTag list = new ListTag();
                for (int i = input.readInt(); i > 0; i--) {
                    list.add(read(elementType, input));
                }
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (int t = input.readByte(); t != 0; t = input.readByte()) {
                    String key = input.readUTF();
                    compound.m_128365_(key, read(t, input));
                }
                return compound;
            }
            case 11: {
                int[] values = new int[input.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = input.readInt();
                }
                return new IntArrayTag(values);
            }
            // Short, float, double, byte array and long array tags (types 2, 5, 6, 7, 12) fail
            // here, though Minecraft reads them.
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
