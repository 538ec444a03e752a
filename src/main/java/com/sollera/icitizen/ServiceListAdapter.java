/*
 * Binds a list of ServiceList entries to rows of services_list_item in a RecyclerView, showing
 * each entry's title, its address, a schedule row and a phone row, and hiding either row when its
 * value is the text "null". The phone value arrives as array text and is flattened to one number
 * per line before display. A tap on the phone text opens the dialer when CALL_PHONE is granted;
 * otherwise it asks the activity given to the constructor for that permission. The adapter reads
 * its list by reference: updateList swaps in the caller's list object, while updateRemoveItems
 * refills the list it already holds, and both then rebind every row.
 */
package com.sollera.icitizen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.ServiceListViewHolder> {


    LayoutInflater inflater;
    ArrayList<ServiceList> serviceLists;
    Context context;
    Activity activity;
    /**
     * Passed to requestPermissions. The grant result goes to the activity's callback, not to this
     * adapter; it is MainActivity's call-permission code, apart from its location code 0.
     */
    int PERMISSION_REQUEST_CODE = 1;

    public ServiceListAdapter(Context context, ArrayList<ServiceList> serviceLists,Activity activity) {

        this.serviceLists = serviceLists;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;

    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show on the
     * next rebind; the activity is kept from the constructor.
     */
    public void updateList(Context context, ArrayList<ServiceList> serviceLists){
        this.serviceLists = serviceLists;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        notifyDataSetChanged();
    }

    /**
     * Empties the list object held now and copies the new entries into it, so anyone still holding
     * that object sees the new contents.
     */
    public void updateRemoveItems(Context context, ArrayList<ServiceList> serviceLists) {
        this.serviceLists.clear();
        this.inflater = LayoutInflater.from(context);
        this.serviceLists.addAll(serviceLists);
        this.context = context;
        notifyDataSetChanged();
    }



    @Override
    public ServiceListAdapter.ServiceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving attachment to RecyclerView.
        View view = inflater.inflate(R.layout.services_list_item,parent,false);
        return new ServiceListAdapter.ServiceListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServiceListAdapter.ServiceListViewHolder holder, int position) {
        // position always falls within getItemCount, which reports this same list's size.
        ServiceList serviceList = serviceLists.get(position);

        holder.textService.setText(serviceList.getTitle());
        holder.addressService.setText(serviceList.getAddressService());


        // A schedule equal to the text "null" hides its whole row instead of showing that word.
        // A recycled holder may have hidden either row for its last entry, so shown rows are made
        // visible again.
        if(serviceList.getSchedule().equals("null")) holder.scheduleView.setVisibility(View.GONE);
        else {
            holder.scheduleView.setVisibility(View.VISIBLE);
            holder.schedule.setText(serviceList.getSchedule());
        }

        if (serviceList.getPhones().equals("null")) holder.phonesView.setVisibility(View.GONE);
        else {
            holder.phonesView.setVisibility(View.VISIBLE);
            // strip the JSON array brackets and quotes, then put each number on its own line
            String numbers = "";
            String numberLines = "";
            // Example: the text ["123","456"] first loses brackets and quotes to become 123,456,
            // then each comma becomes a line break, showing 123 and 456 on two lines.
            for (int i = 0; i < serviceList.getPhones().length(); i++) {
                if (serviceList.getPhones().charAt(i) == '[' || serviceList.getPhones().charAt(i) == '"' || serviceList.getPhones().charAt(i) == ']') continue;
                numbers += serviceList.getPhones().charAt(i);
            }
            for (int j = 0; j < numbers.length(); j++) {
                if (numbers.charAt(j) == ',') numberLines += "\n";
                else numberLines += numbers.charAt(j);
            }
            holder.phones.setText(numberLines);
        }

        // A new listener replaces the one a recycled holder had; it reads the text shown at tap
        // time, not the bound entry.
        holder.phones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission the tap only triggers a request, with code 1, and the
                // user must tap again after granting.
                if (ContextCompat.checkSelfPermission(context,Manifest.permission.CALL_PHONE)==PackageManager.PERMISSION_GRANTED){
                    // Only an 11-character text dials, such as a single 11-digit number; two
                    // numbers joined by a line break are longer and the tap does nothing.
                    if (holder.phones.getText().toString().length() == 11) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + holder.phones.getText().toString()));
                        context.startActivity(intent);
                    }
                }else ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
                        PERMISSION_REQUEST_CODE);
            }
        });

    }

    @Override
    public int getItemCount() {
        return serviceLists.size();
    }

    /**
     * Looks up the row's six views once per inflated row, so binding reuses them instead of
     * searching the layout each time.
     */
    public class ServiceListViewHolder extends RecyclerView.ViewHolder {

        TextView textService;
        TextView addressService;
        TextView schedule;
        TextView phones;
        /**
         * Whole containers for the schedule and phone rows, hidden or shown as a unit by
         * onBindViewHolder.
         */
        LinearLayout scheduleView;
        LinearLayout phonesView;


        public ServiceListViewHolder(View itemView) {
            super(itemView);

            textService = itemView.findViewById(R.id.textService);
            addressService = itemView.findViewById(R.id.addressService);
            schedule = itemView.findViewById(R.id.schedule);
            phones = itemView.findViewById(R.id.phones);
            scheduleView=itemView.findViewById(R.id.scheduleView);
            phonesView=itemView.findViewById(R.id.phonesView);


        }
    }

}
