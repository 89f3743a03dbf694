/*
 * Finds the metronome options page under OptionsDialog/Advanced by its display name and drives it
 * through update, isChanged and applyChanges. It then reads back where the values land: audio
 * device, clip and volume in the module node of DefaultMidiDeviceControlPanel, and auto-rewind in
 * that of MidiTimeCodeMetronomeDevice.
 */
package org.valnefen.midiserviceprovider.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.valnefen.midiserviceprovider.TestSupport.AUDIO_DEVICE;

import java.awt.Component;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSlider;

import org.junit.Test;
import org.netbeans.spi.options.AdvancedOption;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.lookup.Lookups;
import org.valnefen.midiserviceprovider.MidiTimeCodeMetronomeDevice;
import org.valnefen.midiserviceprovider.action.DefaultMidiDeviceControlPanel;

public class MTCMetronomeOptionsPanelControllerTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh controller and panel.
     */
    private final OptionsPanelController controller = advancedOption("Chord Maestro Metronome");
    private final JComponent panel = controller.getComponent(Lookup.EMPTY);

    private static OptionsPanelController advancedOption(String displayName) {
        for (AdvancedOption option : Lookups.forPath("OptionsDialog/Advanced").lookupAll(AdvancedOption.class)) {
            if (option.getDisplayName().equals(displayName)) {
                return option.create();
            }
        }
        throw new AssertionError("no option " + displayName);
    }

    /**
     * Returns the first child of the type, so the tests assume a single slider, check box and
     * button.
     */
    private <T> T component(Class<T> type) {
        for (Component c : panel.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        throw new AssertionError("no " + type);
    }

    /**
     * Searches every combo box by the items' string form and selects the first match; a value
     * listed nowhere fails the test.
     */
    private void select(String item) {
        for (Component c : panel.getComponents()) {
            if (c instanceof JComboBox) {
                JComboBox<?> combo = (JComboBox<?>) c;
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (combo.getItemAt(i).toString().equals(item)) {
                        combo.setSelectedIndex(i);
                        return;
                    }
                }
            }
        }
        fail("not listed: " + item);
    }

    @Test
    public void storesTheChoicesWhereThePanelAndTheDeviceReadThem() {
        // update loads the stored values first, so the changes below are measured against them.
        controller.update();
        select(AUDIO_DEVICE);
        select("click");
        component(JSlider.class).setValue(40);
        component(JCheckBox.class).setSelected(false);
        assertTrue(controller.isChanged());
        assertTrue(component(JButton.class).isEnabled());
        controller.applyChanges();
        assertFalse(controller.isChanged());

        Preferences panelPrefs = NbPreferences.forModule(DefaultMidiDeviceControlPanel.class);
        assertEquals(AUDIO_DEVICE, panelPrefs.get(MTCMetronomePanel.PROP_AUDIO_DEVICE, ""));
        assertEquals("click", panelPrefs.get(MTCMetronomePanel.PROP_METRONOME_CLIP, ""));
        // The defaults 100 and true differ from the values set, so these checks pass only if 40
        // and false were stored.
        assertEquals(40, panelPrefs.getInt(MTCMetronomePanel.PROP_VOLUME_LEVEL, 100));
        assertFalse(NbPreferences.forModule(MidiTimeCodeMetronomeDevice.class)
                .getBoolean(MTCMetronomePanel.PROP_AUTO_REWIND_MIDI_CLOCK, true));
    }

    @Test
    public void withNoDeviceChosenTestIsDisabledAndNoDeviceIsStored() {
        // The device is cleared through MTCMetronomePanel's node and read back through
        // DefaultMidiDeviceControlPanel's, so the test relies on both classes sharing one module
        // node.
        NbPreferences.forModule(MTCMetronomePanel.class).put(MTCMetronomePanel.PROP_AUDIO_DEVICE, "");
        controller.update();
        assertFalse(component(JButton.class).isEnabled());
        controller.applyChanges();
        // The null default tells an empty stored value apart from a missing key.
        assertEquals("", NbPreferences.forModule(DefaultMidiDeviceControlPanel.class).get(MTCMetronomePanel.PROP_AUDIO_DEVICE, null));
    }
}
