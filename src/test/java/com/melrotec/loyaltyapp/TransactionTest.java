/*
 * Drives the member's transaction screens through the UI against the stub server's data: the
 * history list, one transaction's detail with its line items and invoice barcode dialog, and the
 * monthly points chart with its per-month rows. Each test starts from demoMember's home screen and
 * edits the server's member record before or between clicks. Views are filled asynchronously, so
 * the tests wait on a view state before asserting. openTransactions is the shared way in: it opens
 * the screen from the menu and returns its root view once the list is bound.
 */
package com.melrotec.loyaltyapp;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.JsonArray;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.fragments.GMyTransactionDetailFragment;
import com.melrotec.loyaltyapp.fragments.GMyTransactionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TransactionTest extends AppTestBase {

    @Test
    public void transactionDetailShowsItsLinesAndInvoiceBarcode() {
        GHomeActivity home = demoMember();
        View transactions = openTransactions(home);
        assertEquals(3, ((ListView) transactions.findViewById(R.id.transaction_list)).getCount());
        View row = row(transactions, R.id.transaction_list, 0);
        assertEquals("INV-1001", text(row, R.id.transaction_invoice_number));
        assertEquals("05 January 2024", text(row, R.id.transaction_date));
        assertEquals("24.50", text(row, R.id.transaction_points_earned));

        // The click replaces the list with that transaction's detail fragment, which screen() then
        // fetches from home.
        row.performClick();
        View detail = screen(home, GMyTransactionDetailFragment.class).getView();
        assertEquals("230.50", text(detail, R.id.transaction_total));
        // Position 2 is the third line item of the first transaction, whose detail total is
        // asserted above.
        View line = row(detail, R.id.transaction_detail_list, 2);
        assertEquals("Electric kettle", text(line, R.id.transaction_item));
        assertEquals("170.00", text(line, R.id.transaction_price));
        detail.findViewById(R.id.invoice_container).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertEquals("INV-1001", text(zoom.findViewById(R.id.user_card_number), 0));

        // with no transactions the server's status is shown instead
        home.popFragment();
        // Popping the detail returns to the list fragment, so transactions still refers to live
        // views. An empty transactions array on the server makes the next fetch return none.
        server.data().member(DEMO_CARD).add("transactions", new JsonArray());
        transactions.findViewById(R.id.my_transaction_history).performClick();
        // The wait is on the text because the response arrives after the click returns.
        waitFrames(() -> "You have no transactions yet".equals(text(transactions, R.id.no_item_found)));
        assertEquals(View.VISIBLE, transactions.findViewById(R.id.no_item_found).getVisibility());
    }

    @Test
    public void pointsPerMonthAsBarsAndRows() {
        GHomeActivity home = demoMember();
        // Dropping the third transaction leaves two, in two different months, so the chart has
        // real data for January and February only.
        server.data().member(DEMO_CARD).getAsJsonArray("transactions").remove(2);
        View transactions = openTransactions(home);
        transactions.findViewById(R.id.my_transaction_points).performClick();
        BarChart chart = (BarChart) transactions.findViewById(R.id.my_points_chart);
        // getData() stays null until the points response has been charted.
        waitFrames(() -> chart.getData() != null);
        assertEquals(View.VISIBLE, transactions.findViewById(R.id.my_points_chart_container).getVisibility());
        // two months padded to three bars, each in its own slot
        assertEquals(Arrays.asList("Jan", "Feb", ""), chart.getData().getXVals());
        List<String> bars = new ArrayList<>();
        // Each bar is flattened to "xIndex:value" so that slot and value are compared in one
        // assertion; the padding bar is index 2 with value 0.0.
        for (BarEntry bar : chart.getData().getDataSets().get(0).getYVals()) {
            bars.add(bar.getXIndex() + ":" + bar.getVal());
        }
        assertEquals(Arrays.asList("0:24.5", "1:60.0", "2:0.0"), bars);
        // Only the two real months get a row, so the container has 2 children although the chart
        // has 3 bars.
        ViewGroup months = (ViewGroup) transactions.findViewById(R.id.barchart_month_container);
        assertEquals(2, months.getChildCount());
        assertEquals("Feb", text(months.getChildAt(1), R.id.barchart_month));
        assertEquals("60.0", text(months.getChildAt(1), R.id.barchart_month_points_earned));

        // with no points earned the server's status is shown instead
        server.data().member(DEMO_CARD).add("transactions", new JsonArray());
        // Clicking the points tab again refetches, now with the emptied array.
        transactions.findViewById(R.id.my_transaction_points).performClick();
        waitFrames(() -> "You have not earned points yet".equals(text(transactions, R.id.no_item_found)));
    }

    /** Opens the transactions from the menu and waits for the list. */
    private View openTransactions(GHomeActivity home) {
        openMenuItem(home, R.id.slider_my_transaction);
        View transactions = screen(home, GMyTransactionFragment.class).getView();
        // The adapter is set only once the history response is bound, so callers can read rows as
        // soon as this returns.
        waitFrames(() -> ((ListView) transactions.findViewById(R.id.transaction_list)).getAdapter() != null);
        return transactions;
    }
}
