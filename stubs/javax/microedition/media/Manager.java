/*
 * Stand-in for the phone's audio (stubs/): it takes the place of MicroEmulator's Manager on the
 * class path, as these machines have no sound device. The players it hands out keep their state,
 * loop count, volume level and mute, and play no audio. Like MicroEmulator's wave player, a wave
 * player hands out no VolumeControl.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // The stream is never read here, and no MediaException is thrown. A real Manager parses
        // the stream and throws on data it cannot play.
        return new SilentPlayer(type);
    }

    public static final class SilentPlayer implements Player, VolumeControl {
        private int state = UNREALIZED;
        private int loopCount = 1;
        private int level = 100;
        private boolean muted;
        private final String type;

        SilentPlayer(String type) {
            this.type = type;
        }

        public void realize() {
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public void prefetch() {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public void start() {
            prefetch();
            if (state == PREFETCHED) {
                state = STARTED;
            }
        }

        public void stop() {
            if (state == STARTED) {
                state = PREFETCHED;
            }
        }

        public void close() {
            state = CLOSED;
        }

        public int getState() {
            return state;
        }

        /**
         * This gives null, where a real Player reports its content type.
         */
        public String getContentType() {
            return null;
        }

        public void setLoopCount(int count) {
            loopCount = count;
        }

        /** The loop count last set (-1 loops for ever). */
        public int getLoopCount() {
            return loopCount;
        }

        public Control getControl(String name) {
            return "VolumeControl".equals(name) && !"audio/x-wav".equals(type) ? this : null;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public int setLevel(int newLevel) {
            level = Math.max(0, Math.min(100, newLevel));
            return level;
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
            muted = mute;
        }

        public boolean isMuted() {
            return muted;
        }

        public void deallocate() {
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return TIME_UNKNOWN;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }
    }
}
