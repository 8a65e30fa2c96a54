/*
 * Shows a list of transactions with date, total, invoice number and points earned, and opens a
 * detail screen when a row is tapped. getView reformats the date, fills in the texts and wires the
 * row and three of its text views to showTransactionDetails. That method adds a detail fragment
 * over the fragment container and puts it on the back stack. It passes the fragment the tapped
 * transaction, plus the shopping list id and shopping list fragment given to this adapter. The
 * context must be a FragmentActivity, since it is cast to one to reach the fragment manager.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.fragments.GMyTransactionDetailFragment;
import com.melrotec.loyaltyapp.fragments.GShoppingLisDetailFragment;
import com.melrotec.loyaltyapp.response.GTransactionResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GMyTransactionAdapter extends BaseAdapter {
    private Context context;
    private List<GTransactionResponse.GTransactionData> gTransactionDataList;
    /**
     * Not used by the list itself; it is only passed on to each detail fragment.
     */
    private String shoppingListId;
    private GShoppingLisDetailFragment shoppingListFragment;

    public GMyTransactionAdapter(Context context, List<GTransactionResponse.GTransactionData> gTransactionDataList, String shoppingListId, GShoppingLisDetailFragment shoppingListFragment) {
        this.context = context;
        this.gTransactionDataList = gTransactionDataList;
        this.shoppingListId = shoppingListId;
        this.shoppingListFragment = shoppingListFragment;
    }

    @Override
    public int getCount() {
        return gTransactionDataList.size();
    }

    @Override
    public GTransactionResponse.GTransactionData getItem(int position) {
        return gTransactionDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        TransactionListViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.transaction_list_item, null);
            viewHolder = new TransactionListViewHolder(view);

            view.setTag(viewHolder);
        } else {
            viewHolder = (TransactionListViewHolder) view.getTag();
        }
        // The date arrives in the form dd/MM/yyyy and is shown as dd MMMM yyyy, that is, with the
        // full month name in the device's language.
        String transactionDateInput = gTransactionDataList.get(position).getDate();
        String transactionDate = "";

        if (transactionDateInput != null && transactionDateInput.length() > 0) {
            SimpleDateFormat inputFormat = null;
            try {
                // Parsing uses a fixed English locale so reading the input does not depend on
                // device settings, while the output formatter uses the default locale for the
                // month name.
                inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                Date newDate = inputFormat.parse(transactionDateInput);

                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                transactionDateInput = null;
                transactionDateInput = formatter.format(newDate);
                transactionDate = transactionDateInput;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        viewHolder.transactionDate.setText(transactionDate);
        viewHolder.transactionTotalAmount.setText(gTransactionDataList.get(position).getTotalamount());
        viewHolder.transactionInvoiceNumber.setText(gTransactionDataList.get(position).getInvoicenumber());
        // An empty points value is shown as "0"
        if (gTransactionDataList.get(position).getPointearned() != null && gTransactionDataList.get(position).getPointearned().length() == 0) {
            // The "0" is written into the transaction object, not only into the view, so the
            // detail fragment later gets it too. A null value is left as null, and setText shows
            // nothing for it.
            gTransactionDataList.get(position).setPointearned("0");
        }
        viewHolder.transactionInvoicePointsEarned.setText(gTransactionDataList.get(position).getPointearned());

        // Taps on the row and on the date, total and points views all open the same details. The
        // invoice number view gets no listener of its own. Each listener keeps this bind's final
        // position and is replaced on the next bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTransactionDetails(gTransactionDataList.get(position));
            }
        });
        viewHolder.transactionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTransactionDetails(gTransactionDataList.get(position));
            }
        });

        viewHolder.transactionTotalAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTransactionDetails(gTransactionDataList.get(position));
            }
        });

        viewHolder.transactionInvoicePointsEarned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTransactionDetails(gTransactionDataList.get(position));
            }
        });

        return view;
    }

    class TransactionListViewHolder {
        public TextView transactionDate;
        public TextView transactionTotalAmount;
        public TextView transactionInvoiceNumber;
        public TextView transactionInvoicePointsEarned;

        public TransactionListViewHolder(View base) {
            transactionDate = (TextView) base.findViewById(R.id.transaction_date);
            transactionTotalAmount = (TextView) base.findViewById(R.id.transaction_total_amount);
            transactionInvoiceNumber = (TextView) base.findViewById(R.id.transaction_invoice_number);
            transactionInvoicePointsEarned = (TextView) base.findViewById(R.id.transaction_points_earned);
        }
    }

    /**
     * Builds a fresh detail fragment on every tap and hands it the transaction, the list id and
     * the fragment reference before it is shown.
     */
    private void showTransactionDetails(GTransactionResponse.GTransactionData gTransactionData) {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        GMyTransactionDetailFragment gMyTransactionDetailFragment = new GMyTransactionDetailFragment();
        gMyTransactionDetailFragment.setTransactionData(gTransactionData);
        gMyTransactionDetailFragment.setShoppingListId(shoppingListId);
        gMyTransactionDetailFragment.setShoppingListFragment(shoppingListFragment);
        FragmentTransaction ft = fm.beginTransaction();
        // add rather than replace keeps the list fragment under the detail one. The back-stack
        // entry lets Back remove the detail fragment, and the second pair of animations plays when
        // it is popped.
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,
                R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, gMyTransactionDetailFragment, "transactionDetailsFragment")
                .addToBackStack("transactionDetailsFragment")
                .commit();
    }
}
