package org.valnefen.chordmaestroapi;

import javax.sound.midi.MidiMessage;

/**
 * Stand-in for Chord Maestro's MIDI time code processor (the host application
 * is not to be had): a full-frame MTC message
 * (F0 7F 7F 01 01 hh mm ss ff F7, 24 frames a second) moves the document's
 * event queue to the time that it carries; other messages are ignored.
 */
public class MtcMessageProcessor {

    private static final int FRAMES_PER_SECOND = 24;

    private final MidiEventQueue eventQueue;

    MtcMessageProcessor(MidiEventQueue eventQueue) {
        this.eventQueue = eventQueue;
    }

    public void processMessage(MidiMessage message) {
        byte[] msg = message.getMessage();
        if (msg.length == 10 && (msg[0] & 0xFF) == 0xF0 && msg[1] == 0x7F
                && msg[3] == 0x01 && msg[4] == 0x01 && (msg[9] & 0xFF) == 0xF7) {
            long hours = msg[5] & 0x1F;
            long seconds = (hours * 60 + msg[6]) * 60 + msg[7];
            eventQueue.setCurrentTime(seconds * 1_000 + msg[8] * 1_000 / FRAMES_PER_SECOND);
        }
    }
}
