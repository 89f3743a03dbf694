/*
 * Offers Java Sound one input-only MIDI device, returned as the same shared instance for its
 * single info, with any other info rejected.
 */
package org.valnefen.chordmaestro;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

import org.openide.util.lookup.ServiceProvider;

/**
 * Stand-in for a MIDI input port, which these machines lack: one device with
 * transmitters and no receivers, offered to Java Sound.
 */
@ServiceProvider(service = MidiDeviceProvider.class)
public class StandInMidiInProvider extends MidiDeviceProvider {

    private static final MidiDevice.Info INFO = new MidiDevice.Info("Stand-in MIDI In",
            "stubs", "Stand-in MIDI input port", "1.0") {
    };
    private static final MidiDevice DEVICE = new StandInMidiIn();

    @Override
    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[]{INFO};
    }

    @Override
    public MidiDevice getDevice(MidiDevice.Info info) {
        if (!INFO.equals(info)) {
            throw new IllegalArgumentException("Unknown device: " + info);
        }
        return DEVICE;
    }

    private static class StandInMidiIn implements MidiDevice {

        private final List<Transmitter> transmitters = new CopyOnWriteArrayList<>();
        private volatile boolean open;

        @Override
        public Info getDeviceInfo() {
            return INFO;
        }

        @Override
        public void open() {
            open = true;
        }

        @Override
        public void close() {
            open = false;
            for (Transmitter transmitter : transmitters) {
                transmitter.close();
            }
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public long getMicrosecondPosition() {
            return -1;
        }

        @Override
        public int getMaxReceivers() {
            return 0;
        }

        @Override
        public int getMaxTransmitters() {
            return -1;
        }

        @Override
        public Receiver getReceiver() throws MidiUnavailableException {
            throw new MidiUnavailableException("A MIDI input port has no receivers");
        }

        @Override
        public List<Receiver> getReceivers() {
            return Collections.emptyList();
        }

        @Override
        public Transmitter getTransmitter() {
            // These transmitters only store a receiver and never send it a message, unlike a real
            // MIDI input port, which forwards incoming messages.
            Transmitter transmitter = new Transmitter() {
                private Receiver receiver;

                @Override
                public void setReceiver(Receiver receiver) {
                    this.receiver = receiver;
                }

                @Override
                public Receiver getReceiver() {
                    return receiver;
                }

                @Override
                public void close() {
                    transmitters.remove(this);
                }
            };
            transmitters.add(transmitter);
            return transmitter;
        }

        @Override
        public List<Transmitter> getTransmitters() {
            return transmitters;
        }
    }
}
