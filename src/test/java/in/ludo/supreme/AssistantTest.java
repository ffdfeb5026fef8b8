package in.ludo.supreme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misaria.sdk.MisariaAssistant;
import com.misaria.sdk.NetworkSchedulerService;
import com.misaria.sdk.internal.player.AudioFilePlayer;
import com.misaria.sdk.internal.player.AudioPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import unnamed.SpeechCallback;

/**
 * Job 24, the voice assistant on the dashboard against the stand-in's assistant server
 * (stubs/server/misaria): its config, language data and audio.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    private Application app;
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = SocialFlows.quiet(TestData.read());
        // The assistant is on in the server's config.
        data.getAsJsonObject("config").getAsJsonObject("remoteConfig").addProperty("isMisariaEnabled", true);
        // The SDK's state lives as long as the process: start it as a new process would.
        MisariaAssistant.instance = null;
        MisariaAssistant.dataManager = null;
        MisariaAssistant.assistantReady = false;
        MisariaAssistant.configDownloading = false;
        MisariaAssistant.downloading = false;
        MisariaAssistant.languageSet = false;
        MisariaAssistant.selectedLanguage = "";
        MisariaAssistant.ttsManager = null;
        MisariaAssistant.audioPlayer = null;
        MisariaAssistant.audioReady = false;
        MisariaAssistant.languageDialog = null;
        AudioFilePlayer.mediaPlayer = null;
        BaseActivityCompat.assistantReady = false;
    }

    /** The assistant's speech engine comes up, as the device's TTS service would report it. */
    private static void ttsReady() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** The system runs the network job that the SDK scheduled, and the connectivity broadcast reaches it. */
    private void runNetworkJob() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(NetworkSchedulerService.class.getName(), job.getService().getClassName());
        Robolectric.setupService(NetworkSchedulerService.class).onStartJob(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static byte[] zipEntry(File zip, String name) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().equals(name)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    return out.toByteArray();
                }
            }
        }
        throw new AssertionError(name + " not in " + zip);
    }

    /**
     * With the assistant on, the dashboard gets its config, languages and screen interactions, shows
     * it, downloads the audio of the user's language, and a tap on it plays the dashboard's message.
     */
    @Test
    public void dashboardAssistantDownloadsItsDataAndSpeaks() throws Exception {
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            ttsReady();
            AppDriver.run(500);
            runNetworkJob();
            assertTrue(AppDriver.waitFor(() -> BaseActivityCompat.assistantReady, 10000));
            assertNotNull(dashboard.findViewById(R.id.img_assitant));

            // The audio of the user's language is unpacked from the server's zip.
            JsonObject audio = read("audio-data-en.json");
            String clip = audio.getAsJsonArray("data").get(0).getAsJsonObject().get("content").getAsString();
            File played = new File(app.getFilesDir(), "misaria/en/" + clip);
            assertArrayEquals(zipEntry(new File("stubs/server/misaria/clips.zip"), clip), Files.readAllBytes(played.toPath()));

            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
            AppDriver.run(1000);
            assertTrue(dashboard.findViewById(R.id.img_assitant).performClick());
            // The player is handed the clip and plays it to its end (the dashboard hears the end).
            assertTrue(AppDriver.waitFor(() -> AudioFilePlayer.mediaPlayer != null, 5000));
            AppDriver.run(3000);
            assertEquals(DataSource.toDataSource(played.getAbsolutePath()), shadowOf(AudioFilePlayer.mediaPlayer).getDataSource());
            assertFalse(AudioPlayer.isPlaying());
            // A failed speech would have turned the dashboard's assistant off.
            assertTrue(BaseActivityCompat.assistantReady);
        }
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Without a network the assistant waits, and syncs when the network comes back; its language
     * picker offers the server's languages, and the one picked is downloaded and spoken.
     */
    @Test
    public void assistantWaitsForTheNetworkAndSwitchesLanguage() throws Exception {
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            setNetwork(false);
            ttsReady();
            runNetworkJob();
            AppDriver.run(2000);
            assertFalse(MisariaAssistant.assistantReady);
            assertNull(dashboard.findViewById(R.id.img_assitant));

            setNetwork(true);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(AppDriver.waitFor(() -> BaseActivityCompat.assistantReady, 10000));

            // A long press opens the picker with the server's languages; the person picks the second one.
            JsonObject second = read("languages.json").getAsJsonArray("data").get(1).getAsJsonObject();
            String code = second.get("languageCode").getAsString();
            assertTrue(dashboard.findViewById(R.id.img_assitant).performLongClick());
            assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() != null
                    && AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), second.get("nativeName").getAsString()) != null, 5000));
            View item = AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), second.get("nativeName").getAsString());
            while (!item.isClickable()) {
                item = (View) item.getParent();
            }
            String clip = read("audio-data-" + code + ".json").getAsJsonArray("data").get(0).getAsJsonObject().get("content").getAsString();
            File downloaded = new File(app.getFilesDir(), "misaria/" + code + "/" + clip);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
            item.performClick();
            assertTrue(AppDriver.waitFor(downloaded::exists, 10000));
            assertEquals(code, MisariaAssistant.getCurrentLanguage());
            // The new language speaks at once.
            assertTrue(AppDriver.waitFor(() -> DataSource.toDataSource(downloaded.getAbsolutePath()).equals(shadowOf(AudioFilePlayer.mediaPlayer).getDataSource()), 5000));
        }
    }

    /** A clip started while another still plays replaces it, and a clip stopped while it loads stays silent. */
    @Test
    public void clipsReplaceAndStopEachOther() {
        List<String> heard = new ArrayList<>();
        SpeechCallback callback = new SpeechCallback() {
            public void onSpeechStart(String id) { heard.add("start " + id); }
            public void onSpeechDone(String id) { heard.add("done " + id); }
            public void onSpeechError(String id, Exception e) { heard.add("error " + id); }
        };
        String folder = new File(app.getFilesDir(), "misaria/en").getAbsolutePath();
        for (String clip : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder + "/" + clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        // As on a device, a call the player's state does not allow throws.
        AudioFilePlayer.mediaPlayer = new MediaPlayer();
        shadowOf(AudioFilePlayer.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        new AudioPlayer(AudioPlayer.AudioType.REMOTE, "a.mp3", "1", "en", callback, app).play();
        AppDriver.run(500);
        new AudioPlayer(AudioPlayer.AudioType.REMOTE, "b.mp3", "2", "en", callback, app).play();
        AppDriver.run(500);
        assertEquals(DataSource.toDataSource(folder + "/b.mp3"), shadowOf(AudioFilePlayer.mediaPlayer).getDataSource());
        assertEquals(List.of("start 1", "start 2"), heard);

        AudioPlayer loading = new AudioPlayer(AudioPlayer.AudioType.REMOTE, "c.mp3", "3", "en", callback, app);
        loading.play();
        loading.stop();
        AppDriver.run(3000);
        assertFalse(heard.contains("start 3"));
        assertFalse(AudioFilePlayer.mediaPlayer.isPlaying());
    }

    /** A config fetch that fails is tried again when the network comes back, and the assistant then shows. */
    @Test
    public void failedConfigFetchIsTriedAgain() throws Exception {
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            String url = System.getProperty("ludo.server.url");
            System.setProperty("ludo.server.url", "http://127.0.0.1:9");
            ttsReady();
            runNetworkJob();
            AppDriver.run(2000);
            assertFalse(MisariaAssistant.assistantReady);

            System.setProperty("ludo.server.url", url);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(AppDriver.waitFor(() -> BaseActivityCompat.assistantReady, 10000));
            assertNotNull(dashboard.findViewById(R.id.img_assitant));
        }
    }

    private static JsonObject read(String misariaFile) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/misaria", misariaFile)))).getAsJsonObject();
    }
}
