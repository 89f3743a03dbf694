package org.valnefen.midiserviceprovider.option;

import org.openide.util.NbBundle;

class Bundle {
    static String AdvancedOption_DisplayName_ChordMaestroMetronome() {
        return NbBundle.getMessage(Bundle.class, "AdvancedOption_DisplayName_ChordMaestroMetronome");
    }
    static String AdvancedOption_Keywords_ChordMaestroMetronome() {
        return NbBundle.getMessage(Bundle.class, "AdvancedOption_Keywords_ChordMaestroMetronome");
    }
    private Bundle() {
    }
}
