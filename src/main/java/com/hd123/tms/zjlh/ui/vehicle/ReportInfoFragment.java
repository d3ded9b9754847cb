/*
 * Shows report panels chosen by the logged-in organisation and user type, and fills them with
 * counts and pie charts fetched from the server. onResume decides which of the three section
 * headers are shown, and a note appears when none are. Tapping a header either opens the store
 * notice report screen or toggles a detail area. The first time a detail area opens,
 * refreshReportData inflates its layout, and each time it opens the section's report is queried.
 * The date fields in each detail area open pickers, and each date pick or driver clear queries
 * that section again. Each query's callback writes totals into text views and passes the early,
 * on-time and late counts to setData for the pie chart.
 */
package com.hd123.tms.zjlh.ui.vehicle;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.hd123.tms.zjlh.R;
import com.hd123.tms.zjlh.baseView.BaseFragment;
import com.hd123.tms.zjlh.http.rest.Cases.TMSCase;
import com.hd123.tms.zjlh.http.rest.Util.HttpSubscriber;
import com.hd123.tms.zjlh.model.OrgType;
import com.hd123.tms.zjlh.model.report.DeliveryTaskReport;
import com.hd123.tms.zjlh.model.report.DeliveryTaskReportPaging;
import com.hd123.tms.zjlh.model.report.DriverDeliveryReport;
import com.hd123.tms.zjlh.model.report.DriverDeliveryReportPaging;
import com.hd123.tms.zjlh.ui.store.StoreAlcNtcReportActivity;
import com.hd123.tms.zjlh.util.JWTUtil;
import com.hd123.tms.zjlh.util.UIUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields under each section comment belong to one collapsible section: the header row, the
 * detail container, the toggle button and its arrow, and then the views that live inside the
 * inflated detail layout.
 */
public class ReportInfoFragment extends BaseFragment implements View.OnClickListener {
    //任务概况相关
    private LinearLayout taskReport;
    /**
     * Container whose visibility is toggled by the task header button; the inflated task detail
     * layout is added to it as its single child.
     */
    private LinearLayout taskReportDetail;
    private LinearLayout taskReportViewBtn;
    private ImageView taskReportArrow;
    /**
     * Stays null until the task section is first expanded; refreshReportData uses it, together
     * with the container's child count, to decide whether the detail layout still has to be built.
     */
    private View taskReprtDetailView;

    /**
     * These four views, and the chart and count views below, are only assigned when the task
     * detail layout is inflated, so refreshDcReportData must not run before the task section has
     * been opened once.
     */
    private EditText edtBeginDate;
    private EditText edtEndDate;
    private ImageView imageClearBeginDate;
    private ImageView imageClearEndDate;

    private PieChart taskCountReportChart;
    private TextView taskCountView;
    private TextView deliveryedCountView;
    private TextView unDeliveryedCountView;


    //司机 接货统计
    private LinearLayout driverReport;
    /**
     * Container for the driver detail layout, toggled by the driver header button in the same way
     * as the task container.
     */
    private LinearLayout driverReportDetail;
    private LinearLayout driverReportViewBtn;
    private ImageView driverReportArrow;
    private View driverReprtDetailView;

    private PieChart driverCountReportChart;
    private TextView driverCountView;
    private TextView scoreView;

    /**
     * Date fields and clear icons of the driver section, assigned on first expansion;
     * refreshDriverReportData reads the two date fields, so it also depends on that expansion
     * having happened.
     */
    private EditText startDateView;
    private EditText endDateView;
    private ImageView startDateClearView;
    private ImageView endDateClearView;

    // 配送通知报表
    private LinearLayout alcNtcReport;
    private LinearLayout alcNtcReportViewBtn;
    private ImageView alcNtcReportArrow;
    // 无报表提示
    private LinearLayout noneReport;

    @Override
    protected View initComponent(LayoutInflater inflater, ViewGroup container) {
        // Only the section headers and their buttons are looked up here; the detail layouts that
        // hold the charts and date fields are built later, on demand.
        View view = inflater.inflate(R.layout.activity_report_layout, null);
        taskReport = (LinearLayout) view.findViewById(R.id.layout_view_report_task);
        taskReportDetail = (LinearLayout) view.findViewById(R.id.ll_report_task_detail);
        taskReportViewBtn = (LinearLayout) view.findViewById(R.id.layout_view_report_task_btn);
        taskReportArrow = (ImageView) view.findViewById(R.id.img_report_task_arrow);

        driverReport = (LinearLayout) view.findViewById(R.id.layout_view_report_driver);
        driverReportDetail = (LinearLayout) view.findViewById(R.id.ll_report_driver_detail);
        driverReportViewBtn = (LinearLayout) view.findViewById(R.id.layout_view_report_driver_btn);
        driverReportArrow = (ImageView) view.findViewById(R.id.img_report_driver_arrow);

        alcNtcReport = (LinearLayout) view.findViewById(R.id.layout_view_report_alcntc);
        alcNtcReportViewBtn = (LinearLayout) view.findViewById(R.id.layout_view_report_alcntc_btn);
        alcNtcReportArrow = (ImageView) view.findViewById(R.id.img_report_alcntc_arrow);

        noneReport = (LinearLayout) view.findViewById(R.id.none_report);

        // All three buttons share this fragment as their listener, and onClick tells them apart by
        // comparing view references.
        taskReportViewBtn.setOnClickListener(this);
        driverReportViewBtn.setOnClickListener(this);
        alcNtcReportViewBtn.setOnClickListener(this);

        return view;
    }

    /**
     * Nothing is loaded when the fragment starts; report queries run only when a section is
     * expanded or its dates change.
     */
    @Override
    protected void loadData(Bundle savedInstanceState) {
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onClick(View v) {
        // Comparison is by identity against the stored button fields, so these fields must hold
        // the same views that received the listener.
        if (v == taskReportViewBtn) {
            setViewVisible(taskReportDetail);
        } else if (v == driverReportViewBtn) {
            setViewVisible(driverReportDetail);
        } else if (v == alcNtcReportViewBtn) {
            viewAlcNtc();
        }
    }

    /**
     * The store notice section has no detail area here; its button opens a separate activity
     * instead.
     */
    private void viewAlcNtc() {
        Intent intent = new Intent(getContext(), StoreAlcNtcReportActivity.class);
        startActivity(intent);
    }

    /**
     * Flips the given container between VISIBLE and GONE, then updates the arrows for both
     * sections. It then calls refreshReportData, which queries every section that is currently
     * open, not just the one clicked, so collapsing the task section still re-queries an open
     * driver section.
     */
    private void setViewVisible(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
        setImgState();
        refreshReportData();
    }

    /**
     * Arrow icons track the current visibility of each detail container: the dropdown icon when
     * expanded and the pickup icon when collapsed.
     */
    private void setImgState() {
        if (taskReportDetail.getVisibility() == View.VISIBLE) {
            taskReportArrow.setImageResource(R.mipmap.ic_dropdown_nor);
        } else {
            taskReportArrow.setImageResource(R.mipmap.ic_pickup_nor);
        }

        if (driverReportDetail.getVisibility() == View.VISIBLE) {
            driverReportArrow.setImageResource(R.mipmap.ic_dropdown_nor);
        } else {
            driverReportArrow.setImageResource(R.mipmap.ic_pickup_nor);
        }
    }

    /**
     * For each section whose detail container is visible, builds the detail layout if needed and
     * then fires that section's server query; collapsed sections are skipped entirely.
     */
    private void refreshReportData() {
        // 任务
        if (taskReportDetail.getVisibility() == View.VISIBLE) {
            // The layout is rebuilt if it was never made or if the container has lost its child,
            // so listeners and chart settings are applied once per inflated layout.
            if (taskReprtDetailView == null || taskReportDetail.getChildCount() == 0) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                taskReprtDetailView = layoutInflater.inflate(R.layout.item_report_task, null);

                edtBeginDate = (EditText) taskReprtDetailView.findViewById(R.id.edt_beginDate);
                edtEndDate = (EditText) taskReprtDetailView.findViewById(R.id.edt_endDate);

                imageClearBeginDate = (ImageView) taskReprtDetailView.findViewById(R.id.img_beginDate_arraw);
                imageClearEndDate = (ImageView) taskReprtDetailView.findViewById(R.id.img_endDate_arraw);

                taskCountView = (TextView) taskReprtDetailView.findViewById(R.id.report_item_task_count);
                deliveryedCountView = (TextView) taskReprtDetailView.findViewById(R.id.report_item_task_delivery);
                unDeliveryedCountView = (TextView) taskReprtDetailView.findViewById(R.id.report_item_task_undelivery);
                taskCountReportChart = (PieChart) taskReprtDetailView.findViewById(R.id.report_task_count_piechart);
                taskCountReportChart.setDescription("配送准点率");
                // Chart styling is applied once when the chart is created; later queries only
                // replace its data.
                settingPieChart(taskCountReportChart);

                taskReportDetail.addView(taskReprtDetailView);

                // Clearing a task date only empties the field; the task report is queried again on
                // the next date pick or section toggle.
                imageClearBeginDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edtBeginDate.setText("");
                    }
                });

                imageClearEndDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edtEndDate.setText("");
                    }
                });

                // The date field acts as a picker: a press opens a dialog seeded from the current
                // text, and returning true consumes the down event.
                edtBeginDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            selectDate(edtBeginDate.getText().toString(), edtBeginDate);
                            return true;
                        }
                        return false;
                    }
                });

                edtEndDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            selectDate(edtEndDate.getText().toString(), edtEndDate);
                            return true;
                        }
                        return false;
                    }
                });
            }
            // Runs every time the task section is shown, including re-opens, so the figures
            // reflect the current date fields each time.
            refreshDcReportData();
        }

        // 司机
        if (driverReportDetail.getVisibility() == View.VISIBLE) {
            // Same lazy build as the task section, but for the driver detail layout.
            if (driverReprtDetailView == null || driverReportDetail.getChildCount() == 0) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                driverReprtDetailView = layoutInflater.inflate(R.layout.item_report_driver, null);

                startDateView = (EditText) driverReprtDetailView.findViewById(R.id.report_driver_startdate);
                startDateClearView = (ImageView) driverReprtDetailView.findViewById(R.id.img_report_driver_startdate_arraw);
                // Both clear icons are made visible in code, and unlike the task section, clearing
                // a driver date queries the report again at once.
                startDateClearView.setVisibility(View.VISIBLE);
                startDateClearView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDateView.setText("");
                        refreshDriverReportData();
                    }
                });
                startDateView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            showStartDatePickDlg(startDateView.getText().toString());
                            return true;
                        }
                        return false;
                    }
                });
                endDateView = (EditText) driverReprtDetailView.findViewById(R.id.report_driver_enddate);
                endDateClearView = (ImageView) driverReprtDetailView.findViewById(R.id.img_report_driver_enddate_arraw);
                endDateClearView.setVisibility(View.VISIBLE);
                endDateClearView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endDateView.setText("");
                        refreshDriverReportData();
                    }
                });
                endDateView.setFocusableInTouchMode(true);
                endDateView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            showEndDatePickDlg(endDateView.getText().toString());
                            return true;
                        }
                        return false;
                    }
                });
                // The count and score views and the chart are filled by refreshDriverReportData
                // after each query.
                driverCountView = (TextView) driverReprtDetailView.findViewById(R.id.report_item_driver_count);
                scoreView = (TextView) driverReprtDetailView.findViewById(R.id.report_item_driver_score);
                driverCountReportChart = (PieChart) driverReprtDetailView.findViewById(R.id.report_driver_count_piechart);
                driverCountReportChart.setDescription("配送准点率");
                settingPieChart(driverCountReportChart);

                driverReportDetail.addView(driverReprtDetailView);
            }
            // Queries the driver report on every expansion, using whatever is in the two date
            // fields, which may be empty.
            refreshDriverReportData();
        }
    }

    /**
     * Sends the company and org codes from the login info together with the raw begin and end date
     * text, which may be empty strings.
     */
    private void refreshDcReportData() {
        new TMSCase().taskCountReport(JWTUtil.getLoginInfo("companyUuid"), edtBeginDate.getText().toString(),
                edtEndDate.getText().toString(), JWTUtil.getLoginInfo("orgCode"), new HttpSubscriber<DeliveryTaskReportPaging>() {
                    @Override
                    public void onFailure(String errorMsg, DeliveryTaskReportPaging response) {
                        UIUtil.showMsgDialog(ReportInfoFragment.this.getContext(), "报表查询失败！");
                    }

                    @Override
                    public void onSuccess(DeliveryTaskReportPaging response) {
                        // Totals across all returned rows. Example: two rows with task totals 5
                        // and 3 and waiting counts 1 and 2 give 8 tasks, 3 undelivered and 5 shown
                        // as delivered.
                        Integer taskCount = 0;
                        Integer unDeliveryedCount = 0;
                        Integer earlyStoreCount = 0;
                        Integer exactlyStoreCount = 0;
                        Integer latterStoreCount = 0;
                        List<DeliveryTaskReport> list = response.getList();
                        if (list.size() > 0) {
                            for (DeliveryTaskReport report : list) {
                                taskCount += report.getDeliveryTotalTaskCount();
                                unDeliveryedCount += report.getWaitDeliveryTaskCount();
                                earlyStoreCount += report.getEarlyStoreCount();
                                exactlyStoreCount += report.getExactlyStoreCount();
                                latterStoreCount += report.getLatterStoreCount();
                            }
                        }

                        taskCountView.setText(Integer.toString(taskCount));
                        unDeliveryedCountView.setText(Integer.toString(unDeliveryedCount));
                        // The delivered figure is not read from the response; it is derived as the
                        // total minus the waiting count.
                        deliveryedCountView.setText(Integer.toString(taskCount - unDeliveryedCount));

                        // With no early, on-time or late stores at all, the chart is hidden rather
                        // than drawn empty; otherwise it is redrawn and shown again.
                        if (earlyStoreCount <= 0 && exactlyStoreCount <= 0 && latterStoreCount <= 0) {
                            taskCountReportChart.setVisibility(View.GONE);
                        } else {
                            Map<String, Float> counts = new HashMap<>();
                            counts.put("早到 ", (float) earlyStoreCount);
                            counts.put("准时 ", (float) exactlyStoreCount);
                            counts.put("晚到 ", (float) latterStoreCount);
                            setData(taskCountReportChart, counts);
                            taskCountReportChart.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Unlike the task query, this one also passes the user uuid, and only the first returned row
     * is displayed.
     */
    private void refreshDriverReportData() {
        new TMSCase().queryCarrierDeliveryQuality(JWTUtil.getLoginInfo("companyUuid"), startDateView.getText().toString(),
                endDateView.getText().toString(), JWTUtil.getLoginInfo("orgCode"), JWTUtil.getLoginInfo("userUuid"),
                new HttpSubscriber<DriverDeliveryReportPaging>() {
                    @Override
                    public void onFailure(String errorMsg, DriverDeliveryReportPaging response) {
                        UIUtil.showMsgDialog(ReportInfoFragment.this.getContext(), "报表查询失败！");
                    }

                    @Override
                    public void onSuccess(DriverDeliveryReportPaging response) {
                        DriverDeliveryReport report;
                        // An empty result list is replaced by a freshly constructed
                        // DriverDeliveryReport, so the views are still filled instead of being
                        // left with old values.
                        if (response.getList().isEmpty()) {
                            report = new DriverDeliveryReport();
                        } else {
                            report = response.getList().get(0);
                        }
                        // Concatenating with an empty string turns the numeric values into display
                        // text.
                        driverCountView.setText(report.getDeliverynumberOfTime() + "");
                        scoreView.setText(report.getAvgScore() + "");

                        // Same rule as the task chart: all three counts at zero or below hide the
                        // chart.
                        if (report.getEarlyStoreCount() <= 0 && report.getExactlyStoreCount() <= 0 && report.getLatterStoreCount() <= 0) {
                            driverCountReportChart.setVisibility(View.GONE);
                        } else {
                            Map<String, Float> counts = new HashMap<>();
                            counts.put("早到 ", (float) report.getEarlyStoreCount());
                            counts.put("准时 ", (float) report.getExactlyStoreCount());
                            counts.put("晚到 ", (float) report.getLatterStoreCount());
                            setData(driverCountReportChart, counts);
                            driverCountReportChart.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Percent mode makes each slice value display as its share of the total. Entry labels on the
     * slices are turned off, so the category names and counts appear through the legend on the
     * right instead.
     */
    private void settingPieChart(PieChart mChart) {
        mChart.setUsePercentValues(true);
        mChart.setDrawEntryLabels(false);
        mChart.setExtraOffsets(5, 5, 5, 5);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.YELLOW);
        mChart.setTransparentCircleAlpha(110);

        // The transparent circle is one unit wider than the hole, which leaves a thin translucent
        // ring around the white centre.
        mChart.setTransparentCircleRadius(61f);
        mChart.setHoleRadius(60f);

        mChart.setDrawCenterText(false);

        mChart.setRotationAngle(20);
        // enable rotation of the mChart by touch
        mChart.setRotationEnabled(true);

        Legend legend = mChart.getLegend();

        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);

        //是否启用图列（true：下面属性才有意义）
        legend.setEnabled(true);
        legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        legend.setForm(Legend.LegendForm.CIRCLE);//设置比例图标样式，默认为正方形
        legend.setFormSize(8f);//设置比例块大小，默认8f
        legend.setFormToTextSpace(4f);//比例块与文字之间的间距，默认为5
        legend.setXEntrySpace(6f);//设置水平图例的间距
        // The Y animation is started here, once, when the chart is first configured.
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Builds one slice per category with a positive count, so a zero category produces no slice
     * and no legend entry. Each label carries the count, for example "准时 " with 4 gives "准时
     * 4.0", since a float prints with a decimal.
     */
    private void setData(PieChart mChart, Map<String, Float> counts) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        for (String label : counts.keySet()) {
            if (counts.get(label) > 0) {
                entries.add(new PieEntry(counts.get(label), label + "  " + String.valueOf(counts.get(label))));
            }
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        // Three colours are given for at most three slices, taken in the order the entries were
        // added.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.BLUE);
        colors.add(Color.YELLOW);
        colors.add(Color.RED);

        dataSet.setColors(colors);

        //数据连接线距图形片内部边界的距离，为百分数
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        //数据连接线的长度
        dataSet.setValueLinePart1Length(0.3f);
        dataSet.setValueLinePart2Length(0.4f);

        //数值位置
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        // Together with setUsePercentValues, the formatter shows shares: counts of 1 and 3 display
        // as 25 and 75 percent.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        mChart.setData(data);

        // Forces a redraw so the new data shows without waiting for another layout pass.
        mChart.invalidate();
    }

    /**
     * Opens a date picker for the driver start date, seeded with today or with the current field
     * text. Afterwards it writes the chosen date back and queries the driver report again.
     */
    protected void showStartDatePickDlg(String startDate) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Non-empty text is expected as year-month-day separated by "-". The month is reduced by
        // one because Calendar and DatePickerDialog count months from zero, so a month part of 03
        // becomes 2.
        if (startDate != null && !startDate.equals("")) {
            String[] date = startDate.split("-");
            year = Integer.valueOf(date[0]);
            month = Integer.valueOf(date[1]) - 1;
            day = Integer.valueOf(date[2]);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month and day are zero-padded, so the text reads year-MM-dd, e.g.
                // monthOfYear 2 and dayOfMonth 7 give "-03-07".
                String month = "" + (monthOfYear + 1);
                if (month.length() == 1) {
                    month = "0" + month;
                }
                String day = "" + dayOfMonth;

                if (day.length() == 1) {
                    day = "0" + day;
                }
                startDateView.setText(year + "-" + month + "-" + day);
                refreshDriverReportData();
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Shared by both task date fields: the target EditText is passed in, so one method serves
     * begin and end, and every pick queries the task report again.
     */
    private void selectDate(String dateStr, EditText edtDate) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Same parsing rule as the driver pickers: the text must split on "-" into three numeric
        // parts.
        if (dateStr != null && !dateStr.equals("")) {
            String[] dateStrs = dateStr.split("-");
            year = Integer.parseInt(dateStrs[0]);
            month = Integer.parseInt(dateStrs[1]) - 1;
            day = Integer.parseInt(dateStrs[2]);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The zero-based picker month gets one added back and is padded to two digits, as
                // is the day, so the written text stays year-MM-dd and can be parsed again by this
                // method.
                String month = Integer.toString(monthOfYear + 1);
                if (month.length() == 1) {
                    month = "0" + month;
                }
                String day = "" + dayOfMonth;

                if (day.length() == 1) {
                    day = "0" + day;
                }
                edtDate.setText(year + "-" + month + "-" + day);
                refreshDcReportData();
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Mirror of the start picker for the driver end date; it writes to endDateView and queries the
     * driver report again.
     */
    protected void showEndDatePickDlg(String endDate) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (endDate != null && !endDate.equals("")) {
            String[] date = endDate.split("-");
            year = Integer.valueOf(date[0]);
            month = Integer.valueOf(date[1]) - 1;
            day = Integer.valueOf(date[2]);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // As in the start picker, the month and day are zero-padded, so the text stays
                // year-MM-dd.
                String month = "" + (monthOfYear + 1);
                if (month.length() == 1) {
                    month = "0" + month;
                }
                String day = "" + dayOfMonth;
                if (day.length() == 1) {
                    day = "0" + day;
                }
                endDateView.setText(year + "-" + month + "-" + day);
                refreshDriverReportData();
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Visibility is recomputed from the login info each time the fragment resumes, so a change of
     * login is reflected without rebuilding the view.
     */
    @Override
    public void onResume() {
        super.onResume();

        String orgType = JWTUtil.getLoginInfo("orgType");
        String userType = JWTUtil.getLoginInfo("userType");
        // The task overview is shown only for a DC organisation whose user type is ADMIN.
        if (orgType.equals(OrgType.DC.name()) && userType.equals("ADMIN")) {
            taskReport.setVisibility(View.VISIBLE);
        } else {
            taskReport.setVisibility(View.GONE);
        }

        // The driver section is shown for carrier and store organisations.
        if (orgType.equals(OrgType.CARRIER.name()) || orgType.equals(OrgType.STORE.name())) {
            driverReport.setVisibility(View.VISIBLE);
        } else {
            driverReport.setVisibility(View.GONE);
        }

        // 屏蔽掉
        alcNtcReport.setVisibility(View.GONE);

        // When every section ends up hidden, the placeholder is shown instead, so the page is
        // never blank.
        if (taskReport.getVisibility() == View.GONE
                && driverReport.getVisibility() == View.GONE
                && alcNtcReport.getVisibility() == View.GONE) {
            noneReport.setVisibility(View.VISIBLE);
        } else {
            noneReport.setVisibility(View.GONE);
        }
    }
}
