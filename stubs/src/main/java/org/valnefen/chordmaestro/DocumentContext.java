package org.valnefen.chordmaestro;

import java.util.Arrays;
import java.util.Collections;

import org.openide.util.ContextGlobalProvider;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ServiceProvider;
import org.valnefen.chordmaestroapi.DocumentViewState;

/**
 * Stand-in for Chord Maestro's global context: its lookup holds the open
 * document's DocumentViewState and MidiEventQueue.
 */
@ServiceProvider(service = ContextGlobalProvider.class,
        supersedes = "org.netbeans.modules.openide.windows.GlobalActionContextImpl")
public class DocumentContext implements ContextGlobalProvider {

    private static final InstanceContent CONTENT = new InstanceContent();
    private static final Lookup LOOKUP = new AbstractLookup(CONTENT);

    /**
     * Unlike the superseded platform context, which follows the active window, this lookup changes
     * only through open and close.
     */
    @Override
    public Lookup createGlobalContext() {
        return LOOKUP;
    }

    public static void open(DocumentViewState document) {
        CONTENT.set(Arrays.asList(document, document.getEventQueue()), null);
    }

    public static void close() {
        CONTENT.set(Collections.emptyList(), null);
    }
}
