package unnamed;

import java.util.ArrayList;

/**
 * Reply to GET_HELP_TOPICS (what 2735) and GET_HELPDESK_TOPICS (what 2746): the list of topics.
 */
public class HelpTopicsResponse {
    private boolean success;
    private String error;
    private ArrayList<HelpTopic> topics;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public ArrayList<HelpTopic> getTopics() {
        if (topics == null) {
            topics = new ArrayList<>();
        }
        return topics;
    }
}
