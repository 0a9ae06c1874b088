// Rewrites the served kotlin-android-extensions compiler plugin, which is shaded for the embeddable
// compiler, so that the unshaded compiler that kotlin-maven-plugin runs can load it.
// Usage: java -cp asm.jar:asm-commons.jar Unshade.java IN.jar OUT.jar
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Each class entry is rebuilt through ASM's ClassRemapper, and service files get a plain text
 * replace. Every other entry is copied byte for byte.
 */
public class Unshade {
    /**
     * This is an internal name prefix with slashes. For example, SHADED + "a/B" maps to
     * "com/intellij/a/B", and names without the prefix pass through unchanged.
     */
    static final String SHADED = "org/jetbrains/kotlin/com/intellij/";

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                return name.startsWith(SHADED) ? "com/intellij/" + name.substring(SHADED.length()) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            // Entries are copied in input order. Each gets a new ZipEntry that carries over only
            // the name, so sizes and checksums are recomputed on write.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags 0 keep stack sizes and frames as read. Renaming types does not change
                    // them, so no recomputation is needed.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                } else if (e.getName().startsWith("META-INF/services/")) {
                    // Service files list implementations in dotted form, so the dotted prefix is
                    // replaced in the same way the remapper replaces the slashed one.
                    data = new String(data, StandardCharsets.UTF_8)
                        .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.").getBytes(StandardCharsets.UTF_8);
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
