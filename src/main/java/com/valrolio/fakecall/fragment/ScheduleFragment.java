/*
 * Shows the call history in a vertical RecyclerView. Each time the view is created, it reads all
 * rows from ScheduleDatabase and hands that list to a ScheduleAdapter.
 */
package com.valrolio.fakecall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrolio.fakecall.R;
import com.valrolio.fakecall.adapter.ScheduleAdapter;
import com.valrolio.fakecall.database.ScheduleDatabase;

/**
 * The call history: every recorded call, one row each.
 */
public class ScheduleFragment extends Fragment {
    private RecyclerView rvSchedule;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the returned view to the fragment manager, which adds it
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        rvSchedule = (RecyclerView) view.findViewById(R.id.rv_schedule);
        rvSchedule.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The rows are read once here, on the main thread, so the adapter holds the list as it was
        // when the view was built.
        rvSchedule.setAdapter(new ScheduleAdapter(getActivity(), new ScheduleDatabase().getAll()));
        return view;
    }
}
