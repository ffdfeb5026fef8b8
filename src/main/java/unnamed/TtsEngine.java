package unnamed;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * The voice assistant's text-to-speech: one Android TextToSpeech for the process, set up by init,
 * that speaks one utterance at a time and reports its progress to an UtteranceListener.
 */
public final class TtsEngine {

    private static TextToSpeech textToSpeech;
    private static boolean ready;
    private static TtsEngine engine;

    private TtsEngine() {
    }

    public interface InitListener {
        /** status is TextToSpeech.SUCCESS or TextToSpeech.ERROR. */
        void onInit(int status);
    }

    public interface UtteranceListener {
        void onStart(String utteranceId);

        void onCompletion(String utteranceId);

        void onStopped(String utteranceId);

        /** For speech that resumes after an interruption; Android's engine has no such event. */
        void onRestart(String utteranceId);

        void onSynthesisError(String utteranceId);
    }

    public static void init(Context context, final InitListener listener) {
        textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                listener.onInit(status);
            }
        });
    }

    /** The engine's handle; the assistant keeps it once init has succeeded. */
    public static TtsEngine create() {
        if (engine == null) {
            engine = new TtsEngine();
        }
        return engine;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isLocaleSupported(Locale locale) {
        return ready && textToSpeech.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE;
    }

    /** Speaks in the given language, e.g. "hi". */
    public static void setVoice(String language) {
        if (ready) {
            textToSpeech.setLanguage(new Locale(language));
        }
    }

    /**
     * Speaks in language and country, e.g. "hi", "IN". Android's engine does not say which voices
     * are male or female, so gender ("m" or "f") does not change the voice.
     */
    public static void configure(String language, String country, String gender) {
        if (ready) {
            textToSpeech.setLanguage(new Locale(language, country));
        }
    }

    /** Replaces whatever is being spoken. Without a ready engine it reports a synthesis error. */
    public static void speak(String text, String utteranceId, final UtteranceListener listener) {
        if (!ready) {
            listener.onSynthesisError(utteranceId);
            return;
        }
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                listener.onStart(id);
            }

            @Override
            public void onDone(String id) {
                listener.onCompletion(id);
            }

            @Override
            public void onError(String id) {
                listener.onSynthesisError(id);
            }

            @Override
            public void onStop(String id, boolean interrupted) {
                listener.onStopped(id);
            }
        });
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    public static boolean isSpeaking() {
        return ready && textToSpeech.isSpeaking();
    }

    public static void stop() {
        if (ready) {
            textToSpeech.stop();
        }
    }
}
