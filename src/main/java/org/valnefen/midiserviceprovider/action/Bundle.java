/*
 * Supplies the localized action name for this package from its resource bundle through NbBundle
 * message lookup.
 */
package org.valnefen.midiserviceprovider.action;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_DefaultMidiDeviceControlPanelAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_DefaultMidiDeviceControlPanelAction");
    }

    private Bundle() {
    }
}
