package org.valnefen.chordmaestro;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.BasicConfigurator;
import org.netbeans.spi.options.AdvancedOption;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.actions.Presenter;
import org.openide.util.lookup.Lookups;
import org.valnefen.chordmaestroapi.DocumentViewState;
import org.valnefen.chordmaestroapi.MidiEventQueue;
import org.valnefen.chordmaestroapi.option.MidiConfigurationProperties;
import org.valnefen.chordmaestroapi.services.MidiCommandProvider;
import org.valnefen.chordmaestroapi.services.MidiProviderService;

/**
 * Stand-in for Chord Maestro, the host application (not to be had): one
 * window that does the host's part with the modules' real classes. A toolbar
 * from the Toolbars/ layer folder, a sync source chooser from every
 * MidiProviderService, one open document (play, tempo, position), a Commands
 * menu from every MidiCommandProvider, and the options under
 * OptionsDialog/Advanced.
 */
public class ChordMaestro extends JFrame {

    private final MidiEventQueue queue = new MidiEventQueue();
    private final DocumentViewState document = new DocumentViewState(queue);
    /** The toolbar folders' contents, held for the window's life as the platform's toolbar holds them. */
    private final List<Lookup.Result<Object>> toolbarActions = new ArrayList<>();
    private final Map<String, MidiDevice> syncSources = new LinkedHashMap<>();
    private MidiDevice syncDevice;
    private Transmitter syncTransmitter;

    public ChordMaestro() throws MidiUnavailableException {
        super("Chord Maestro");
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        JPanel toolbars = new JPanel(new FlowLayout(FlowLayout.LEADING));
        for (FileObject folder : FileUtil.getConfigFile("Toolbars").getChildren()) {
            Lookup.Result<Object> actions = Lookups.forPath(folder.getPath()).lookupResult(Object.class);
            toolbarActions.add(actions);
            JToolBar toolbar = new JToolBar(folder.getName());
            for (Object action : actions.allInstances()) {
                if (action instanceof Presenter.Toolbar) {
                    toolbar.add(((Presenter.Toolbar) action).getToolbarPresenter());
                } else if (action instanceof Action) {
                    toolbar.add((Action) action);
                }
            }
            toolbars.add(toolbar);
        }

        for (MidiProviderService service : Lookup.getDefault().lookupAll(MidiProviderService.class)) {
            for (MidiDevice port : service.getMidiPorts()) {
                syncSources.put(port.getDeviceInfo().getName(), port);
            }
        }
        JComboBox<String> syncSource = new JComboBox<>(syncSources.keySet().toArray(new String[0]));
        syncSource.setSelectedIndex(-1);
        syncSource.addActionListener(e -> chooseSyncSource((String) syncSource.getSelectedItem()));

        JToggleButton play = new JToggleButton("Play");
        play.addActionListener(e -> queue.setPlay(play.isSelected()));
        JSpinner tempo = new JSpinner(new SpinnerNumberModel(queue.getPlaybackTempo(), 20, 300, 1));
        tempo.addChangeListener(e -> queue.setPlaybackTempo((Integer) tempo.getValue()));
        queue.addPropertyChangeListener(evt -> {
            if (evt.getPropertyName().equals(MidiEventQueue.PROP_PLAYBACK_TEMPO)) {
                SwingUtilities.invokeLater(() -> tempo.setValue(evt.getNewValue()));
            }
        });
        JLabel position = new JLabel("Position 0:00.000");
        new Timer(100, e -> position.setText(String.format("Position %d:%06.3f",
                queue.getCurrentTime() / 60_000, queue.getCurrentTime() % 60_000 / 1_000.0))).start();

        JPanel documentPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        documentPanel.add(new JLabel("Sync source"));
        documentPanel.add(syncSource);
        documentPanel.add(play);
        documentPanel.add(new JLabel("Tempo"));
        documentPanel.add(tempo);
        documentPanel.add(position);

        JMenu commands = new JMenu("Commands");
        for (MidiCommandProvider provider : Lookup.getDefault().lookupAll(MidiCommandProvider.class)) {
            for (MidiCommandProvider.MidiCommandDescriptor command : provider.getMidiCommands()) {
                JMenuItem item = new JMenuItem(command.getDescription());
                item.addActionListener(e -> provider.executeMidiCommand(command.getId()));
                commands.add(item);
            }
        }
        JMenu tools = new JMenu("Tools");
        JMenuItem options = new JMenuItem("Options…");
        options.addActionListener(e -> showOptions());
        tools.add(options);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(tools);
        menuBar.add(commands);
        setJMenuBar(menuBar);

        add(toolbars, BorderLayout.NORTH);
        add(documentPanel, BorderLayout.CENTER);
        pack();

        String stored = NbPreferences.forModule(MidiConfigurationProperties.class).get(MidiConfigurationProperties.PROP_SYNC_SOURCE, null);
        if (syncSources.containsKey(stored)) {
            syncSource.setSelectedItem(stored);
        }
        DocumentContext.open(document);
    }

    private void chooseSyncSource(String name) {
        Preferences prefs = NbPreferences.forModule(MidiConfigurationProperties.class);
        if (!name.equals(prefs.get(MidiConfigurationProperties.PROP_SYNC_SOURCE, null))) {
            prefs.put(MidiConfigurationProperties.PROP_SYNC_SOURCE, name);
        }
        if (syncDevice != null) {
            syncTransmitter.close();
            syncDevice.close();
        }
        syncDevice = syncSources.get(name);
        try {
            syncDevice.open();
            syncTransmitter = syncDevice.getTransmitter();
            syncTransmitter.setReceiver(new Receiver() {
                @Override
                public void send(MidiMessage message, long timeStamp) {
                    document.getMtcMessageProcessor().processMessage(message);
                }

                @Override
                public void close() {
                }
            });
        } catch (MidiUnavailableException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), name, JOptionPane.ERROR_MESSAGE);
        }
    }

    private void showOptions() {
        for (AdvancedOption option : Lookups.forPath("OptionsDialog/Advanced").lookupAll(AdvancedOption.class)) {
            OptionsPanelController controller = option.create();
            controller.update();
            if (JOptionPane.showConfirmDialog(this, controller.getComponent(Lookup.EMPTY), option.getDisplayName(),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
                controller.applyChanges();
            } else {
                controller.cancel();
            }
        }
    }

    public static void main(String[] args) {
        BasicConfigurator.configure();
        SwingUtilities.invokeLater(() -> {
            try {
                new ChordMaestro().setVisible(true);
            } catch (MidiUnavailableException ex) {
                throw new IllegalStateException(ex);
            }
        });
    }
}
