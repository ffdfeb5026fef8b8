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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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

    /**
     * With the closed filter on, the list brought back to the front (as NewTicketActivity does,
     * CLEAR_TOP|SINGLE_TOP) shows the open tickets again, each once.
     */
    @Test
    public void listBroughtBackFromClosedFilterShowsEachOpenTicketOnce() throws Exception {
        // The data file's tickets are all open.
        JsonArray tickets = data.getAsJsonObject("helpdesk").getAsJsonArray("tickets");
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            ActivityController<TicketsListActivity> controller = Robolectric.buildActivity(TicketsListActivity.class,
                    new Intent(dashboard, TicketsListActivity.class)).setup();
            TicketsListActivity list = controller.get();
            RecyclerView shown = list.findViewById(R.id.rvTicketList);
            rows(shown, tickets.size());
            ((RadioButton) list.findViewById(R.id.rbClosed)).setChecked(true);
            assertTrue(AppDriver.waitFor(() -> list.findViewById(R.id.layoutEmpty).isShown(), 5000));

            controller.newIntent(new Intent(dashboard, TicketsListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            assertTrue(AppDriver.waitFor(shown::isShown, 5000));
            AppDriver.run(2000);
            assertTrue(((RadioButton) list.findViewById(R.id.rbOpen)).isChecked());
            assertEquals("each ticket once", tickets.size(), shown.getAdapter().getItemCount());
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

    /**
     * A reply and a new ticket need their text (and a topic); a photo attached goes with the reply;
     * a solved ticket takes no reply until reopened; the closed filter with none says so.
     */
    @Test
    public void ticketRulesAndAttachments() throws Exception {
        JsonObject solved = data.getAsJsonObject("helpdesk").getAsJsonArray("tickets").get(0).getAsJsonObject().deepCopy();
        solved.addProperty("ticketId", "T-solved");
        solved.addProperty("status", "solved");
        data.getAsJsonObject("helpdesk").getAsJsonArray("tickets").add(solved);
        JsonObject ticket = data.getAsJsonObject("helpdesk").getAsJsonArray("tickets").get(0).getAsJsonObject();
        int said = ticket.getAsJsonArray("comments").size();
        try (TestData server = TestData.start(data)) {
            Activity dashboard = AppDriver.loginToDashboard();
            Activity details = AppDriver.launch(new Intent(dashboard, TicketDetailsActivity.class).putExtra("ticketId", ticket.get("ticketId").getAsString()));
            RecyclerView comments = details.findViewById(R.id.rvQues);
            rows(comments, said);
            details.findViewById(R.id.btnTicketSubmit).performClick();
            assertEquals(details.getString(R.string.invalid_comment), ShadowToast.getTextOfLatestToast());

            SocialFlows.pickPhoto(details, details.findViewById(R.id.attachment));
            TextView attached = details.findViewById(R.id.attach_indi);
            assertTrue(AppDriver.waitFor(attached::isShown, 5000));
            assertEquals(details.getString(R.string.attach, "attachment_photo.jpg"), attached.getText().toString());
            ((EditText) details.findViewById(R.id.etTicketDescription)).setText("Here is the screenshot");
            details.findViewById(R.id.btnTicketSubmit).performClick();
            rows(comments, said + 1);
            JsonObject reply = SocialFlows.serverCall("/v1.0/user/getHelpdeskTicket", "{\"ticketId\":\"" + ticket.get("ticketId").getAsString() + "\"}")
                    .getAsJsonObject("helpdeskTicket").getAsJsonArray("comments").get(said).getAsJsonObject();
            assertEquals(1, reply.getAsJsonArray("attachmentIds").size());
            assertEquals(View.GONE, attached.getVisibility());

            Activity closed = AppDriver.launch(new Intent(dashboard, TicketDetailsActivity.class).putExtra("ticketId", "T-solved"));
            assertTrue(AppDriver.waitFor(() -> closed.findViewById(R.id.layoutClosed).isShown(), 5000));
            assertEquals(View.GONE, closed.findViewById(R.id.layoutComment).getVisibility());
            closed.findViewById(R.id.btnReOpen).performClick();
            assertEquals(View.VISIBLE, closed.findViewById(R.id.layoutComment).getVisibility());

            Activity form = AppDriver.launch(new Intent(dashboard, NewTicketActivity.class));
            RadioGroup topics = form.findViewById(R.id.rgTopics);
            assertTrue(AppDriver.waitFor(() -> topics.getChildCount() > 0, 5000));
            ((EditText) form.findViewById(R.id.etTicketDescription)).setText("No topic");
            form.findViewById(R.id.btnTicketSubmit).performClick();
            assertEquals(form.getString(R.string.choose_topic), ShadowToast.getTextOfLatestToast());
            ((RadioButton) topics.getChildAt(0)).setChecked(true);
            ((EditText) form.findViewById(R.id.etTicketDescription)).setText("  ");
            form.findViewById(R.id.btnTicketSubmit).performClick();
            assertEquals(form.getString(R.string.invalid_comment), ShadowToast.getTextOfLatestToast());
            AppDriver.run(500);
            assertEquals(2, serverTickets().size());

            Activity list = AppDriver.launch(new Intent(dashboard, TicketsListActivity.class));
            rows(list.findViewById(R.id.rvTicketList), 1);
            ((RadioButton) list.findViewById(R.id.rbClosed)).setChecked(true);
            assertTrue(AppDriver.waitFor(() -> list.findViewById(R.id.layoutEmpty).isShown(), 5000));
            assertEquals(list.getString(R.string.closed_tkt_description), text(list.getWindow().getDecorView(), R.id.tvTicketMsg));
        }
    }
}
