package org.valnefen.chordmaestroapi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Stand-in for Chord Maestro's DocumentViewState (the host application is
 * not to be had): an open document, with its event queue and the processor
 * that moves it by MIDI time code.
 */
public class DocumentViewState {

    private final PropertyChangeSupport propChangeSupport = new PropertyChangeSupport(this);
    private final MidiEventQueue eventQueue;
    private final MtcMessageProcessor mtcMessageProcessor;

    public DocumentViewState(MidiEventQueue eventQueue) {
        this.eventQueue = eventQueue;
        this.mtcMessageProcessor = new MtcMessageProcessor(eventQueue);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propChangeSupport.removePropertyChangeListener(listener);
    }

    public MidiEventQueue getEventQueue() {
        return eventQueue;
    }

    public MtcMessageProcessor getMtcMessageProcessor() {
        return mtcMessageProcessor;
    }
}
