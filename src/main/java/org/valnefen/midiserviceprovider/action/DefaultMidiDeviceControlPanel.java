/*
 * Builds a toolbar strip with rewind, metronome-enable, tempo and metronome start/stop controls
 * that plays a looping audio click in time with the metronome device. Changes to the sync source,
 * audio device, click clip and volume preferences all lead into syncPreferences, which resolves
 * the mixer and clip file, rebuilds the looping Clip through refreshClip and refreshes button
 * states. The event queue found in the global action context supplies the tempo and receives
 * edited tempos, while the metronome device's play property starts or stops the loop. Any tempo
 * change rebuilds the clip, because one loop pass is exactly one beat long.
 */
package org.valnefen.midiserviceprovider.action;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Objects;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Mixer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;
import org.valnefen.chordmaestroapi.MidiEventQueue;
import org.valnefen.chordmaestroapi.option.MidiConfigurationProperties;
import org.valnefen.midiserviceprovider.MidiTimeCodeMetronomeDevice;
import org.valnefen.midiserviceprovider.option.MTCMetronomePanel;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.modules.InstalledFileLocator;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;

public class DefaultMidiDeviceControlPanel extends javax.swing.JPanel implements LookupListener, PreferenceChangeListener, PropertyChangeListener {
    
    /**
     * Preference key in this class's module node that records whether the metronome toggle is on;
     * the constructor restores it and the toggle's action handler writes it.
     */
    private static final String PROP_METRONOME_ENABLED = "org.valnefen.midiserviceprovider.action.MetronomeEnabled";
    /**
     * Directory whose children are matched by base name against the clip preference in
     * syncPreferences.
     */
    private static final FileObject clipsDir = 
            FileUtil.toFileObject(InstalledFileLocator.getDefault()
            .locate("modules/defaultmididevice/metronome", "org.valnefen.midiserviceprovider", false));
    private static final String LARGE_REWIND_ICON_PATH = "org/valnefen/midiserviceprovider/action/rewind24.png";
    private static final String SMALL_REWIND_ICON_PATH = "org/valnefen/midiserviceprovider/action/rewind.png";
    /**
     * Each icon has a small and a 24-pixel variant; the PreferredIconSize listener picks the 24
     * set only when the new size is exactly the Integer 24.
     */
    private static final ImageIcon LARGE_REWIND_ICON = ImageUtilities.loadImageIcon(LARGE_REWIND_ICON_PATH, false);
    private static final ImageIcon SMALL_REWIND_ICON = ImageUtilities.loadImageIcon(SMALL_REWIND_ICON_PATH, false);
    private static final String LARGE_METRONOME_ICON_PATH = "org/valnefen/midiserviceprovider/action/metronome24.png";
    private static final String SMALL_METRONOME_ICON_PATH = "org/valnefen/midiserviceprovider/action/metronome.png";
    private static final ImageIcon LARGE_METRONOME_ICON = ImageUtilities.loadImageIcon(LARGE_METRONOME_ICON_PATH, false);
    private static final ImageIcon SMALL_METRONOME_ICON = ImageUtilities.loadImageIcon(SMALL_METRONOME_ICON_PATH, false);
    private static final String LARGE_DISABLED_METRONOME_ICON_PATH = "org/valnefen/midiserviceprovider/action/metronome_disabled24.png";
    private static final String SMALL_DISABLED_METRONOME_ICON_PATH = "org/valnefen/midiserviceprovider/action/metronome_disabled.png";
    private static final ImageIcon LARGE_DISABLED_METRONOME_ICON = ImageUtilities.loadImageIcon(LARGE_DISABLED_METRONOME_ICON_PATH, false);
    private static final ImageIcon SMALL_DISABLED_METRONOME_ICON = ImageUtilities.loadImageIcon(SMALL_DISABLED_METRONOME_ICON_PATH, false);
    private static final String LARGE_PLAY_ICON_PATH = "org/valnefen/midiserviceprovider/action/metronome_play24.png";
    private static final String SMALL_PLAY_ICON_PATH = "org/valnefen/midiserviceprovider/action/metronome_play.png";
    private static final ImageIcon LARGE_PLAY_ICON = ImageUtilities.loadImageIcon(LARGE_PLAY_ICON_PATH, false);
    private static final ImageIcon SMALL_PLAY_ICON = ImageUtilities.loadImageIcon(SMALL_PLAY_ICON_PATH, false);
    private static final String LARGE_STOP_ICON_PATH = "org/valnefen/midiserviceprovider/action/metronome_stop24.png";
    private static final String SMALL_STOP_ICON_PATH = "org/valnefen/midiserviceprovider/action/metronome_stop.png";
    private static final ImageIcon LARGE_STOP_ICON = ImageUtilities.loadImageIcon(LARGE_STOP_ICON_PATH, false);
    private static final ImageIcon SMALL_STOP_ICON = ImageUtilities.loadImageIcon(SMALL_STOP_ICON_PATH, false);
    /**
     * Output mixer the click clip is opened on; resolved by name from the audio device preference
     * and left unchanged when that preference is empty.
     */
    private Mixer.Info currMixer;
    /**
     * Click sound file currently selected; refreshClip builds no clip while this is null.
     */
    private FileObject metronomeClickFile;
    /**
     * One-beat click clip opened on currMixer; null when there is no clip file or mixer, or when
     * the metronome device is not the sync source, and button enablement depends on that.
     */
    private Clip clickSample;
    /**
     * Tracks MidiEventQueue instances in the global action context; this panel listens to it only
     * while the metronome device is the sync source.
     */
    private final Lookup.Result<MidiEventQueue> lookupResult;
    /**
     * The single queue this panel follows for tempo changes and into which edited tempos are
     * pushed.
     */
    private MidiEventQueue currEventQueue;

    /**
     * Creates new form DefaultMidiDeviceControlPanel
     */
    public DefaultMidiDeviceControlPanel() {
        initComponents();
        
        
         // Both nodes are watched, the configuration module for the sync source and this module
         // for audio device, clip and volume; preferenceChange filters events by key.
         NbPreferences.forModule(MidiConfigurationProperties.class).addPreferenceChangeListener(this);
        NbPreferences.forModule(this.getClass()).addPreferenceChangeListener(this);
        
        // Receives PROP_PLAY so the click loop follows the device's transport.
        MidiTimeCodeMetronomeDevice.getInstance().addPropertyChangeListener(this);
        
        addPropertyChangeListener("PreferredIconSize", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Selected icons show the active state: the metronome toggle shows the disabled
                // icon while off, and the play toggle shows stop while running.
                if (evt.getNewValue() instanceof Integer && ((Integer)evt.getNewValue()).equals(24)) {
                    btnRewind.setIcon(LARGE_REWIND_ICON);
                    btnMetronome.setSelectedIcon(LARGE_METRONOME_ICON);
                    btnMetronome.setIcon(LARGE_DISABLED_METRONOME_ICON);
                    btnMetronomePlay.setIcon(LARGE_PLAY_ICON);
                    btnMetronomePlay.setSelectedIcon(LARGE_STOP_ICON);
                } else {
                    btnRewind.setIcon(SMALL_REWIND_ICON);
                    btnMetronome.setSelectedIcon(SMALL_METRONOME_ICON);
                    btnMetronome.setIcon(SMALL_DISABLED_METRONOME_ICON);
                    btnMetronomePlay.setIcon(SMALL_PLAY_ICON);
                    btnMetronomePlay.setSelectedIcon(SMALL_STOP_ICON);
                }
            }
        });
        
        // Enter commits the typed text into the field's value, which fires the value listener
        // below; an unparsable entry is logged and the previous value is kept.
        txtTempo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    ((JFormattedTextField)txtTempo).commitEdit();
                    btnMetronome.requestFocusInWindow();
                } catch (ParseException ex) {
                    Logger.getLogger(DefaultMidiDeviceControlPanel.class).error(ex);
                }
            }
        });
        
        txtTempo.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only committed value changes matter; other property events from the text field
                // are ignored.
                if (evt.getPropertyName().equals("value")) {
                    // The running state is captured before refreshClip, because refreshClip stops
                    // and closes the old clip and the new one has to resume if the old one was
                    // playing.
                    boolean restart = clickSample != null && clickSample.isActive();
                    refreshClip();
                    
                    if (currEventQueue != null) {
                        // After parsing with the integer format the value may be a Long, so it is
                        // read through Number.
                        currEventQueue.setPlaybackTempo(((Number)((JFormattedTextField)txtTempo).getValue()).intValue());
                    }
                    if (restart) {
                        restart();
                    }
                }
            }
        });
        
        // The toggle is restored before syncPreferences so that updateButtonState sees the saved
        // state.
        btnMetronome.setSelected(NbPreferences.forModule(this.getClass()).getBoolean(PROP_METRONOME_ENABLED, false));
        // Must be assigned before syncPreferences, which adds the lookup listener when metronome
        // sync is selected.
        lookupResult = Utilities.actionsGlobalContext().lookupResult(MidiEventQueue.class);
        syncPreferences();
        
        // Registered with the global focus manager, so the W shortcut works wherever focus is, not
        // only inside this panel.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new RewindKeyEventHandler());
    }
    
    @Override
    public void resultChanged(LookupEvent le) {
        // Keeps the last instance returned, or null when the context holds none; syncPreferences
        // calls this with a null event to pick up the current queue.
        MidiEventQueue newQueue = null;
        for (MidiEventQueue queue : lookupResult.allInstances()) {
            newQueue = queue;
        }
        setMidiEventQueue(newQueue);
    }
    
    JToggleButton getBtnMetronomePlay() {
        return btnMetronomePlay;
    }
    
    JButton getBtnRewind() {
        return btnRewind;
    }
    
    /**
     * Moves the listener from the old queue to the new one, compared by identity, so repeated
     * calls with the same queue do nothing; the new queue's tempo is then pulled into the field.
     */
    private void setMidiEventQueue(MidiEventQueue eventQueue) {
        if (currEventQueue != eventQueue) {
            if (currEventQueue != null) {
                currEventQueue.removePropertyChangeListener(this);
            }
            currEventQueue = null;
            if (eventQueue != null) {
                currEventQueue = eventQueue;
                currEventQueue.addPropertyChangeListener(this);
                
                updateTempoFromEventQueue();
            }
            updateButtonState();
        }
    }
    
    /**
     * Rewind needs both a queue and a clip, the play toggle also needs the metronome toggle on,
     * and every control is disabled while no clip is loaded.
     */
    private void updateButtonState() {
        btnRewind.setEnabled(currEventQueue != null && clickSample != null);
        btnMetronome.setEnabled(clickSample != null);
        btnMetronomePlay.setEnabled(clickSample != null && btnMetronome.isSelected());
        txtTempo.setEnabled(clickSample != null);
    }
    
    /**
     * Stops the loop, then setting the field value fires the tempo listener, which rebuilds the
     * clip and writes the same tempo back to the queue.
     */
    private void updateTempoFromEventQueue() {
        if (currEventQueue != null) {
            stop();
            ((JFormattedTextField)txtTempo).setValue(currEventQueue.getPlaybackTempo());
        }
        // The device is rewound on a later event-queue turn even when no queue is present.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MidiTimeCodeMetronomeDevice.getInstance().rewind();
            }
        });
    }

    /**
     * Compute the number of bytes between clicks at the current tempo.
     * @param audioFormat format of audio output device
     * @return interval in bytes between clicks
     */
    private int computeSampleInterval(AudioFormat audioFormat) throws ParseException {
        double bpm = ((Number)((JFormattedTextField)txtTempo).getValue()).intValue();
        // Example: 44100 frames per second, 4-byte frames and 120 bpm give 44100 * 60 / 120 =
        // 22050 frames, times 4 = 88200 bytes; the frame count is truncated to an int before the
        // multiply, so the length is a whole number of frames.
        return (int) (audioFormat.getFrameRate() * 60.0 / bpm) * audioFormat.getFrameSize();
    }

    /**
     * Read data from the configured click sample, padded with silence up to
     * one beat, and make available for playback
     */
    private void refreshClip() {
        // An existing clip is stopped and closed first so its line is freed before a new one is
        // taken.
        if (clickSample != null && clickSample.isOpen()) {
            stop();
            clickSample.close();
        }
        clickSample = null;
        // Both the click file and the mixer are needed; otherwise clickSample stays null and
        // updateButtonState disables the controls.
        if (metronomeClickFile != null && currMixer != null) {
            try {
                try (AudioInputStream ais = AudioSystem.getAudioInputStream(FileUtil.toFile(metronomeClickFile))) {
                    // The buffer is one beat long: the click fills its start and the bytes it does
                    // not reach stay zero, so looping the clip sounds one click per beat; a click
                    // longer than a beat is cut off.
                    byte[] data = new byte[computeSampleInterval(ais.getFormat())];
                    Arrays.fill(data, (byte)0);
                    ais.read(data);

                    clickSample = AudioSystem.getClip(currMixer);
                    clickSample.open(ais.getFormat(), data, 0, data.length);
                    // Volume is a 0 to 100 percentage mapped linearly onto the gain control's
                    // range; with a range of -80 to 6 dB, 50 gives 0.5 * 86 - 80 = -37 dB.
                    int volumeLevel = NbPreferences.forModule(this.getClass()).getInt(MTCMetronomePanel.PROP_VOLUME_LEVEL, 100);

                    FloatControl control = (FloatControl) clickSample.getControl(FloatControl.Type.MASTER_GAIN);
                    control.setValue(volumeLevel / 100.0f * (control.getMaximum() - control.getMinimum())
                            + control.getMinimum());
                }
            } catch (Exception ex) {
                // Any failure, such as an unreadable file or an unavailable line, is logged rather
                // than passed on.
                Logger.getLogger(this.getClass()).error(ex);
            }
        }
    }

    /**
     * Rebuilds all audio state from preferences; metronome features are active only when the sync
     * source preference names the metronome device.
     */
    private void syncPreferences() {
        String midiDevice = NbPreferences.forModule(MidiConfigurationProperties.class).get(MidiConfigurationProperties.PROP_SYNC_SOURCE, "");
        boolean enabled = Objects.equals(midiDevice, MidiTimeCodeMetronomeDevice.MIDI_INFO.getName());
        
        if (enabled) {
            // Starts following the context's queue and picks up whichever one is present now.
            lookupResult.addLookupListener(this);
            resultChanged(null);
            String metClip = NbPreferences.forModule(this.getClass()).get(MTCMetronomePanel.PROP_METRONOME_CLIP, "");
            String audioOutputDevice = NbPreferences.forModule(this.getClass()).get(MTCMetronomePanel.PROP_AUDIO_DEVICE, "");
            // An empty device name keeps the previous mixer, while a name with no matching mixer
            // clears it.
            if (!audioOutputDevice.isEmpty()) {
                currMixer = null;
                for (Mixer.Info mInfo : AudioSystem.getMixerInfo()) {
                    if (mInfo.getName().equals(audioOutputDevice)) {
                        currMixer = mInfo;
                        break;
                    }
                }
            }
            // The clip directory is searched only when the chosen clip name differs from the
            // loaded file, so other preference changes keep the same file.
            if (!metClip.isEmpty() && (metronomeClickFile == null || !Objects.equals(metClip, metronomeClickFile.getName()))) {
                metronomeClickFile = null;
                for (FileObject clip : clipsDir.getChildren()) {
                    if (clip.getName().equals(metClip)) {
                        metronomeClickFile = clip;
                        break;
                    }
                }
            }
            // Runs on every sync so volume or mixer changes reach a freshly built clip.
            refreshClip();
        } else {
            // Turning sync off drops the clip and detaches from the queue; currMixer is left as it
            // was.
            lookupResult.removeLookupListener(this);
            metronomeClickFile = null;
            if (clickSample != null) {
                clickSample.close();
            }
            clickSample = null;
            
            setMidiEventQueue(null);
        }
        updateButtonState();
    }
    
    @Override
    public void preferenceChange(PreferenceChangeEvent evt) {
        // The metronome-enabled key written by this panel also lands in this module's node but is
        // not in this list, so toggling it causes no resync.
        if (evt.getKey().equals(MidiConfigurationProperties.PROP_SYNC_SOURCE) 
                || evt.getKey().equals(MTCMetronomePanel.PROP_AUDIO_DEVICE)
                || evt.getKey().equals(MTCMetronomePanel.PROP_METRONOME_CLIP) 
                || evt.getKey().equals(MTCMetronomePanel.PROP_VOLUME_LEVEL)) {
            // Stopping first deselects the play toggle of a running loop before the clip is
            // replaced.
            stop();
            syncPreferences();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // One handler serves both the metronome device and the current event queue, told apart by
        // property name.
        if (evt.getPropertyName().equals(MidiTimeCodeMetronomeDevice.PROP_PLAY)) {
            // When the device starts and the metronome is on, the loop restarts from its first
            // frame and the manual play toggle is disabled; any other value stops the loop and
            // restores control states.
            if (Objects.equals(evt.getNewValue(), Boolean.TRUE) && btnMetronome.isSelected()) {
                stop();
                btnMetronomePlay.setEnabled(false);
                play();
            } else {
                stop();
                updateButtonState();
            }
        } else if (evt.getPropertyName().equals(MidiEventQueue.PROP_PLAYBACK_TEMPO)) {
            // Tempo changes from the queue go through the field, which triggers the same rebuild
            // as a typed tempo.
            setTempo((Integer)evt.getNewValue());
        }
    }
    
    private void play() {
        // Does nothing if already looping; otherwise starts from frame 0 so the first click falls
        // on the start.
        if (clickSample != null && !clickSample.isActive()) {
            clickSample.setFramePosition(0);
            clickSample.loop(Clip.LOOP_CONTINUOUSLY);
        }
    }
    
    int getTempo() {
        return ((Number)((JFormattedTextField)txtTempo).getValue()).intValue();
    }
    
    /**
     * Setting the value fires the field's value listener, which rebuilds the clip and updates the
     * queue.
     */
    void setTempo(int tempo) {
        ((JFormattedTextField)txtTempo).setValue(tempo);
    }
    
    /**
     * Resumes after a tempo change and reselects the play toggle if stop cleared it.
     */
    private void restart() {
        play();
        
        if (!btnMetronomePlay.isSelected()) {
            btnMetronomePlay.setSelected(true);
            updateMetronomePlayTooltip();
        }
    }
    /**
     * Acts only on a running clip, and keeps the play toggle and its tooltip in step with the
     * stopped loop.
     */
    private void stop() {
        if (clickSample != null && clickSample.isActive()) {
            clickSample.stop();
            
            if (btnMetronomePlay.isSelected()) {
                btnMetronomePlay.setSelected(false);
                updateMetronomePlayTooltip();
            }
        }
    }
    
    private void updateMetronomePlayTooltip() {
        if (btnMetronomePlay.isSelected()) {
            btnMetronomePlay.setToolTipText("Stop Metronome");
        } else {
            btnMetronomePlay.setToolTipText("Start Metronome");
        }
    }
    
    /**
     * Global key hook: releasing W rewinds the metronome device when the rewind button is enabled
     * and focus is not in a text component, so typing a tempo never triggers it.
     */
    private class RewindKeyEventHandler implements KeyEventDispatcher {

        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {
            Component focusOwner = KeyboardFocusManager.
                    getCurrentKeyboardFocusManager().
                    getFocusOwner();
            if (e.getID() == KeyEvent.KEY_RELEASED && !(focusOwner instanceof JTextComponent)) {
                if (btnRewind.isEnabled() && e.getKeyCode() == KeyEvent.VK_W) {
                    MidiTimeCodeMetronomeDevice.getInstance().rewind();
                }
            }
            // Returning false lets the event continue through normal dispatch.
            return false;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        btnRewind = new javax.swing.JButton();
        btnMetronome = new javax.swing.JToggleButton();
        // The integer number format keeps parsed tempo values whole.
        txtTempo = new javax.swing.JFormattedTextField(java.text.NumberFormat.getIntegerInstance());
        filler4 = new javax.swing.Box.Filler(new java.awt.Dimension(5, 0), new java.awt.Dimension(5, 0), new java.awt.Dimension(5, 32767));
        jLabel3 = new javax.swing.JLabel();
        btnMetronomePlay = new javax.swing.JToggleButton();

        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.LINE_AXIS));

        btnRewind.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/valnefen/midiserviceprovider/action/rewind.png"))); // NOI18N
        btnRewind.setText(org.openide.util.NbBundle.getMessage(DefaultMidiDeviceControlPanel.class, "DefaultMidiDeviceControlPanel.btnRewind.text")); // NOI18N
        btnRewind.setToolTipText(org.openide.util.NbBundle.getMessage(DefaultMidiDeviceControlPanel.class, "DefaultMidiDeviceControlPanel.btnRewind.toolTipText")); // NOI18N
        btnRewind.setBorderPainted(false);
        btnRewind.setContentAreaFilled(false);
        btnRewind.setFocusable(false);
        btnRewind.setMaximumSize(new java.awt.Dimension(35, 25));
        btnRewind.setMinimumSize(new java.awt.Dimension(35, 25));
        btnRewind.setPreferredSize(new java.awt.Dimension(35, 25));
        btnRewind.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRewindActionPerformed(evt);
            }
        });
        add(btnRewind);

        btnMetronome.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/valnefen/midiserviceprovider/action/metronome_disabled.png"))); // NOI18N
        btnMetronome.setText(org.openide.util.NbBundle.getMessage(DefaultMidiDeviceControlPanel.class, "DefaultMidiDeviceControlPanel.btnMetronome.text")); // NOI18N
        btnMetronome.setToolTipText(org.openide.util.NbBundle.getMessage(DefaultMidiDeviceControlPanel.class, "DefaultMidiDeviceControlPanel.btnMetronome.toolTipText")); // NOI18N
        btnMetronome.setContentAreaFilled(false);
        btnMetronome.setFocusable(false);
        btnMetronome.setMaximumSize(new java.awt.Dimension(35, 25));
        btnMetronome.setMinimumSize(new java.awt.Dimension(35, 25));
        btnMetronome.setPreferredSize(new java.awt.Dimension(35, 25));
        btnMetronome.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/org/valnefen/midiserviceprovider/action/metronome.png"))); // NOI18N
        btnMetronome.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMetronomeActionPerformed(evt);
            }
        });
        add(btnMetronome);

        txtTempo.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtTempo.setText(org.openide.util.NbBundle.getMessage(DefaultMidiDeviceControlPanel.class, "DefaultMidiDeviceControlPanel.txtTempo.text")); // NOI18N
        txtTempo.setToolTipText(org.openide.util.NbBundle.getMessage(DefaultMidiDeviceControlPanel.class, "DefaultMidiDeviceControlPanel.txtTempo.toolTipText")); // NOI18N
        txtTempo.setMaximumSize(new java.awt.Dimension(100, 25));
        txtTempo.setMinimumSize(new java.awt.Dimension(30, 25));
        txtTempo.setPreferredSize(new java.awt.Dimension(40, 22));
        ((JFormattedTextField)txtTempo).setValue(100);
        add(txtTempo);
        add(filler4);

        jLabel3.setText(org.openide.util.NbBundle.getMessage(DefaultMidiDeviceControlPanel.class, "DefaultMidiDeviceControlPanel.jLabel3.text")); // NOI18N
        add(jLabel3);

        btnMetronomePlay.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/valnefen/midiserviceprovider/action/metronome_play.png"))); // NOI18N
        btnMetronomePlay.setText(org.openide.util.NbBundle.getMessage(DefaultMidiDeviceControlPanel.class, "DefaultMidiDeviceControlPanel.btnMetronomePlay.text")); // NOI18N
        btnMetronomePlay.setToolTipText(org.openide.util.NbBundle.getMessage(DefaultMidiDeviceControlPanel.class, "DefaultMidiDeviceControlPanel.btnMetronomePlay.toolTipText")); // NOI18N
        btnMetronomePlay.setContentAreaFilled(false);
        btnMetronomePlay.setFocusable(false);
        btnMetronomePlay.setMaximumSize(new java.awt.Dimension(35, 25));
        btnMetronomePlay.setMinimumSize(new java.awt.Dimension(35, 25));
        btnMetronomePlay.setPreferredSize(new java.awt.Dimension(35, 25));
        btnMetronomePlay.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/org/valnefen/midiserviceprovider/action/metronome.png"))); // NOI18N
        btnMetronomePlay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMetronomePlayActionPerformed(evt);
            }
        });
        add(btnMetronomePlay);
    }// </editor-fold>//GEN-END:initComponents

    private void btnRewindActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRewindActionPerformed
        MidiTimeCodeMetronomeDevice.getInstance().rewind();
    }//GEN-LAST:event_btnRewindActionPerformed

    private void btnMetronomeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnMetronomeActionPerformed
        // The stored flag reaches preferenceChange but is filtered out there, so button states are
        // updated here directly.
        NbPreferences.forModule(this.getClass()).putBoolean(PROP_METRONOME_ENABLED, btnMetronome.isSelected());
        updateButtonState();
    }//GEN-LAST:event_btnMetronomeActionPerformed

    private void btnMetronomePlayActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnMetronomePlayActionPerformed
        // The toggle's new selection decides play or stop, and the tooltip is then updated to
        // match.
        if (btnMetronomePlay.isSelected()) {
            play();
        } else {
            stop();
        }
        updateMetronomePlayTooltip();
    }//GEN-LAST:event_btnMetronomePlayActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JToggleButton btnMetronome;
    private javax.swing.JToggleButton btnMetronomePlay;
    private javax.swing.JButton btnRewind;
    private javax.swing.Box.Filler filler4;
    private javax.swing.JLabel jLabel3;
    /**
     * Declared as JTextField but created as JFormattedTextField, so it is cast wherever its value
     * is read or set.
     */
    private javax.swing.JTextField txtTempo;
    // End of variables declaration//GEN-END:variables
}
