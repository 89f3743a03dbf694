/*
 * Checks the ports of the MidiProviderService found in the default lookup against the Java Sound
 * devices. It first asserts that the system offers Gervill and the Real Time Sequencer, so their
 * absence from the port list shows they were filtered out rather than never present. It then
 * expects the metronome first and the named input port among the rest.
 */
package org.valnefen.midiserviceprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;

import org.junit.Test;
import org.openide.util.Lookup;
import org.valnefen.chordmaestroapi.services.MidiProviderService;

public class DefaultMidiProviderServiceTest {

    @Test
    public void listsTheMetronomeFirstThenInputPortsButNoSequencerOrSynthesizer() throws Exception {
        List<String> system = new ArrayList<>();
        for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
            system.add(info.getName());
        }
        assertTrue(system.contains("Gervill") && system.contains("Real Time Sequencer"));

        List<String> ports = new ArrayList<>();
        for (MidiDevice port : Lookup.getDefault().lookup(MidiProviderService.class).getMidiPorts()) {
            ports.add(port.getDeviceInfo().getName());
        }
        assertEquals("Chord Maestro Metronome", ports.get(0));
        assertTrue(ports.contains("Stand-in MIDI In"));
        assertFalse(ports.contains("Gervill"));
        assertFalse(ports.contains("Real Time Sequencer"));
    }
}
