package com.hd123.tms.zjlh.baseView;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every page fragment: initComponent builds the view, then loadData runs once the view
 * exists and before the first onResume.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initComponent(inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData(savedInstanceState);
    }

    protected abstract View initComponent(LayoutInflater inflater, ViewGroup container);

    protected abstract void loadData(Bundle savedInstanceState);

    public abstract void refreshData();
}
