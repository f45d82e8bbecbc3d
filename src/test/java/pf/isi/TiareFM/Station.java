package pf.isi.TiareFM;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import pf.isi.TiareFM.AccueilFragment.AccueilFragment;
import pf.isi.TiareFM.utils.MediaPlayerService;

/**
 * What the tests share: the station stand-in (started by the build, serving target/station), waits on
 * the app's background work, and the system's part in running MediaPlayerService.
 */
final class Station {

    static final String STREAM = "https://www.radio-station.example/live.mp3";
    static final Path ROOT = Paths.get("target", "station");

    static {
        await(() -> {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /**
     * Runs the main looper, its clock 50 ms on each turn, until the condition holds: the app's
     * tasks and timers run on threads of their own.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Serves text at path (null: nothing) while body runs, then puts the served file back. */
    static void serving(String path, String text, Runnable body) throws IOException {
        Path file = ROOT.resolve(path);
        byte[] served = Files.readAllBytes(file);
        try {
            if (text == null) {
                Files.delete(file);
            } else {
                Files.write(file, text.getBytes(UTF_8));
            }
            body.run();
        } finally {
            Files.write(file, served);
        }
    }

    static ActivityController<Accueil> accueil() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Accueil.class).putExtra("streamUrl", STREAM);
        return Robolectric.buildActivity(Accueil.class, intent).setup();
    }

    static View page(Accueil accueil, String title) {
        for (Fragment fragment : accueil.getSupportFragmentManager().getFragments()) {
            if (title.equals(((AccueilFragment) fragment).getTitle())) {
                return fragment.getView();
            }
        }
        throw new AssertionError("No page " + title);
    }

    /**
     * The system's part: hands the start the app asked for last to the running service, or to a new
     * one, with its media known to the media stack (durationMs -1 completes at once).
     */
    static ServiceController<MediaPlayerService> runStartedService(ServiceController<MediaPlayerService> running, int durationMs) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("url")),
                new ShadowMediaPlayer.MediaInfo(durationMs, 100));
        if (running == null) {
            running = Robolectric.buildService(MediaPlayerService.class, intent).create();
        }
        return running.withIntent(intent).startCommand(0, 1);
    }
}
