import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Rewrites class names in every class file's constant pool of a jar, by prefix.
 * Used for two things Gradle would do for us:
 *  - kae.map: org.jetbrains.kotlin:kotlin-android-extensions on Maven Central is built for
 *    kotlin-compiler-embeddable (com.intellij relocated to org.jetbrains.kotlin.com.intellij);
 *    kotlin-maven-plugin runs the plain kotlin-compiler and rejects it ("not compatible with
 *    this version of compiler"). The map undoes the relocation.
 *  - jetifier.map: a few AARs (io.github.scwang90:refresh-layout-kernel) are still built
 *    against the old support library; this is a small Jetifier for the classes they use.
 * Run straight from source (Java 11+): java tools/Remap.java in.jar out.jar map-file
 * Map file: one "from/prefix/ -> to/prefix/" per line, '#' comments; dotted forms are added.
 */
public class Remap {
    public static void main(String[] a) throws IOException {
        List<String[]> map = new ArrayList<>();
        for (String l : Files.readAllLines(Paths.get(a[2]))) {
            l = l.replaceAll("#.*", "").trim();
            if (l.isEmpty()) continue;
            String[] p = l.split("\\s*->\\s*");
            map.add(new String[]{p[0], p[1]});
            map.add(new String[]{p[0].replace('/', '.'), p[1].replace('/', '.')});
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] b = in.readAllBytes();
                if (e.getName().endsWith(".class")) b = rewrite(b, map);
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(b);
                out.closeEntry();
            }
        }
    }

    static byte[] rewrite(byte[] b, List<String[]> map) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(in.readInt());          // magic
        out.writeInt(in.readInt());          // minor, major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {                    // Utf8; ASCII replacements keep modified UTF-8 valid
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    String str = new String(s, StandardCharsets.ISO_8859_1);
                    for (String[] m : map) str = str.replace(m[0], m[1]);
                    byte[] r = str.getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(r.length);
                    out.write(r);
                    break;
                }
                case 3: case 4: out.writeInt(in.readInt()); break;
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("bad constant pool tag " + tag);
            }
        }
        in.transferTo(out);                  // everything after the pool refers to it by index
        out.flush();
        return bos.toByteArray();
    }
}
