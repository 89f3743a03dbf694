package org.valnefen.chordmaestroapi.services;

/**
 * Stand-in for Chord Maestro's MidiCommandProvider (the host application is
 * not to be had): commands that the host lets MIDI messages trigger.
 */
public interface MidiCommandProvider {

    MidiCommandDescriptor[] getMidiCommands();

    void executeMidiCommand(String commandID);

    class MidiCommandDescriptor {

        private final String id;
        private final String description;

        public MidiCommandDescriptor(String id, String description) {
            this.id = id;
            this.description = description;
        }

        public String getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }
    }
}
