/*
 * Shows a list of appointments as cards in a RecyclerView, each with time, date and a status icon,
 * and opens BookedFragment when a card is tapped. The list and host activity live in static fields
 * that the constructor overwrites, so every view holder reads from the list given to the most
 * recently built adapter. A tap stores the chosen appointment in MainActivity's static fields and
 * clears the edit flag before swapping fragments, because BookedFragment reads that appointment.
 */
package com.symevel.Adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevel.BookingFragments.BookedFragment;
import com.symevel.MainActivity;
import com.symevel.Models.AppointmentModel;
import com.symevel.R;

import java.util.ArrayList;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.AppointmentViewHolder>{

    /**
     * Static so the static holder class can read it; it holds the caller's list object itself, so
     * changes the caller makes to that list show up here.
     */
    public static ArrayList<AppointmentModel>mList;

    private static FragmentActivity activity;

    public static class AppointmentViewHolder extends RecyclerView.ViewHolder {


        TextView time;
        TextView date;
        ImageView image;
        CardView cv;

        public AppointmentViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            time = (TextView)itemView.findViewById(R.id.listTime);
            date = (TextView)itemView.findViewById(R.id.listDate);
            image = (ImageView)itemView.findViewById(R.id.cardImage);
        }

        /**
         * Status 1 shows the approved icon and any other value shows pending. The listener
         * captures this position, so a tap picks whatever item sits at that index in the shared
         * list at tap time.
         */
        public void bindview(final int position){
            time.setText(mList.get(position).getTime());
            date.setText(mList.get(position).getDate());
            if(mList.get(position).getStatus() == 1){
                image.setImageResource(R.drawable.approved);
            }else{
                image.setImageResource(R.drawable.pending);

            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // BookedFragment formats its date and time from this field, so it must be set
                    // before the transaction commits.
                    MainActivity.appointment = mList.get(position);
                    MainActivity.editTask = false;
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    BookedFragment bookedFragment = new BookedFragment();
                    transaction.replace(R.id.putFragmentIn, bookedFragment, "BookedFragment");
                    transaction.commit();
                }
            });
        }
    }
    public AppointmentAdapter(ArrayList<AppointmentModel>list,FragmentActivity fragmentActivity) {
        mList = list;
        activity = fragmentActivity;

    }

    @Override
    public AppointmentAdapter.AppointmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_list_item,parent,false);
        return new AppointmentAdapter.AppointmentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AppointmentAdapter.AppointmentViewHolder holder, int position) {
        holder.bindview(position);
    }

    @Override
    public int getItemCount() {
        // Follows the shared static list, so another adapter's constructor changes this count too.
        return mList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
