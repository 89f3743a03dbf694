package org.valnefen.midiserviceprovider;

import java.util.ArrayList;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

import org.openide.util.lookup.ServiceProvider;
import org.valnefen.chordmaestroapi.services.MidiProviderService;

/**
 * The default implementation of a Midi Device Provider, based on the default
 * midi lookup provided by the Java Virtual Machine SPI.
 */
@ServiceProvider(service = MidiProviderService.class)
public class DefaultMidiProviderService implements MidiProviderService {

    
    /**
     * Retrieves all of the midi ports available to the system based on the default MidiSystem interface.
     * This will also add the MTC metronome device to the list.
     * @return An array of midi devices, with the MTC metronome device first.
     * @throws MidiUnavailableException 
     */
    @Override
    public MidiDevice[] getMidiPorts() throws MidiUnavailableException {
        // The metronome device is added first, so it is always at index 0 of the result.
        ArrayList<MidiDevice> retVal = new ArrayList<>();
        // Add the MTC metronome device.
        retVal.add(MidiTimeCodeMetronomeDevice.getInstance());

        //Add all devices with transmitters, except sequencers and synthesizers, to the list.
        for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
            MidiDevice device = MidiSystem.getMidiDevice(info);
            // A maximum of -1 means unlimited transmitters, so only devices reporting exactly 0
            // are left out.
            if (!(device instanceof Sequencer) && !(device instanceof Synthesizer)
                    && device.getMaxTransmitters() != 0) {
                retVal.add(device);
            }
        }
        return retVal.toArray(new MidiDevice[0]);
    }
}
