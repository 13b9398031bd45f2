/*
 * Stand-in for the phone's sound device: shadows MicroEmulator's Manager, whose players need a
 * sound card and give no VolumeControl. Its players are silent; each start prints one line with
 * the sound's size and volume level.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // A null stream gives IOException in this stub, unlike JSR-135, which throws
        // IllegalArgumentException.
        if (stream == null) {
            throw new IOException("no stream");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return new SilentPlayer(bytes.size(), type);
    }

    private static class SilentPlayer implements Player, VolumeControl {
        private final int size;
        private final String type;
        private int state = UNREALIZED;
        private int level = 100;
        private boolean muted;
        private long time;

        SilentPlayer(int size, String type) {
            this.size = size;
            this.type = type;
        }

        public void realize() {
            if (state == UNREALIZED) state = REALIZED;
        }

        public void prefetch() {
            if (state < PREFETCHED) state = PREFETCHED;
        }

        /**
         * Here the player stays STARTED until stop, and no listener gets any event; a JSR-135
         * player goes back to PREFETCHED at END_OF_MEDIA.
         */
        public void start() {
            state = STARTED;
            System.out.println("Sound: " + size + " bytes of " + type + " at level " + (muted ? 0 : level));
        }

        public void stop() {
            if (state == STARTED) state = PREFETCHED;
        }

        public void deallocate() {
            state = REALIZED;
        }

        public void close() {
            state = CLOSED;
        }

        public long setMediaTime(long now) {
            return time = now;
        }

        public long getMediaTime() {
            return time;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return type;
        }

        public void setLoopCount(int count) {
        }

        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        /**
         * The full name javax.microedition.media.control.VolumeControl gives null here, unlike
         * JSR-135, which takes both forms.
         */
        public Control getControl(String name) {
            return "VolumeControl".equals(name) ? this : null;
        }

        public void setMute(boolean mute) {
            muted = mute;
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int newLevel) {
            return level = Math.max(0, Math.min(100, newLevel));
        }

        public int getLevel() {
            return level;
        }
    }
}
