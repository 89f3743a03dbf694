package org.valnefen.chordmaestroapi.services;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;

/**
 * Stand-in for Chord Maestro's MidiProviderService (the host application is
 * not to be had): a source of MIDI ports that the host offers as sync sources.
 */
public interface MidiProviderService {

    MidiDevice[] getMidiPorts() throws MidiUnavailableException;
}
