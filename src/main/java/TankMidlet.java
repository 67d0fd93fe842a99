import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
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
    public int level;
    public Thread gameThread;
    public boolean started = false;

    public TankMidlet() throws Exception {
    }

    public void startApp() throws MIDletStateChangeException {
        display = Display.getDisplay(this);

        // startApp runs again each time the MIDlet resumes from paused, so the canvas, sound and
        // thread are set up only on the first call.
        if (!started) {
            started = true;
            gameCanvas = new GameCanvas(this);
            gameCanvas.setFullScreenMode(true);
            gameCanvas.startIntro();
            display.setCurrent(gameCanvas);

            // Load settings from the record store
            RecordStore dbName = null;
            try {
                // The store is created if absent. In a new store, the first two addRecord calls
                // get IDs 1 and 2, which the else branch and destroyApp rely on.
                dbName = RecordStore.openRecordStore("GameDB", true);
                int count = dbName.getNumRecords();
                if (count <= 0) {
                    // Values are kept as decimal text, so reading them back needs
                    // Integer.parseInt.
                    byte fData[] = (new String("1")).getBytes();  // by default sound is on
                    dbName.addRecord(fData, 0, fData.length);
                    fData = (new String("1")).getBytes();  // by default level is 1
                    dbName.addRecord(fData, 0, fData.length);
                    soundOn = 1;
                    level = 1;
                }
                else {
                    // Any non-empty store is assumed to hold records 1 and 2. A missing or
                    // non-numeric record throws and falls back to the defaults below.
                    String fString = new String(dbName.getRecord(1));
                    String Strings = new String(dbName.getRecord(2));
                    soundOn = Integer.parseInt(fString);
                    level = Integer.parseInt(Strings);
                }
            } catch (Exception e) {
                System.out.println("Exception in reading DB!");
                soundOn = 1;
                level = 1;
            } finally {
                try { if (dbName != null) dbName.closeRecordStore(); } catch (Exception e) { }
            }

            // initialize background music
            try {
                bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/bkmusic.mid"), "audio/midi");
                bgmPlayer.realize();
                // getControl is asked for only after realize, and gives null where the player
                // has no volume control.
                bgmVolume = (VolumeControl) bgmPlayer.getControl("VolumeControl");
                bgmPlayer.prefetch();
                
                // Sound off sets the level to 0 but still starts the player.
                if (bgmVolume != null) {
                    if (soundOn == 1) {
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
            
            // start gameloop thread
            gameThread = new Thread(gameCanvas);
            // The loop thread starts last, after settings and players are ready.
            gameThread.start();
        }
    }

    public void pauseApp() {
    }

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

        // Without this guard gameCanvas could still be null. Records 1 and 2 must already exist
        // for setRecord to succeed.
        if (started) {
            try {
                RecordStore dbName = RecordStore.openRecordStore("GameDB", true);
                byte fData[] = (new String("" + gameCanvas.game.soundOn)).getBytes();
                dbName.setRecord(1, fData, 0, fData.length);
                fData = (new String("" + gameCanvas.game.minimapOn)).getBytes();
                dbName.setRecord(2, fData, 0, fData.length);
                dbName.closeRecordStore();
            } catch (Exception e) {
                System.out.println("Exception in writing DB!");
            }
        }
        notifyDestroyed();
    }
}
