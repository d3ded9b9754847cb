/*
 * Supplies no view, since initComponent returns null. Its load hook and refreshData are both
 * empty, so this fragment fetches and refreshes nothing.
 */
package com.hd123.tms.zjlh.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hd123.tms.zjlh.baseView.BaseFragment;

public class DistributingReportFragment extends BaseFragment {
  @Override
  protected View initComponent(LayoutInflater inflater, ViewGroup container) {
    return null;
  }

  @Override
  protected void loadData(Bundle savedInstanceState) {

  }

  @Override
  public void refreshData() {

  }
}
