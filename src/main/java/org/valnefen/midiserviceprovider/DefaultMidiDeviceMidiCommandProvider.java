/*
 * Exposes four fixed MIDI commands (rewind, start metronome, tempo up, tempo down) through the
 * MidiCommandProvider lookup and carries them out by forwarding to the
 * DefaultMidiDeviceControlPanelAction registered under the "View" action category. getMidiCommands
 * hands out the static descriptor table. executeMidiCommand matches an incoming ID against the
 * same constants and calls the control panel action, which is fetched on first use and then
 * cached.
 */
package org.valnefen.midiserviceprovider;

import org.valnefen.chordmaestroapi.services.MidiCommandProvider;
import org.valnefen.midiserviceprovider.action.DefaultMidiDeviceControlPanelAction;
import org.openide.awt.Actions;
import org.openide.util.lookup.ServiceProvider;

/**
 * Provides the Midi Commands which control the default midi device.
 */
@ServiceProvider(service = MidiCommandProvider.class)
public class DefaultMidiDeviceMidiCommandProvider implements MidiCommandProvider {

    /**
     * Each ID is both published in the descriptor table and used as a switch case label, so
     * callers must pass back exactly this string to trigger the command.
     */
    private static final String REWIND_ACTION = "org.valnefen.midiserviceprovider.RewindDefaultMidiDeviceAction";
    private static final String START_METRONOME_ACTION = "org.valnefen.midiserviceprovider.StartMetronomeAction";
    private static final String INCREASE_TEMPO_ACTION = "org.valnefen.midiserviceprovider.IncreaseTempoAction";
    private static final String DECREASE_TEMPO_ACTION = "org.valnefen.midiserviceprovider.DecreaseTempoAction";

    private static final String REWIND_ACTION_DESC = "Rewind Default Midi Device";
    private static final String START_METRONOME_ACTION_DESC = "Start Metronome";
    private static final String INCREASE_TEMPO_ACTION_DESC = "Increase Tempo";
    private static final String DECREASE_TEMPO_ACTION_DESC = "Decrease Tempo";

    /**
     * The same array instance is returned on every call, so this order is the order callers see.
     */
    private static final MidiCommandDescriptor[] MTC_METRONOME_ACTION_NAMES = {
        new MidiCommandDescriptor(REWIND_ACTION, REWIND_ACTION_DESC),
        new MidiCommandDescriptor(START_METRONOME_ACTION, START_METRONOME_ACTION_DESC),
        new MidiCommandDescriptor(INCREASE_TEMPO_ACTION, INCREASE_TEMPO_ACTION_DESC),
        new MidiCommandDescriptor(DECREASE_TEMPO_ACTION, DECREASE_TEMPO_ACTION_DESC)
    };

    private DefaultMidiDeviceControlPanelAction mtcMetronomeControlPanelAction;

    @Override
    public MidiCommandProvider.MidiCommandDescriptor[] getMidiCommands() {
        return MTC_METRONOME_ACTION_NAMES;
    }

    /**
     * Resolves the action through the global action registry on first need; if the lookup yields
     * null, the field stays null and the lookup is repeated on the next call.
     */
    private DefaultMidiDeviceControlPanelAction getDefaultMidiDeviceControlPanelAction() {
        if (mtcMetronomeControlPanelAction == null) {
            mtcMetronomeControlPanelAction = (DefaultMidiDeviceControlPanelAction)Actions.forID("View", "org.valnefen.midiserviceprovider.action.DefaultMidiDeviceControlPanelAction");
        }
        return mtcMetronomeControlPanelAction;
    }

    /**
     * Forwards the methods from this object to the Default Midi Device
     * Control Panel Action.
     * @param commandID the ID of the command to execute
     */
    @Override
    public void executeMidiCommand(String commandID) {
        // A string switch throws NullPointerException on a null ID, and IDs not in the table fall
        // to default and are ignored.
        switch (commandID) {
            case REWIND_ACTION:
                getDefaultMidiDeviceControlPanelAction().doRewind();
                break;
            case START_METRONOME_ACTION:
                getDefaultMidiDeviceControlPanelAction().doStartMetronome();
                break;
            case INCREASE_TEMPO_ACTION:
                // Each tempo command steps the tempo by 5, up or down.
                getDefaultMidiDeviceControlPanelAction().adjustTempo(5);
                break;
            case DECREASE_TEMPO_ACTION:
                getDefaultMidiDeviceControlPanelAction().adjustTempo(-5);
                break;
            default:
                break;
        }
    }

}
