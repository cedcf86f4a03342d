/*
 * Feeds a list of ItemSchedule rows into a RecyclerView. onCreateViewHolder inflates the
 * item_schedule layout into a ScheduleHolder, which keeps its four child views. onBindViewHolder
 * then fills those views from the item at the given position. The list given to the constructor is
 * kept by reference, so the rows shown follow whatever that list holds when the RecyclerView next
 * binds.
 */
package com.valrolio.fakecall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrolio.fakecall.R;
import com.valrolio.fakecall.database.ScheduleDatabase;
import com.valrolio.fakecall.item.ItemSchedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Assigned as-is from the constructor, not copied; getItemCount reads its size directly on
     * every layout pass.
     */
    private List<ItemSchedule> listItemScheduleList;
    private ItemSchedule itemSchedule;
    private ScheduleDatabase database = new ScheduleDatabase();

    public ScheduleAdapter(Context mContext, ArrayList<ItemSchedule> listSchedule) {
        this.mContext = mContext;
        this.listItemScheduleList = listSchedule;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
        return new ScheduleHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScheduleHolder scheduleHolder = (ScheduleHolder) holder;

        // The shared field is overwritten on each bind, so it only ever holds the most recently
        // bound item.
        itemSchedule = listItemScheduleList.get(position);
        // Every row gets the same call icon; only the three text views differ from item to item.
        scheduleHolder.imvPhone.setImageResource(R.drawable.ic_call);
        scheduleHolder.tvName.setText(itemSchedule.getName());
        scheduleHolder.tvTime.setText(itemSchedule.getTime());
        scheduleHolder.tvDate.setText(itemSchedule.getDate());
    }

    @Override
    public int getItemCount() {
        return listItemScheduleList.size();
    }

    /**
     * Looks up the child views once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    public class ScheduleHolder extends RecyclerView.ViewHolder {
        private ImageView imvPhone;
        private TextView tvName;
        private TextView tvTime;
        private TextView tvDate;

        public ScheduleHolder(View itemView) {
            super(itemView);
            imvPhone = (ImageView) itemView.findViewById(R.id.item_schedule_imv_phone);
            tvName = (TextView) itemView.findViewById(R.id.item_schedule_tv_name);
            tvTime = (TextView) itemView.findViewById(R.id.item_schedule_tv_time);
            tvDate = (TextView) itemView.findViewById(R.id.item_schedule_tv_date);
        }
    }
}
