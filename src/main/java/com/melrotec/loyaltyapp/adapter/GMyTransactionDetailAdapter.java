/*
 * Lists the line items of one transaction and lets the user pick lines by tapping them. Picks are
 * kept as line numbers in selectedArrayList. A tap toggles that number in the list, restyles the
 * row at once and calls the ClickListener. getView restyles every bound row from the same list so
 * that recycled rows match. Callers read the picks through getSelectedArrayList and reset them
 * with clearSelectedItems, which also redraws the rows.
 */
package com.melrotec.loyaltyapp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.response.GTransactionResponse;

import java.util.ArrayList;
import java.util.List;

public class GMyTransactionDetailAdapter extends BaseAdapter {
    private ClickListener clickListener;
    private Context context;
    private List<GTransactionResponse.GTransactionData.Transaction> transactions;
    /**
     * Holds line numbers as strings, one entry per picked line. Two items that share a line number
     * are picked and unpicked together. The getter returns this list itself, so callers see later
     * taps.
     */
    ArrayList<String> selectedArrayList = new ArrayList<>();
    public ArrayList<String> getSelectedArrayList() {
        return selectedArrayList;
    }

    public void clearSelectedItems() {
        selectedArrayList.clear();
        notifyDataSetChanged();
    }

    public GMyTransactionDetailAdapter(Context context, List<GTransactionResponse.GTransactionData.Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    /**
     * Must be called before the first tap, since setClickAction calls the listener without
     * checking for null.
     */
    public void setListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public GTransactionResponse.GTransactionData.Transaction getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        TransactionDetailsListViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.transaction_detail_list_item, null);
            viewHolder = new TransactionDetailsListViewHolder(view);

            view.setTag(viewHolder);
        } else {
            viewHolder = (TransactionDetailsListViewHolder) view.getTag();
        }

        viewHolder.transactionItem.setText(transactions.get(position).getName());
        viewHolder.transactionQuantity.setText(transactions.get(position).getQuantity());
        viewHolder.transactionPrice.setText(transactions.get(position).getPrize());
        // The line number rides on the container's tag so the click handler can read it. The cast
        // in setClickAction expects a String here.
        viewHolder.mainContainer.setTag(transactions.get(position).getLineno());
        // A final copy so the click listener can restyle this row's views.
        final TransactionDetailsListViewHolder holder = viewHolder;

        viewHolder.mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClickAction(v, holder);
            }
        });
        // Every bind sets the background and text colours outright, because a recycled row keeps
        // whatever styling its last item gave it.
        if (selectedArrayList.size() > 0) {
            if (selectedArrayList.contains(transactions.get(position).getLineno())) {
                viewHolder.mainContainer.setBackgroundResource(R.drawable.edttext_bg_selected);
                setSelectedColor(viewHolder, true);
            } else {
                viewHolder.mainContainer.setBackgroundResource(R.drawable.edttext_bg);
                setSelectedColor(viewHolder, false);
            }
        } else {
            viewHolder.mainContainer.setBackgroundResource(R.drawable.edttext_bg);
            setSelectedColor(viewHolder, false);
        }

        return view;
    }

    class TransactionDetailsListViewHolder {
        public TextView transactionItem;
        public TextView transactionQuantity;
        public TextView transactionPrice;
        public LinearLayout mainContainer;
        public TextView quantityLabel;

        public TransactionDetailsListViewHolder(View base) {
            transactionItem = (TextView) base.findViewById(R.id.transaction_item);
            transactionQuantity = (TextView) base.findViewById(R.id.transaction_quantity);
            transactionPrice = (TextView) base.findViewById(R.id.transaction_price);
            mainContainer = (LinearLayout) base.findViewById(R.id.mainContainer);
            quantityLabel = (TextView) base.findViewById(R.id.quantity_label);
        }
    }

    /**
     * The tapped row changes at once without notifyDataSetChanged, because the holder's views are
     * restyled directly while the list of picks is updated.
     */
    private void setClickAction(View v, TransactionDetailsListViewHolder viewHolder) {
        String lineNumber = (String) v.getTag();
        if (selectedArrayList.contains(lineNumber)) {
            viewHolder.mainContainer.setBackgroundResource(R.drawable.edttext_bg);
            selectedArrayList.remove(lineNumber);
            setSelectedColor(viewHolder, false);
        } else {
            selectedArrayList.add(lineNumber);
            viewHolder.mainContainer.setBackgroundResource(R.drawable.edttext_bg_selected);
            setSelectedColor(viewHolder, true);
        }
        // The listener gets 0 and null, not the position, so it only learns that the picks changed
        // and must read them through getSelectedArrayList.
        clickListener.onclickPosition(0, null);
    }

    /**
     * The quantity label is recoloured along with the three value texts, so all four texts in the
     * row share one colour: white when picked, black otherwise.
     */
    private void setSelectedColor(TransactionDetailsListViewHolder viewHolder, boolean isSelected) {
        if (isSelected) {
            viewHolder.transactionItem.setTextColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.transactionQuantity.setTextColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.transactionPrice.setTextColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.quantityLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            viewHolder.transactionItem.setTextColor(ContextCompat.getColor(context, R.color.black));
            viewHolder.transactionQuantity.setTextColor(ContextCompat.getColor(context, R.color.black));
            viewHolder.transactionPrice.setTextColor(ContextCompat.getColor(context, R.color.black));
            viewHolder.quantityLabel.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
    }

    /**
     * Called once per tap from setClickAction, after the list of picks has been updated.
     */
    public interface ClickListener {
        public void onclickPosition(int pos, View v);
    }
}
