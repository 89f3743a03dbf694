package org.valnefen.chordmaestroapi.option;

/**
 * Stand-in for Chord Maestro's MIDI configuration (the host application is
 * not to be had): its module preferences hold
 * org.valnefen.chordmaestroapi.option.SyncSource, the name of the MIDI
 * device that drives the open document.
 */
public class MidiConfigurationProperties {

    public static final String PROP_SYNC_SOURCE = "org.valnefen.chordmaestroapi.option.SyncSource";
}
