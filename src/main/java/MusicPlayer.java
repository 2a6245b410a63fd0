/*
 * Wraps a single MIDP Player for a MIDI resource. load creates it, play starts it looping only
 * when GameCanvas.musicOn is set, stop halts it, and release closes both the player and its
 * stream. The playing flag gates stop and prefetch, so it has to follow every start and stop.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MusicPlayer {
    public Player player = null;

    private InputStream midiStream = null;
    public boolean playing;

    public MusicPlayer() {
    }

    public void load(String path) {
        midiStream = getClass().getResourceAsStream(path);

        try {
            // On failure the exception is printed and player keeps its previous value, which is
            // null on the first load, so play, stop and prefetch then return at once.
            player = Manager.createPlayer(midiStream, "audio/midi");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    public void play() {
        if (!GameCanvas.musicOn || player == null) {
            return;
        }

        // A loop count of -1 repeats the music until it is stopped.
        player.setLoopCount(-1);

        try {
            player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }

        playing = true;
    }

    public void stop() {
        if (player == null || !playing) {
            return;
        }

        try {
            player.stop();
            playing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void prefetch() {
        if (player == null || playing) {
            return;
        }

        try {
            playing = true;
            player.realize();
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    public void release() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }

            player.close();
            player = null;
        }

        if (midiStream != null) {
            try {
                midiStream.close();
                midiStream = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.gc();
    }
}
