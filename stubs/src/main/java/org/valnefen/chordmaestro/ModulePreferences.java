package org.valnefen.chordmaestro;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Manifest;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;
import org.openide.util.lookup.ServiceProvider;

/**
 * Stand-in for the NetBeans platform's module preferences: one node per
 * module, named by the module's code name base (the OpenIDE-Module attribute
 * of the manifest beside the class, else its package), so that every class
 * of a module shares one node.
 */
@ServiceProvider(service = NbPreferences.Provider.class)
public class ModulePreferences implements NbPreferences.Provider {

    @Override
    public Preferences preferencesForModule(Class cls) {
        return preferencesRoot().node(codeNameBase(cls).replace('.', '/'));
    }

    @Override
    public Preferences preferencesRoot() {
        return Preferences.userRoot();
    }

    private static String codeNameBase(Class<?> cls) {
        String source = cls.getProtectionDomain().getCodeSource().getLocation().toString();
        String manifest = source.endsWith("/") ? source + "META-INF/MANIFEST.MF" : "jar:" + source + "!/META-INF/MANIFEST.MF";
        try (InputStream in = new URL(manifest).openStream()) {
            String module = new Manifest(in).getMainAttributes().getValue("OpenIDE-Module");
            if (module != null) {
                return module.split("/")[0].trim();
            }
        } catch (IOException ex) {
            // no manifest: the package stands for the module
        }
        return cls.getPackage().getName();
    }
}
