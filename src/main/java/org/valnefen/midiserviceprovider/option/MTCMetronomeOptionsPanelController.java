/*
 * Connects a lazily built metronome panel to the NetBeans options dialog: update loads the panel's
 * values and applyChanges stores them, both clearing the changed flag, while the panel calls
 * changed() to raise the flag and notify listeners.
 */
package org.valnefen.midiserviceprovider.option;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

@OptionsPanelController.SubRegistration(
        displayName = "#AdvancedOption_DisplayName_ChordMaestroMetronome",
        keywords = "#AdvancedOption_Keywords_ChordMaestroMetronome",
        keywordsCategory = "Advanced/ChordMaestroMetronome"
)
public final class MTCMetronomeOptionsPanelController extends OptionsPanelController {

    private MTCMetronomePanel panel;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private boolean changed;

    @Override
    public void update() {
        getPanel().load();
        changed = false;
    }

    @Override
    public void applyChanges() {
        getPanel().store();
        changed = false;
    }

    @Override
    public void cancel() {
        // nothing is stored before applyChanges()
    }

    @Override
    public boolean isValid() {
        return getPanel().valid();
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    private MTCMetronomePanel getPanel() {
        if (panel == null) {
            // The panel receives this controller so that its edits can call changed(); it is built
            // by whichever method first needs it.
            panel = new MTCMetronomePanel(this);
        }
        return panel;
    }

    void changed() {
        // The guard fires PROP_CHANGED only on the false-to-true transition, so repeated edits
        // between loads or applies give listeners a single event.
        if (!changed) {
            changed = true;
            pcs.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true);
        }
    }
}
