package unnamed;

import java.util.ArrayList;

/**
 * Reply to LIST_HELPDESK_TICKETS (what 2745): one page of the user's tickets, the token of the
 * next page (-1 when there is none) and the page size.
 */
public class TicketsResponse {
    private boolean success;
    private String error;
    private ArrayList<HelpdeskTicket> helpdeskTickets;
    private long nextToken = -1;
    private int limit;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public ArrayList<HelpdeskTicket> getHelpdeskTickets() {
        if (helpdeskTickets == null) {
            helpdeskTickets = new ArrayList<>();
        }
        return helpdeskTickets;
    }

    public long getNextToken() {
        return nextToken;
    }

    public int getLimit() {
        return limit;
    }
}
