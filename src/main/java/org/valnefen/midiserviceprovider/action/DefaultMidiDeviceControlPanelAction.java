package org.valnefen.midiserviceprovider.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.actions.Presenter;

@ActionID(category = "View", id = "org.valnefen.midiserviceprovider.action.DefaultMidiDeviceControlPanelAction")
@ActionRegistration(displayName = "#CTL_DefaultMidiDeviceControlPanelAction", lazy = false)
@ActionReference(path = "Toolbars/ChordMaestroMetronome", position = 100)
public final class DefaultMidiDeviceControlPanelAction extends AbstractAction implements Presenter.Toolbar {

    private DefaultMidiDeviceControlPanel panel;

    public DefaultMidiDeviceControlPanelAction() {
        super(Bundle.CTL_DefaultMidiDeviceControlPanelAction());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public Component getToolbarPresenter() {
        if (panel == null) {
            panel = new DefaultMidiDeviceControlPanel();
        }

        return panel;
    }

    public void doRewind() {
        if (panel.getBtnRewind().isEnabled()) {
            panel.getBtnRewind().doClick();
        }
    }

    public void doStartMetronome() {
        if (panel.getBtnMetronomePlay().isEnabled()) {
            panel.getBtnMetronomePlay().doClick();
        }
    }

    public void adjustTempo(int amount) {
        panel.setTempo(panel.getTempo() + amount);
    }

}
