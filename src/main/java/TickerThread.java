import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound player. Requests are queued and carried out in order on a thread of its own, so the
 * game loop never waits for audio. A sound that cannot be played, as on a machine with no sound
 * device, is skipped.
 */
public final class TickerThread implements Runnable {
    private static final Object STOP = new Object();
    private static final Object END = new Object();

    private final Vector requests = new Vector();
    private Player[] players = new Player[0];

    public void start() {
        new Thread(this).start();
    }

    /**
     * Loads the entries ids[i] of the bundle as sounds 0 to n-1, in place of those loaded before.
     */
    public void init(ImageBundle bundle, int[] ids) {
        byte[][] sounds = new byte[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            sounds[i] = bundle.getBytes(ids[i]);
        }
        post(sounds);
    }

    public void prepare(ImageBundle bundle, int id) {
        init(bundle, new int[] {id});
    }

    /**
     * Plays sound index, loops times (-1 for ever), unless enabled is 0.
     */
    public void playSound(int index, int loops, int enabled) {
        if (enabled != 0) {
            post(new int[] {index, loops});
        }
    }

    // Stops playback and drops the loaded sounds.
    public void stop() {
        post(STOP);
    }

    public void release() {
        post(END);
    }

    private void post(Object request) {
        synchronized (requests) {
            requests.addElement(request);
            requests.notify();
        }
    }

    public void run() {
        while (true) {
            Object request;
            synchronized (requests) {
                while (requests.isEmpty()) {
                    try {
                        requests.wait();
                    } catch (InterruptedException e) {
                    }
                }
                request = requests.elementAt(0);
                requests.removeElementAt(0);
            }
            if (request instanceof int[]) {
                play((int[]) request);
                continue;
            }
            for (int i = 0; i < players.length; i++) {
                try {
                    players[i].close();
                } catch (Throwable e) {
                }
            }
            players = new Player[0];
            if (request == END) {
                return;
            }
            if (request instanceof byte[][]) {
                byte[][] sounds = (byte[][]) request;
                players = new Player[sounds.length];
                for (int i = 0; i < sounds.length; i++) {
                    String type = sounds[i].length > 3 && sounds[i][0] == 'M' && sounds[i][1] == 'T' ? "audio/midi" : "audio/x-wav";
                    try {
                        players[i] = Manager.createPlayer(new ByteArrayInputStream(sounds[i]), type);
                        players[i].realize();
                        players[i].prefetch();
                    } catch (Throwable e) {
                        players[i] = null;
                    }
                }
            }
        }
    }

    private void play(int[] request) {
        if (request[0] >= players.length || players[request[0]] == null) {
            return;
        }
        Player player = players[request[0]];
        try {
            player.stop();
            player.setMediaTime(0);
            if (request[1] != 1) {
                player.setLoopCount(request[1]);
            }
            player.start();
        } catch (Throwable e) {
        }
    }
}
