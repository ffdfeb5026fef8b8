package unnamed;

/**
 * One message of a language's audio data: the key screen interactions name it by, how it is played
 * ("REMOTE" a file of the language's audio zip, "LOCAL" a raw resource of the app, "TTS" spoken
 * text) and its content (the file name, or the text).
 */
public final class AudioDetail {
    private final String audioKey;
    private final String type;
    private final String content;

    public AudioDetail(String audioKey, String type, String content) {
        this.audioKey = audioKey;
        this.type = type;
        this.content = content;
    }

    public String getAudioKey() {
        return audioKey;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
