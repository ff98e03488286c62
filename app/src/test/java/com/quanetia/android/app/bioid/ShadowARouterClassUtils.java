/*
 * Robolectric shadow whose single method collects the fully qualified names of classes directly
 * inside a package. It reads every class path entry that holds the package, whether a directory or
 * a jar, and does not descend into subpackages.
 */
package com.quanetia.android.app.bioid;

import android.content.Context;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ARouter finds its generated route tables by listing the classes of the APK's dex files, which
 * do not exist under Robolectric. This shadow lists the class path instead (directories and jars).
 * Needs instrumentedPackages=com.alibaba.android.arouter.utils in robolectric.properties.
 */
@Implements(className = "com.alibaba.android.arouter.utils.ClassUtils", isInAndroidSdk = false)
public class ShadowARouterClassUtils {

  @Implementation
  public static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
    Set<String> names = new HashSet<>();
    String dir = packageName.replace('.', '/');
    // getResources returns every class path root containing the package path. Classes spread
    // across several directories and jars are merged, and the HashSet drops duplicates.
    Enumeration<URL> urls = ShadowARouterClassUtils.class.getClassLoader().getResources(dir);
    while (urls.hasMoreElements()) {
      URL url = urls.nextElement();
      if ("file".equals(url.getProtocol())) {
        String[] files = new File(url.toURI()).list();
        // File.list returns null when the path is not a readable directory; such a root is
        // skipped.
        if (files == null) continue;
        for (String f : files) {
          // Strips the six characters of ".class", for example turning "Foo.class" into
          // packageName + ".Foo". Nested class files such as Foo$Bar.class are included as well.
          if (f.endsWith(".class")) names.add(packageName + "." + f.substring(0, f.length() - 6));
        }
      } else if ("jar".equals(url.getProtocol())) {
        JarURLConnection c = (JarURLConnection) url.openConnection();
        // Without caches the connection opens its own JarFile, so closing it in the try block does
        // not close a cached one shared with other users.
        c.setUseCaches(false);
        try (JarFile jar = c.getJarFile()) {
          for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
            String n = e.nextElement().getName();
            // Requiring no further "/" after the package prefix keeps only direct members. For dir
            // a/b, a/b/C.class is taken but a/b/c/D.class is not.
            if (n.startsWith(dir + "/") && n.endsWith(".class") && n.indexOf('/', dir.length() + 1) < 0) {
              names.add(n.substring(0, n.length() - 6).replace('/', '.'));
            }
          }
        }
      }
    }
    return names;
  }
}
