/*
 * Answers ARouter's request for the classes in a package by asking the class loader for every
 * class-path root holding that package's directory, then listing the classes directly inside each
 * directory root or jar root and returning their fully qualified names in one set. Roots with any
 * other protocol add nothing.
 */
package com.lanvozo.start;

import android.content.Context;
import com.alibaba.android.arouter.utils.ClassUtils;
import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ARouter finds its generated route tables by listing the APK's dex files; here there is no APK, so
 * they are listed from the class path. ARouter's own init, cache and interceptors run unchanged.
 */
@Implements(ClassUtils.class)
public class ShadowARouterClassUtils {
    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        Set<String> names = new HashSet<>();
        String path = packageName.replace('.', '/');
        for (URL root : Collections.list(ShadowARouterClassUtils.class.getClassLoader().getResources(path))) {
            if ("file".equals(root.getProtocol())) {
                File[] files = new File(root.getPath()).listFiles();
                // listFiles gives null when the path is not a readable directory, so such a root
                // counts as empty.
                for (File f : files == null ? new File[0] : files) {
                    // A file "Foo.class" becomes packageName + ".Foo"; subdirectories are not
                    // entered.
                    if (f.getName().endsWith(".class")) names.add(packageName + "." + f.getName().replace(".class", ""));
                }
            } else if ("jar".equals(root.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                    for (JarEntry e : Collections.list(jar.entries())) {
                        String n = e.getName();
                        // With path "a/b", "a/b/C.class" passes, but "a/b/c/D.class" has another
                        // slash after the package prefix and is left out as a subpackage.
                        if (n.startsWith(path + "/") && n.endsWith(".class") && n.indexOf('/', path.length() + 1) < 0) {
                            // Six characters are cut for ".class", and the slashes become dots.
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        }
        return names;
    }
}
