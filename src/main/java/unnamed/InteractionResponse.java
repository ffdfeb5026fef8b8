package unnamed;

/**
 * What the voice assistant finds for a screen and state: InteractionItem is one step to play, in
 * the screen's order.
 */
public final class InteractionResponse {
    private InteractionResponse() {
    }

    /**
     * A step: the view it points at (see ScreenInteraction.getViewId), how its message is played
     * (see AudioDetail.getType) and the message's content.
     */
    public static final class InteractionItem {
        private final String viewId;
        private final String type;
        private final String content;

        public InteractionItem(String viewId, String type, String content) {
            this.viewId = viewId;
            this.type = type;
            this.content = content;
        }

        public String getViewId() {
            return viewId;
        }

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }
    }
}
