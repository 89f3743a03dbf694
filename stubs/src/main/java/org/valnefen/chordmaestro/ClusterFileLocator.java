package org.valnefen.chordmaestro;

import java.io.File;

import org.openide.filesystems.FileUtil;
import org.openide.modules.InstalledFileLocator;
import org.openide.util.lookup.ServiceProvider;

/**
 * Stand-in for the NetBeans platform's installed file locator: finds a
 * module's installed files under the cluster folders named by the system
 * property netbeans.dirs.
 */
@ServiceProvider(service = InstalledFileLocator.class)
public class ClusterFileLocator extends InstalledFileLocator {

    @Override
    public File locate(String relativePath, String codeNameBase, boolean localized) {
        for (String dir : System.getProperty("netbeans.dirs", "").split(File.pathSeparator)) {
            File file = new File(dir, relativePath);
            if (!dir.isEmpty() && file.exists()) {
                return FileUtil.normalizeFile(file);
            }
        }
        return null;
    }
}
