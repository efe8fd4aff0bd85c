package engine.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// an image pack: u2 count, count x { UTF name, s4 length, length bytes }
public final class ResourceLoader {
    /**
     * Maps each entry name to its raw bytes; an image is decoded only when asked for.
     */
    private final Hashtable entries = new Hashtable();

    // reads the whole pack; a missing pack is empty
    public static ResourceLoader open(String path) {
        ResourceLoader pack = new ResourceLoader();
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if (in == null) {
            return pack;
        }
        DataInputStream dis = new DataInputStream(in);
        try {
            // A read error part-way keeps the entries read so far. A repeated name replaces the
            // earlier entry.
            int count = dis.readUnsignedShort();
            for (int i = 0; i < count; i++) {
                String name = dis.readUTF();
                byte[] data = new byte[dis.readInt()];
                dis.readFully(data);
                pack.entries.put(name, data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GameUtil.close(dis);
        }
        return pack;
    }

    // null when the pack has no such entry
    public Image getImage(String name) {
        byte[] data = (byte[]) entries.get(name);
        if (data == null) {
            return null;
        }
        // Builds a new Image on each call. Bytes that are not a decodable image make
        // Image.createImage throw IllegalArgumentException.
        return Image.createImage(data, 0, data.length);
    }
}
