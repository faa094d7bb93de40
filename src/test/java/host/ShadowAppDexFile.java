/*
 * Host stand-in (Robolectric) for the app's dex listing, dalvik.system.DexFile: on a device
 * new DexFile(packageCodePath).entries() lists every class of the app; under Robolectric the app's
 * code is the compiled class directory that holds the application's class (target/classes, never
 * the tests' folder), so entries() lists the class names found there (inner classes with '$', as a
 * dex does). Named in robolectric.properties (shadows=).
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

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

@Implements(value = DexFile.class, isInAndroidSdk = false)
public class ShadowAppDexFile extends ShadowDexFile {

    private static List<String> classNames;
    private static final List<String> testEntries = new ArrayList<String>();

    /** For a test's own run: lists these classes too, as if the app held them; called with none, lists the app's alone. */
    public static synchronized void setTestEntries(Class<?>... classes) {
        testEntries.clear();
        for (Class<?> c : classes) {
            testEntries.add(c.getName());
        }
    }

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        List<String> names = new ArrayList<String>(classNames());
        synchronized (ShadowAppDexFile.class) {
            names.addAll(testEntries);
        }
        return Collections.enumeration(names);
    }

    private static synchronized List<String> classNames() throws IOException {
        if (classNames == null) {
            TreeSet<String> names = new TreeSet<String>();
            String resource = RuntimeEnvironment.getApplication().getClass().getName().replace('.', '/') + ".class";
            URL url = ShadowAppDexFile.class.getClassLoader().getResource(resource);
            try {
                String path = new File(url.toURI()).getPath();
                collect(new File(path.substring(0, path.length() - resource.length())), "", names);
            } catch (URISyntaxException e) {
                throw new IOException(e);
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
