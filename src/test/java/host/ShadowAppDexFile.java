/*
 * Host stand-in (Robolectric) for the app's dex listing, dalvik.system.DexFile: on a device
 * new DexFile(packageCodePath).entries() lists every class of the app; under Robolectric the app's
 * code is the compiled class directories on the class path, so entries() lists the class names
 * found there (inner classes with '$', as a dex does). Named in robolectric.properties (shadows=).
 */
package host;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowAppDexFile extends ShadowDexFile {

    private static List<String> classNames;

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        return Collections.enumeration(classNames());
    }

    private static synchronized List<String> classNames() throws IOException {
        if (classNames == null) {
            TreeSet<String> names = new TreeSet<String>();
            Enumeration<URL> roots = ShadowAppDexFile.class.getClassLoader().getResources("");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!"file".equals(root.getProtocol())) {
                    continue;
                }
                try {
                    collect(new File(root.toURI()), "", names);
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            }
            classNames = new ArrayList<String>(names);
        }
        return classNames;
    }

    private static void collect(File dir, String prefix, TreeSet<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, prefix + name + ".", names);
            } else if (name.endsWith(".class")) {
                names.add(prefix + name.substring(0, name.length() - ".class".length()));
            }
        }
    }
}
