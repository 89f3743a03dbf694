/*
 * Runs the metronome device against one open document. Setup routes everything the device
 * transmits into a list and into the document's MTC processor, so each test can check the sysex
 * bytes and the document's time together. Teardown stops playback, closes the transmitter and
 * empties the global context.
 */
package org.valnefen.midiserviceprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.valnefen.chordmaestroapi.option.MidiConfigurationProperties.PROP_SYNC_SOURCE;
import static org.valnefen.midiserviceprovider.TestSupport.put;
import static org.valnefen.midiserviceprovider.TestSupport.waitFor;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openide.util.Lookup;
import org.valnefen.chordmaestro.DocumentContext;
import org.valnefen.chordmaestroapi.DocumentViewState;
import org.valnefen.chordmaestroapi.MidiEventQueue;
import org.valnefen.chordmaestroapi.option.MidiConfigurationProperties;
import org.valnefen.chordmaestroapi.services.MidiProviderService;
import org.valnefen.midiserviceprovider.option.MTCMetronomePanel;

public class MidiTimeCodeMetronomeDeviceTest {

    private final MidiEventQueue queue = new MidiEventQueue();
    private final DocumentViewState document = new DocumentViewState(queue);
    private final List<MidiMessage> received = new CopyOnWriteArrayList<>();
    private MidiTimeCodeMetronomeDevice device;
    private Transmitter transmitter;

    @Before
    public void openDocumentAndListen() throws Exception {
        put(MidiConfigurationProperties.class, PROP_SYNC_SOURCE, "Stand-in MIDI In");
        // The document is opened between the two puts, so the switch of sync source to the
        // metronome is heard while the global context already holds the document.
        DocumentContext.open(document);
        put(MidiConfigurationProperties.class, PROP_SYNC_SOURCE, "Chord Maestro Metronome");
        // Index 0 is the metronome, the order DefaultMidiProviderServiceTest checks; the cast
        // fails if that order changes.
        device = (MidiTimeCodeMetronomeDevice) Lookup.getDefault().lookup(MidiProviderService.class).getMidiPorts()[0];
        device.open();
        transmitter = device.getTransmitter();
        transmitter.setReceiver(new Receiver() {
            @Override
            public void send(MidiMessage message, long timeStamp) {
                received.add(message);
                document.getMtcMessageProcessor().processMessage(message);
            }

            @Override
            public void close() {
            }
        });
    }

    @After
    public void closeDocument() {
        queue.setPlay(false);
        transmitter.close();
        DocumentContext.close();
    }

    @Test
    public void playSendsRisingFullFrameMtcAndStopRewindsTheDocument() throws Exception {
        put(MidiTimeCodeMetronomeDevice.class, MTCMetronomePanel.PROP_AUTO_REWIND_MIDI_CLOCK, true);
        queue.setPlay(true);
        waitFor(() -> received.size() >= 3);
        long first = -1;
        long last = -1;
        for (MidiMessage message : received) {
            byte[] msg = message.getMessage();
            // Each message must be an MTC full frame of ten bytes: F0 7F 7F 01 01, then hours,
            // minutes, seconds and frames, then F7.
            assertArrayEquals(new byte[]{(byte) 0xF0, 0x7F, 0x7F, 0x01, 0x01}, Arrays.copyOf(msg, 5));
            assertEquals(10, msg.length);
            assertEquals((byte) 0xF7, msg[9]);
            // Counts frames at 24 per second, for which the rate bits in the hour byte are zero;
            // the bytes 0, 0, 1, 12 give ((0*60+0)*60+1)*24+12 = 36.
            long frames = ((msg[5] * 60L + msg[6]) * 60 + msg[7]) * 24 + msg[8];
            assertTrue(frames >= last);
            first = first < 0 ? frames : first;
            last = frames;
        }
        assertTrue(last > first);
        assertTrue(queue.getCurrentTime() > 0);

        queue.setPlay(false);
        // With auto-rewind on, stopping must bring the time back to 0, and no message may follow
        // within two sync periods.
        waitFor(() -> queue.getCurrentTime() == 0);
        int sent = received.size();
        Thread.sleep(2 * MidiTimeCodeMetronomeDevice.SYNC_PERIOD);
        assertEquals(sent, received.size());
    }

    @Test
    public void withoutAutoRewindStopLeavesTheDocumentWhereItIs() throws Exception {
        put(MidiTimeCodeMetronomeDevice.class, MTCMetronomePanel.PROP_AUTO_REWIND_MIDI_CLOCK, false);
        queue.setPlay(true);
        waitFor(() -> queue.getCurrentTime() > 0);
        queue.setPlay(false);
        // Runs an empty task on the Swing event thread and waits for it, so anything the stop
        // queued there has run before the time is checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(queue.getCurrentTime() > 0);
    }

    @Test
    public void jumpToHandsItsTimeToTheDocument() throws Exception {
        // 1,500 ms is 1 s and 500 ms, which at 24 frames per second is 12 frames, hence the time
        // bytes 0, 0, 1, 12.
        device.jumpTo(1_500);
        assertEquals(1_500, queue.getCurrentTime());
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x7F, 0x7F, 0x01, 0x01, 0, 0, 1, 12, (byte) 0xF7},
                device.currentTimeToSysexMessage().getMessage());
    }

    @Test
    public void anotherSyncSourceLeavesTheDocumentAlone() throws Exception {
        // With another port as sync source, play and jumpTo must send nothing and leave the new
        // queue's time at 0.
        put(MidiConfigurationProperties.class, PROP_SYNC_SOURCE, "Stand-in MIDI In");
        queue.setPlay(true);
        device.jumpTo(2_000);
        Thread.sleep(2 * MidiTimeCodeMetronomeDevice.SYNC_PERIOD);
        assertTrue(received.isEmpty());
        assertEquals(0, queue.getCurrentTime());
    }
}
