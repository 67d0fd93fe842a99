/*
 * Sets up and tears down the game application. The first startApp builds and shows a full-screen
 * canvas and loads the sound and minimap flags from a record store, creating defaults on first
 * run. It then prepares a looping MIDI player and a WAV player whose volumes follow the sound
 * flag, and starts the canvas on its own thread. destroyApp closes the players, then writes the
 * game's current flags back to the same two records.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class TankMidlet extends MIDlet {
    private Display display;
    public GameCanvas gameCanvas;

    public Player bgmPlayer;
    public Player sfxPlayer;
    public VolumeControl sfxVolume;
    public VolumeControl bgmVolume;
    public int soundOn; // 1 = on
    public int minimapOn;
    public Thread introThread;
    public boolean started = false;

    public TankMidlet() throws Exception {
    }

    public void startApp() throws MIDletStateChangeException {
        display = Display.getDisplay(this);

        // startApp can run again after a pause, and the started flag keeps setup to one run, so a
        // resume only fetches the display again.
        if (!started) {
            started = true;
            gameCanvas = new GameCanvas(this);
            gameCanvas.setFullScreenMode(true);
            gameCanvas.startIntro();
            display.setCurrent(gameCanvas);

            // Load settings from the record store
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("GameDB", true);
                int count = store.getNumRecords();
                // Record IDs in a new store start at 1, so these adds make sound record 1 and
                // minimap record 2, which the reads below and destroyApp rely on.
                if (count <= 0) {
                    byte record[] = "1".getBytes();  // by default sound is on
                    store.addRecord(record, 0, record.length);
                    record = "1".getBytes();  // by default the minimap is on
                    store.addRecord(record, 0, record.length);
                    soundOn = 1;
                    minimapOn = 1;
                }
                else {
                    // Each record holds its flag as decimal text. A missing record or text that is
                    // not a number throws, and the catch turns both flags on.
                    String soundRecord = new String(store.getRecord(1));
                    String minimapRecord = new String(store.getRecord(2));
                    soundOn = Integer.parseInt(soundRecord);
                    minimapOn = Integer.parseInt(minimapRecord);
                }
            } catch (Exception e) {
                System.out.println("Exception in reading DB!");
                soundOn = 1;
                minimapOn = 1;
            } finally {
                try { if (store != null) store.closeRecordStore(); } catch (Exception e) { }
            }

            // initialize background music
            try {
                bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/bkmusic.mid"), "audio/midi");
                bgmPlayer.realize();
                // getControl is asked for only after realize, and gives null where the player
                // has no volume control.
                bgmVolume = (VolumeControl) bgmPlayer.getControl("VolumeControl");
                bgmPlayer.prefetch();
                
                if (bgmVolume != null) {
                    if (soundOn == 1) {
                        // When sound is off, the music still starts but plays at level 0.
                        bgmVolume.setLevel(40);
                    }
                    else {
                        bgmVolume.setLevel(0);
                    }
                }
                bgmPlayer.setLoopCount(-1);  // endless loop
                bgmPlayer.start();
            } catch (Exception exp) {  }
            
            // create sound player for sound effects (explosions)
            try {
                // Unlike the music, this player is only realized here and not started. If sound is
                // off its level is also 0.
                sfxPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/explo.wav"), "audio/x-wav");
                sfxPlayer.realize();
                sfxVolume = (VolumeControl) sfxPlayer.getControl("VolumeControl");
                if (sfxVolume != null) {
                    if (soundOn == 1)
                        sfxVolume.setLevel(40);
                    else
                        sfxVolume.setLevel(0);
                }
                sfxPlayer.setLoopCount(1);  // play only once
            } catch (IOException exp) {    exp.printStackTrace();
            } catch (MediaException exp) { exp.printStackTrace(); }
            
            // start the intro thread, which builds the world
            introThread = new Thread(gameCanvas);
            // The intro thread starts last, after settings and players are ready.
            introThread.start();
        }
    }

    public void pauseApp() {
    }

    /**
     * The save reads soundOn and minimapOn from gameCanvas.game, not the fields loaded in
     * startApp, so changes made during play are kept.
     */
    public void destroyApp(boolean unconditional) {
        if (bgmPlayer != null) {
            try {
                bgmPlayer.stop();
                bgmPlayer.close();
                bgmPlayer = null;
            } catch (Exception ex) {  }
        }
        if (sfxPlayer != null) {
            sfxPlayer.close();
        }

        if (started) {
            try {
                RecordStore store = RecordStore.openRecordStore("GameDB", true);
                // Flags are written as decimal text, e.g. 0 becomes the bytes of "0", which
                // matches how startApp parses them. setRecord needs records 1 and 2 to exist, and
                // any failure only prints a message before notifyDestroyed runs.
                byte record[] = ("" + gameCanvas.game.soundOn).getBytes();
                store.setRecord(1, record, 0, record.length);
                record = ("" + gameCanvas.game.minimapOn).getBytes();
                store.setRecord(2, record, 0, record.length);
                store.closeRecordStore();
            } catch (Exception e) {
                System.out.println("Exception in writing DB!");
            }
        }
        notifyDestroyed();
    }
}
