package unnamed;

/**
 * Reply to GET_HELPDESK_TICKET (what 2748) and CREATE_NEW_HELPDESK_TICKET (what 2747): one ticket
 * with its comments.
 */
public class TicketResponse {
    private boolean success;
    private String error;
    private HelpdeskTicket helpdeskTicket;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public HelpdeskTicket getHelpdeskTicket() {
        return helpdeskTicket;
    }
}
