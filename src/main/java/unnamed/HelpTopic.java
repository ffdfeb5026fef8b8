package unnamed;

/**
 * A help topic: its id, title and, for the how-to-play answers, the answer text (HTML).
 */
public class HelpTopic {
    private String id;
    private String title;
    private String description;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }
}
