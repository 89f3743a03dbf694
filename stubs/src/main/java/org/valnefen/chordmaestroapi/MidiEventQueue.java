package org.valnefen.chordmaestroapi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Stand-in for Chord Maestro's MidiEventQueue (the host application is not
 * to be had): the play state, current time and playback tempo of an open
 * document, with the property changes that the module listens to.
 */
public class MidiEventQueue {

    public static final String PROP_PLAY = "org.valnefen.chordmaestroapi.Play";
    public static final String PROP_PLAYBACK_TEMPO = "org.valnefen.chordmaestroapi.PlaybackTempoChanged";

    private final PropertyChangeSupport propChangeSupport = new PropertyChangeSupport(this);
    private volatile boolean play;
    private volatile long currentTime;
    private volatile int playbackTempo = 120;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propChangeSupport.removePropertyChangeListener(listener);
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        boolean old = this.play;
        this.play = play;
        propChangeSupport.firePropertyChange(PROP_PLAY, old, play);
    }

    /**
     * @return the current time in milliseconds
     */
    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public int getPlaybackTempo() {
        return playbackTempo;
    }

    public void setPlaybackTempo(int playbackTempo) {
        int old = this.playbackTempo;
        this.playbackTempo = playbackTempo;
        propChangeSupport.firePropertyChange(PROP_PLAYBACK_TEMPO, Integer.valueOf(old), Integer.valueOf(playbackTempo));
    }
}
