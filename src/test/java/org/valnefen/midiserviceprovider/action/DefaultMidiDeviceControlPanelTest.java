/*
 * Tests the metronome toolbar panel through its Swing components and through the MIDI commands.
 * Before each test a document is opened, the audio device and click clip are stored, the metronome
 * becomes the sync source and the panel's toggle at index 1 is switched on. After each test, the
 * document and the metronome button are stopped and the test waits for silence. Whether a click
 * plays is read from the audio device's running lines, not from the panel's state.
 */
package org.valnefen.midiserviceprovider.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.valnefen.midiserviceprovider.TestSupport.AUDIO_DEVICE;
import static org.valnefen.chordmaestroapi.option.MidiConfigurationProperties.PROP_SYNC_SOURCE;
import static org.valnefen.midiserviceprovider.TestSupport.clickPlaying;
import static org.valnefen.midiserviceprovider.TestSupport.put;
import static org.valnefen.midiserviceprovider.TestSupport.waitFor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFormattedTextField;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.valnefen.chordmaestro.DocumentContext;
import org.valnefen.chordmaestroapi.DocumentViewState;
import org.valnefen.chordmaestroapi.MidiEventQueue;
import org.valnefen.chordmaestroapi.option.MidiConfigurationProperties;
import org.valnefen.chordmaestroapi.services.MidiCommandProvider;
import org.valnefen.midiserviceprovider.MidiTimeCodeMetronomeDevice;
import org.valnefen.midiserviceprovider.option.MTCMetronomePanel;

/**
 * The toolbar panel and the MIDI commands that drive it. The toolbar's layer
 * folder is held for the whole class, as the platform's toolbar holds it, so
 * that Actions.forID hands the commands the action whose panel is shown.
 */
public class DefaultMidiDeviceControlPanelTest {

    private static Lookup.Result<DefaultMidiDeviceControlPanelAction> toolbar;
    private static DefaultMidiDeviceControlPanel panel;

    private final MidiEventQueue queue = new MidiEventQueue();

    @BeforeClass
    public static void showToolbar() {
        toolbar = Lookups.forPath("Toolbars/ChordMaestroMetronome").lookupResult(DefaultMidiDeviceControlPanelAction.class);
        // Takes the first action in the folder and expects its presenter to be the panel; that one
        // panel serves every test, so state left by one test carries into the next.
        panel = (DefaultMidiDeviceControlPanel) toolbar.allInstances().iterator().next().getToolbarPresenter();
    }

    @Before
    public void openDocumentWithTheMetronomeOn() throws Exception {
        put(MidiConfigurationProperties.class, PROP_SYNC_SOURCE, "Stand-in MIDI In");
        DocumentContext.open(new DocumentViewState(queue));
        // Device and clip are stored before the sync source switches to the metronome, so they are
        // in place when the switch is heard.
        put(DefaultMidiDeviceControlPanel.class, MTCMetronomePanel.PROP_AUDIO_DEVICE, AUDIO_DEVICE);
        put(DefaultMidiDeviceControlPanel.class, MTCMetronomePanel.PROP_METRONOME_CLIP, "click");
        put(MidiConfigurationProperties.class, PROP_SYNC_SOURCE, MidiTimeCodeMetronomeDevice.MIDI_INFO.getName());
        JToggleButton metronome = (JToggleButton) panel.getComponent(1);
        // doClick toggles, so it is used only when the toggle is off; the panel outlives each test
        // and may already be on.
        if (!metronome.isSelected()) {
            metronome.doClick();
        }
        assertTrue(panel.getBtnMetronomePlay().isEnabled());
    }

    @After
    public void closeDocument() throws Exception {
        queue.setPlay(false);
        if (panel.getBtnMetronomePlay().isSelected()) {
            panel.getBtnMetronomePlay().doClick();
        }
        DocumentContext.close();
        // Waiting until no line of the audio device is running keeps a click from this test out of
        // the next test's checks.
        waitFor(() -> !clickPlaying());
    }

    @Test
    public void metronomePlaysAndStopsByItsButtonAndWithTheDocument() throws Exception {
        panel.getBtnMetronomePlay().doClick();
        waitFor(() -> clickPlaying());
        panel.getBtnMetronomePlay().doClick();
        waitFor(() -> !clickPlaying());

        queue.setPlay(true);
        waitFor(() -> clickPlaying());
        queue.setPlay(false);
        waitFor(() -> !clickPlaying());
        assertTrue(panel.getBtnMetronomePlay().isEnabled());
    }

    @Test
    public void tempoFollowsTheDocumentBothWays() {
        queue.setPlaybackTempo(140);
        // Checked at once with no wait, so the panel must take the queue's tempo on the thread
        // that set it.
        assertEquals(140, panel.getTempo());

        JFormattedTextField tempo = (JFormattedTextField) panel.getComponent(2);
        tempo.setText("90");
        // Fires the field's action listeners as pressing Enter would, which is how the typed tempo
        // reaches the queue.
        tempo.postActionEvent();
        assertEquals(90, queue.getPlaybackTempo());
    }

    @Test
    public void rewindBringsTheDeviceAndDocumentBackToZero() {
        MidiTimeCodeMetronomeDevice.getInstance().jumpTo(5_000);
        assertEquals(5_000, queue.getCurrentTime());
        // The rewind button must zero both the device and the document, so the checks cover both
        // positions.
        panel.getBtnRewind().doClick();
        assertEquals(0, MidiTimeCodeMetronomeDevice.getInstance().getMicrosecondPosition());
        assertEquals(0, queue.getCurrentTime());
    }

    @Test
    public void midiCommandsDriveThePanel() throws Exception {
        MidiCommandProvider provider = Lookup.getDefault().lookup(MidiCommandProvider.class);
        Map<String, String> ids = new HashMap<>();
        List<String> descriptions = new ArrayList<>();
        for (MidiCommandProvider.MidiCommandDescriptor command : provider.getMidiCommands()) {
            ids.put(command.getDescription(), command.getId());
            descriptions.add(command.getDescription());
        }
        // The commands must come in this order; each is later run by the ID found under its
        // description.
        assertEquals(List.of("Rewind Default Midi Device", "Start Metronome", "Increase Tempo", "Decrease Tempo"), descriptions);

        panel.setTempo(100);
        // Each step is 5: 100 goes up to 105, then down twice to 95, which the panel and the queue
        // must both show.
        provider.executeMidiCommand(ids.get("Increase Tempo"));
        assertEquals(105, queue.getPlaybackTempo());
        provider.executeMidiCommand(ids.get("Decrease Tempo"));
        provider.executeMidiCommand(ids.get("Decrease Tempo"));
        assertEquals(95, panel.getTempo());
        assertEquals(95, queue.getPlaybackTempo());

        provider.executeMidiCommand(ids.get("Start Metronome"));
        waitFor(() -> clickPlaying());

        MidiTimeCodeMetronomeDevice.getInstance().jumpTo(3_000);
        provider.executeMidiCommand(ids.get("Rewind Default Midi Device"));
        assertEquals(0, queue.getCurrentTime());

        // An unknown ID must change nothing: the tempo stays 95, the metronome keeps playing, and
        // the document, never started here, stays stopped.
        provider.executeMidiCommand("org.valnefen.midiserviceprovider.UnknownAction");
        assertEquals(95, panel.getTempo());
        assertTrue(panel.getBtnMetronomePlay().isSelected());
        assertFalse(queue.isPlay());
    }
}
