/*
 * Implements a singleton, transmit-only MIDI device that keeps a running time position in
 * milliseconds. While playing, it sends that position as a SysEx message every SYNC_PERIOD ms to
 * the receivers of the transmitters it has handed out. It follows the active DocumentViewState
 * from the global action context, but only while the sync-source preference names this device, and
 * mirrors the play flag of that document's event queue by starting and stopping its timer. play,
 * stop, jumpTo and the timer task share currTime and the playing flag under one lock, and
 * PROP_PLAY listeners hear about queue-driven starts and stops.
 */
package org.valnefen.midiserviceprovider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.valnefen.chordmaestroapi.DocumentViewState;
import org.valnefen.chordmaestroapi.MidiEventQueue;
import org.valnefen.chordmaestroapi.option.MidiConfigurationProperties;
import org.valnefen.midiserviceprovider.option.MTCMetronomePanel;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;

/**
 * Device that can be detected and enabled as a MIDI device.  The 
 * <code>getTransmitter()</code> method returns a <code>Transmitter</code> that
 * one can connect a <code>Receiver</code> to, which will receive MIDI time
 * code messages while the device is playing.
 *
 */
public class MidiTimeCodeMetronomeDevice implements MidiDevice, LookupListener, 
        PreferenceChangeListener, PropertyChangeListener {

    /**
     * Fired from propertyChange after the event queue starts or stops playback, with old and new
     * values as opposite booleans.
     */
    public static final String PROP_PLAY = "org.valnefen.midiserviceprovider.MidiTimeCodeMetronomeDevice.Play";

    /**
     * Interval in milliseconds between timer ticks; each tick advances the position and sends one
     * message.
     */
    public static final long SYNC_PERIOD = 250;
    
    public static final Info MIDI_INFO = new Info("Chord Maestro Metronome",
            "Kelly", "Chord Maestro Midi Timecode Metronome", "0.1") {
    };
    /**
     * Created eagerly when the class initializes, so the constructor's preference and lookup
     * registration happens once.
     */
    private static final MidiTimeCodeMetronomeDevice instance = new MidiTimeCodeMetronomeDevice();
    private boolean open = false;
    private boolean playing = false;
    private Timer eventTimer;
    private long currTime;
    /**
     * Copy-on-write lets the timer thread iterate a snapshot in run while other threads add
     * transmitters through getTransmitter.
     */
    private final CopyOnWriteArrayList<Transmitter> transmitters = new CopyOnWriteArrayList<>();
    /**
     * Serializes changes to currTime, playing, open and eventTimer between caller threads and the
     * timer thread.
     */
    private final Object lock = new Object();
    private final Lookup.Result<DocumentViewState> lookupResult;
    private DocumentViewState currDocState;
    private final PropertyChangeSupport propChangeSupport;

    public static MidiTimeCodeMetronomeDevice getInstance() {
        return instance;
    }

    /**
     * Registers for sync-source preference changes, then applies the stored value right away. The
     * value defaults to this device's own name, so with no setting the device follows the active
     * document from the start.
     */
    private MidiTimeCodeMetronomeDevice() {
        NbPreferences.forModule(MidiConfigurationProperties.class).addPreferenceChangeListener(this);
        lookupResult = Utilities.actionsGlobalContext().lookupResult(DocumentViewState.class);
        syncPreferences(NbPreferences.forModule(MidiConfigurationProperties.class).get(MidiConfigurationProperties.PROP_SYNC_SOURCE, MIDI_INFO.getName()));
        propChangeSupport = new PropertyChangeSupport(this);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propChangeSupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propChangeSupport.removePropertyChangeListener(listener);
    }
    
    @Override
    public void resultChanged(LookupEvent le) {
        DocumentViewState newState = null;
        // Keeps the last instance the lookup returns. An empty result yields null, which detaches
        // from the current document and stops playback. The event argument is not read, which is
        // why syncPreferences can pass null.
        for (DocumentViewState state : lookupResult.allInstances()) {
            newState = state;
        }

        setCurrentDocumentState(newState);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events are ignored while no document is being followed.
        if(currDocState != null) {
            switch(evt.getPropertyName()) {
                case MidiEventQueue.PROP_PLAY:
                    // Objects.equals tolerates a null new value, which is treated like false and
                    // stops playback.
                    if(Objects.equals(evt.getNewValue(), true)) {
                        play();
                        propChangeSupport.firePropertyChange(PROP_PLAY, false, true);
                    } else {
                        stop();
                        propChangeSupport.firePropertyChange(PROP_PLAY, true, false);
                    } 
                    break;
                // When the document swaps its event queue, this listener moves from the old queue
                // to the one the document now reports.
                case "org.valnefen.chordmaestroapi.EventQueue":
                    if(evt.getOldValue() != null) {
                        MidiEventQueue oldQueue = (MidiEventQueue)evt.getOldValue();
                        oldQueue.removePropertyChangeListener(this);
                    }
                    if(currDocState.getEventQueue() != null) {
                        currDocState.getEventQueue().addPropertyChangeListener(this);
                    }
                    break;
            }
        }
    }
    
    private void setCurrentDocumentState(DocumentViewState docState) {
        // Compared by identity, so re-selecting the same document object changes nothing.
        if (currDocState != docState) {
            if(currDocState != null) {
                currDocState.removePropertyChangeListener(this);
                if(currDocState.getEventQueue() != null) {
                    currDocState.getEventQueue().removePropertyChangeListener(this);
                }                
            }
            currDocState = null;
            if (docState != null) {
                currDocState = docState;
                currDocState.addPropertyChangeListener(this);
                if(docState.getEventQueue() != null) {
                    currDocState.getEventQueue().addPropertyChangeListener(this);
                    // Brings the device's playing state in line with the new queue; for example,
                    // switching to a document whose queue is already playing starts the timer.
                    if(playing && !currDocState.getEventQueue().isPlay()) {
                        stop();
                    } else if(!playing && currDocState.getEventQueue().isPlay()){
                        play();
                    }
                }

            } else {
                // Losing the document stops the timer if it is running.
                stop();
            }
        }
    }

    private void syncPreferences(String midiDevice) {
        // When the sync source equals this device's name, it listens to the lookup and picks up
        // the current document; any other value unhooks it and drops the document.
        if (Objects.equals(midiDevice, MIDI_INFO.getName())) {
            lookupResult.addLookupListener(this);
            resultChanged(null);
        } else {
            // Deselect!
            lookupResult.removeLookupListener(this);
            setCurrentDocumentState(null);
        }
    }

    @Override
    public void preferenceChange(PreferenceChangeEvent evt) {
        if(evt.getKey().equals(MidiConfigurationProperties.PROP_SYNC_SOURCE)) {
            syncPreferences(evt.getNewValue());
        }
    }

    @Override
    public Info getDeviceInfo() {
        return MIDI_INFO;
    }

    public void play() {
        synchronized (lock) {
            if(!playing) {
                // Resumes from the document queue's own time rather than the device's last
                // position.
                if(currDocState != null && currTime != currDocState.getEventQueue().getCurrentTime()) {
                    currTime = currDocState.getEventQueue().getCurrentTime();
                }
                // A cancelled Timer cannot be reused, so each start creates a new one, and its
                // first tick runs with zero delay.
                eventTimer = new Timer();
                eventTimer.scheduleAtFixedRate(new CallbackTimer(), 0, SYNC_PERIOD);
                playing = true;
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (playing) {
                eventTimer.cancel();
                playing = false;

                // Auto-rewind defaults to true. The rewind is posted to the Swing event thread, so
                // it runs later, outside this lock.
                boolean isAutoRewind = NbPreferences.forModule(this.getClass()).getBoolean(MTCMetronomePanel.PROP_AUTO_REWIND_MIDI_CLOCK, true);
                if(isAutoRewind) {
                    SwingUtilities.invokeLater(() -> {
                        rewind();
                    });
                }
            }
        }
    }

    public void rewind() {
        jumpTo(0L);
    }
    
    public void jumpTo(long time) {
        // A negative time leaves currTime unchanged, but the current position is still sent to the
        // document below.
        if(time >= 0) {
            synchronized (lock) {
                currTime = time;
            }            
        }
        
        try {
            if(currDocState != null) {
                // The document's MTC processor receives the same kind of message the timer
                // broadcasts, and then the event queue is moved to the same time.
                currDocState.getMtcMessageProcessor().processMessage(currentTimeToSysexMessage());
                currDocState.getEventQueue().setCurrentTime(currTime);
            }
        } catch (InvalidMidiDataException e) {
            Logger.getLogger(this.getClass()).error(e);
        }
    }
    
    public SysexMessage currentTimeToSysexMessage() throws InvalidMidiDataException {
        // Splits the millisecond position into time fields at 24 frames per second. For example,
        // 3,723,500 ms gives hr 1, min 2 and sec 3, and 500*24/1000 = 12 frames. Hours are not
        // wrapped before the byte cast.
        long hr = currTime / 3_600_000;
        long min = (currTime / 60_000) % 60;
        long sec = (currTime / 1_000) % 60;
        long frame = (currTime % 1_000) * 24 / 1_000;

        // The four time fields follow the fixed leading bytes, the array ends with 0xF7, and its
        // full length is passed as the message length.
        byte[] msgContent = new byte[]{(byte) 0x7F, (byte) 0x7F, 0x01, 0x01,
            (byte) hr, (byte) min, (byte) sec, (byte) frame, (byte) 0xF7};
        return new SysexMessage(0xF0, msgContent, msgContent.length);
    }

    @Override
    public void open() throws MidiUnavailableException {
        // Opening only sets the flag reported by isOpen.
        synchronized (lock) {
            if (!open) {
                open = true;
            }
        }
    }

    @Override
    public void close() {
        // Stopping first cancels any running timer before the open flag and timer reference are
        // cleared.
        stop();
        synchronized (lock) {
            if (open) {
                open = false;
                eventTimer = null;
            }
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public long getMicrosecondPosition() {
        return currTime;
    }

    @Override
    public int getMaxReceivers() {
        return 0;
    }

    @Override
    public int getMaxTransmitters() {
        // An unlimited transmitter count also lets DefaultMidiProviderService's transmitter filter
        // accept this device.
        return Integer.MAX_VALUE;
    }

    @Override
    public Receiver getReceiver() throws MidiUnavailableException {
        throw new MidiUnavailableException("This device does not support receivers");
    }

    @Override
    public List<Receiver> getReceivers() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public Transmitter getTransmitter() throws MidiUnavailableException {
        // Each call creates and records a new transmitter, and every recorded transmitter that has
        // a receiver gets each tick.
        Transmitter trans = new MessageTransmitter();
        transmitters.add(trans);
        return trans;
    }

    @Override
    public List<Transmitter> getTransmitters() {
        return transmitters;
    }

    private class MessageTransmitter implements Transmitter {

        private Receiver rec;

        @Override
        public void setReceiver(Receiver receiver) {
            rec = receiver;
        }

        @Override
        public Receiver getReceiver() {
            return rec;
        }

        /**
         * Closes the attached receiver as well and detaches it, so later ticks skip this
         * transmitter, though it stays in the device's list.
         */
        @Override
        public void close() {
            if (rec != null) {
                rec.close();
                rec = null;
            }
        }
    }

    private class CallbackTimer extends TimerTask {

        private long refTime;

        public CallbackTimer() {
            super();
            // The reference time starts when the task is built, which play does just before
            // scheduling it.
            refTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // Measures the real time elapsed since the last tick and moves refTime forward by that
            // amount. A late tick therefore still advances currTime by the true interval; for
            // example, a tick at 260 ms adds 260.
            long elapsed = System.currentTimeMillis() - refTime;
            refTime += elapsed;
            synchronized (lock) {
                currTime = currTime + elapsed;
            }
            try {
                SysexMessage msg = currentTimeToSysexMessage();
                for (Transmitter trans : getTransmitters()) {
                    if (trans.getReceiver() != null) {
                        trans.getReceiver().send(msg, System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
                // Catching here keeps an exception from escaping run, which would end the Timer's
                // thread and halt all later ticks.
                Logger.getLogger(this.getClass()).error(e);
            }
        }
    }

}
