/*
 * Lists the user's helpdesk tickets, switching between open and closed with a radio group and
 * loading more pages as the list is scrolled to its end. fetchTickets sends a
 * LIST_HELPDESK_TICKETS request through EmitManager, and the Handler registered in onResume passes
 * a 2745 reply to showTickets, which shows either an empty state or the list. Paging state is
 * shared across these steps: ticketsResponse holds the latest reply's token and limit, tickets
 * gathers rows across pages, openOnly mirrors the filter, and isLoadingMore keeps the scroll
 * listener from stacking requests. Both create buttons open NewTicketActivity.
 */
package in.ludo.supreme.helpdesk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.newrelic.agent.android.instrumentation.Instrumented;

import in.ludo.supreme.BaseActivityCompat;
import in.ludo.supreme.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EmitManager;
import unnamed.TicketsResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.HelpdeskTicket;
import unnamed.LoaderDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import unnamed.AppConfig;
import unnamed.TicketsAdapter;
import unnamed.SocketConnectionManager;
import unnamed.ClickTracker;
import unnamed.ErrorReporter;

@Instrumented
public class TicketsListActivity extends BaseActivityCompat implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public RecyclerView ticketsList;
    public LinearLayout contentLayout;
    public RelativeLayout newTicketLayout;
    public TextView titleView, emptyTitleView, emptyMessageView;
    public LinearLayout emptyLayout;
    public RadioGroup statusFilter;

    public Button newTicketButton, emptyNewTicketButton;
    public TicketsAdapter ticketsAdapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Latest parsed list reply; fetchTickets reads its nextToken and limit for the next page, and
     * the scroll listener stops requesting once its nextToken is -1.
     */
    public TicketsResponse ticketsResponse;
    /**
     * Rows shown so far across pages; a non-paged fetch replaces it with an empty list before the
     * request goes out.
     */
    public ArrayList<HelpdeskTicket> tickets = new ArrayList<>();
    public ImageView backButton;

    public LoaderDialog loadingDialog;
    /**
     * True while the open filter is selected; it picks the status for page requests and the
     * empty-state text.
     */
    public boolean openOnly = true;
    public Handler handler;
    /**
     * Blocks a second page request while one is pending. It is cleared when a result is added to
     * the list.
     */
    public boolean isLoadingMore = false;

    public final void initViews() {
        try {
            ticketsList = findViewById(R.id.rvTicketList);
            newTicketButton = findViewById(R.id.btnCreateTicket);
            emptyLayout = findViewById(R.id.layoutEmpty);
            contentLayout = findViewById(R.id.layoutContent);
            newTicketLayout = findViewById(R.id.layoutNoTicket);
            backButton = findViewById(R.id.ivBack);
            titleView = findViewById(R.id.tvTitle);
            statusFilter = findViewById(R.id.rgStatus);
            emptyNewTicketButton = findViewById(R.id.btnEmptyCreateTicket);
            emptyTitleView = findViewById(R.id.tvNoHistory);
            emptyMessageView = findViewById(R.id.tvTicketMsg);
            backButton.setOnClickListener(this);
            newTicketButton.setOnClickListener(this);
            emptyNewTicketButton.setOnClickListener(this);
            newTicketButton.setOnClickListener(this);
            statusFilter.setOnCheckedChangeListener(this);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_activity_ticket_list;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ClickTracker.track();
        // Any selection other than rbOpen counts as closed, and changing the filter starts again
        // from the first page, dropping the earlier rows.
        if (group.getId() == R.id.rgStatus) {
            if (checkedId == R.id.rbOpen) {
                openOnly = true;
                fetchTickets("open", false);
            } else {
                openOnly = false;
                fetchTickets("closed", false);
            }
        }
    }
    @Override
    public void onClick(View v) {
        ClickTracker.track();
        switch (v.getId()) {
            case R.id.btnCreateTicket:
            case R.id.btnEmptyCreateTicket:
                Intent intent = new Intent(this, NewTicketActivity.class);
                launchActivity(intent, false);
                break;
            case R.id.ivBack:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoaderDialog(this);
        initViews();
        createHandler();
        fetchTickets("open", false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Child 0 is treated as the open button. Checking an already checked button does not fire
        // onCheckedChanged, so the fetch is made here only in that case; otherwise the listener
        // makes it.
        RadioButton radioButton = (RadioButton) statusFilter.getChildAt(0);
        boolean wasChecked = radioButton.isChecked();
        radioButton.setChecked(true);
        if (wasChecked) {
            fetchTickets("open", false);
        }
    }

    public void fetchTickets(String status, boolean paginate) {
        // The loader stays up until the handler hides it on a 71 message or on the list reply.
        showMessage(getString(R.string.loading));
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("status", status);
            // Paging needs an earlier reply. Example: page one resets tickets; page two sends the
            // nextToken and limit taken from the page-one reply.
            if (paginate && ticketsResponse != null) {
                requestData.put("nextToken",  ticketsResponse.getNextToken());
                requestData.put("limit", ticketsResponse.getLimit());
            } else {
                // Clearing before the reply arrives makes showTickets see no earlier rows and
                // build a fresh adapter instead of appending.
                tickets = new ArrayList<>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EmitManager.emit(requestData, "LIST_HELPDESK_TICKETS");
    }

    public final void createHandler() {
        // Created from onCreate on the main thread, so branches may update views directly.
        // Returning false lets handleMessage run as well, and other what codes are ignored.
        handler = new Handler(message -> {
            if (message.what == 70) {
                // message sent by the server
                try {
                    JSONObject response = new JSONObject(message.obj.toString());

                    String uiMsg = response.optString("message");
                    showMessage(uiMsg);
                } catch (JSONException e) {
                    ErrorReporter.logException(e);
                }
            } else if (message.what == 71) {
                hideLoading();
            } else if (message.what == 2745) {
                // list of tickets
                hideLoading();
                try {
                    JsonObject returnedData = JsonParser.parseString(message.obj.toString()).getAsJsonObject();
                    // Stored at once, so the next page request and the scroll listener use this
                    // reply's token.
                    ticketsResponse = AppConfig.gson.fromJson(returnedData, TicketsResponse.class);
                    if ((ticketsResponse != null) && (ticketsResponse.isSuccess())) {
                        showTickets(ticketsResponse.getHelpdeskTickets());
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
            return false;
        });
    }

    public final void hideLoading() {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoaderDialog(this);
            }
            loadingDialog.hide(0);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    public final void showMessage(String message) {
        try {
            if (loadingDialog == null) {
                loadingDialog = loadingDialog = new LoaderDialog(this);
            }
            // The "%s" format passes the text through unchanged, except that null becomes "null".
            loadingDialog.show(String.format("%s", message));
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void showTickets(ArrayList<HelpdeskTicket> sites) {
        try {

            titleView.setText(getString(R.string.tickets));
            // The empty state needs both an empty page and no earlier rows; an empty later page
            // takes the list branch and appends nothing.
            if (sites.isEmpty() && (tickets == null || tickets.isEmpty())) {
                // The open filter's empty state shows the title and the create button; the closed
                // one hides both and shows the closed description.
                if (openOnly) {
                    newTicketButton.setVisibility(View.VISIBLE);
                    emptyTitleView.setVisibility(View.VISIBLE);
                    emptyMessageView.setText(getString(R.string.open_tkt_description));
                } else {
                    emptyTitleView.setVisibility(View.GONE);
                    newTicketButton.setVisibility(View.GONE);
                    emptyMessageView.setText(getString(R.string.closed_tkt_description));
                }
                emptyLayout.setVisibility(View.VISIBLE);
                ticketsList.setVisibility(View.GONE);
                 } else {
                emptyLayout.setVisibility(View.GONE);
                ticketsList.setVisibility(View.VISIBLE);
                layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                ticketsList.setLayoutManager(layoutManager);
                ticketsList.setItemAnimator(new DefaultItemAnimator());
                // Example: a first page of 10 rows finds tickets empty and gets a new adapter; a
                // second page of 10 finds 10 rows, is appended, and the list scrolls to position
                // 9, the last row of the previous page.
                if (ticketsAdapter == null || tickets == null || tickets.size() == 0) {
                    ticketsAdapter = new TicketsAdapter(this, sites);
                    ticketsList.setAdapter(ticketsAdapter);
                } else {
                    ticketsAdapter.addItems(sites);
                    ticketsList.scrollToPosition(tickets.size() - 1);
                }
                tickets.addAll(ticketsResponse.getHelpdeskTickets());
                isLoadingMore = false;
            }

            // loads the next page when the end of the list is reached
            ticketsList.clearOnScrollListeners();
            // Earlier scroll listeners are cleared on each call, so only this one requests pages.
            ticketsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                    int totalItemCount = layoutManager.getItemCount();
                    // With 10 items and the last visible position 9, 9 + 1 >= 10 marks the end. A
                    // nextToken of -1 stops paging, and the flag blocks further requests until the
                    // reply has been added.
                    boolean lastItem = layoutManager.findLastVisibleItemPosition() + 1 >= totalItemCount;
                    if (totalItemCount > 0 && lastItem && ticketsResponse.getNextToken()!= -1 && isLoadingMore == false) {
                        isLoadingMore = true;
                        fetchTickets(openOnly ? "open" : "closed", true);

                    }
                }
            });
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume so this list's handler takes over from the one the ticket
        // details screen registers in its own onResume.
        SocketConnectionManager.setHandler(handler);
    }
}
