package in.ludo.supreme;

import static in.ludo.supreme.SocialFlows.awaitStarted;
import static in.ludo.supreme.SocialFlows.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.ludo.supreme.helpdesk.NewTicketActivity;
import in.ludo.supreme.helpdesk.TicketDetailsActivity;
import in.ludo.supreme.helpdesk.TicketsListActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiUtils;

/** Job 20, the helpdesk: tickets listed, opened, replied to and raised; the help topics. */
@RunWith(RobolectricTestRunner.class)
public class HelpdeskTest {
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        AppDriver.bindServices();
        ApiUtils.reset();
        data = SocialFlows.quiet(TestData.read());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JsonArray serverTickets() {
        return SocialFlows.serverCall("/v1.0/user/listHelpdeskTickets", "{}").getAsJsonArray("helpdeskTickets");
    }

    /**
     * The helpdesk (as its CTA opens it) lists the user's ticket; the ticket shows the support's
     * comment and takes a reply; a new ticket is raised on one of the server's topics.
     */
    @Test
    public void ticketsAreListedOpenedRepliedAndRaised() throws Exception {
        JsonObject ticket = data.getAsJsonObject("helpdesk").getAsJsonArray("tickets").get(0).getAsJsonObject();
        JsonArray tickets = data.getAsJsonObject("helpdesk").getAsJsonArray("tickets");
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Activity list = AppDriver.launch(new Intent(dashboard, TicketsListActivity.class));
            List<View> shown = rows(list.findViewById(R.id.rvTicketList), tickets.size());
            AppDriver.run(1000);
            assertEquals("each ticket once", tickets.size(), ((RecyclerView) list.findViewById(R.id.rvTicketList)).getAdapter().getItemCount());
            assertEquals(ticket.get("subject").getAsString(), text(shown.get(0), R.id.tvTicketSubject));

            shown.get(0).performClick();
            Intent opened = awaitStarted(5000);
            assertEquals(ticket.get("ticketId").getAsString(), opened.getStringExtra("ticketId"));
            Activity details = AppDriver.launch(opened);
            RecyclerView comments = details.findViewById(R.id.rvQues);
            JsonArray said = ticket.getAsJsonArray("comments");
            List<View> bubbles = rows(comments, said.size());
            assertEquals(ticket.get("subject").getAsString(), text(details.getWindow().getDecorView(), R.id.tvTicketSubject));
            assertEquals(said.get(0).getAsJsonObject().get("description").getAsString(), text(bubbles.get(0), R.id.tvCommentText));

            ((EditText) details.findViewById(R.id.etTicketDescription)).setText("Still waiting");
            details.findViewById(R.id.btnTicketSubmit).performClick();
            bubbles = rows(comments, said.size() + 1);
            assertEquals("Still waiting", text(bubbles.get(said.size()), R.id.tvCommentText));
            assertEquals("", text(details.getWindow().getDecorView(), R.id.etTicketDescription));

            // A new ticket: the server's topics to choose from, then the list again with it.
            list.findViewById(R.id.btnCreateTicket).performClick();
            Intent raise = awaitStarted(5000);
            assertEquals(NewTicketActivity.class.getName(), raise.getComponent().getClassName());
            Activity form = AppDriver.launch(raise);
            RadioGroup topics = form.findViewById(R.id.rgTopics);
            JsonArray offered = data.getAsJsonObject("helpdesk").getAsJsonArray("topics");
            assertTrue(AppDriver.waitFor(() -> topics.getChildCount() == offered.size(), 5000));
            String topic = offered.get(1).getAsJsonObject().get("title").getAsString();
            assertEquals(topic, ((RadioButton) topics.getChildAt(1)).getText().toString());
            ((RadioButton) topics.getChildAt(1)).setChecked(true);
            ((EditText) form.findViewById(R.id.etTicketDescription)).setText("Withdrawal failed");
            form.findViewById(R.id.btnTicketSubmit).performClick();
            Intent back = awaitStarted(5000);
            assertEquals(TicketsListActivity.class.getName(), back.getComponent().getClassName());
            assertEquals(tickets.size() + 1, serverTickets().size());
            assertEquals(topic, serverTickets().get(0).getAsJsonObject().get("subject").getAsString());
        }
    }

    /** The help topics screen shows the server's topics with their answers. */
    @Test
    public void helpTopicsAreShown() throws Exception {
        JsonArray topics = data.getAsJsonArray("helpTopics");
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Activity help = AppDriver.launch(new Intent(dashboard, HelpDeskActivity.class));
            List<View> shown = rows(help.findViewById(R.id.topicsList), topics.size());
            for (int i = 0; i < topics.size(); i++) {
                assertEquals(topics.get(i).getAsJsonObject().get("title").getAsString(), text(shown.get(i), R.id.tvTopicTitle));
                assertEquals(topics.get(i).getAsJsonObject().get("description").getAsString(), text(shown.get(i), R.id.tvTopicAnswer));
            }
        }
    }
}
