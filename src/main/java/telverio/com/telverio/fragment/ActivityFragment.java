/*
 * Shows the user's step and distance statistics on one screen: a single-day total for today, and
 * paged bar charts for week, month and year. Chart pages come from the DailyLog singleton, which
 * is read from the database and, after a Bluetooth sync, updated from the device.
 * UpdateDailyLogChartsData builds one BarChart per page of the selected period and hands them to
 * the ViewPager adapter. Two selections drive every redraw: selToolbar (period) and selDataType
 * (steps or distance); a click changes one, rebuilds the charts when the pager is in use, then
 * calls showView. Device replies arrive as EventBus messages that stop the swipe spinner and
 * refresh totals or charts; timed runnables stop the spinner, or resend the daily log request
 * once, when no reply comes.
 */
package telverio.com.telverio.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.activity.PageViewActivity;
import telverio.com.telverio.adapter.MySwipeRefreshLayout;
import telverio.com.telverio.adapter.ViewPageAdapter;
import telverio.com.telverio.bluetooth.TelverioCommands;
import telverio.com.telverio.constants.StepCountLogic;
import telverio.com.telverio.custom.GoalAxisValueFormatter;
import telverio.com.telverio.custom.YValueFormatter;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.Charts.ChartDailyLogType;
import telverio.com.telverio.model.Charts.ChartPageDataType;
import telverio.com.telverio.model.Charts.DailyLog;
import telverio.com.telverio.model.Database.SystemSettings;
import telverio.com.telverio.utill.AppUtil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick serves the period buttons, the steps/distance toggles and the help icon;
 * scheduleRunnable, cancelRunnable and handleMessageEvent are inherited from BaseFragment.
 */
public class ActivityFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Pager adapter holding the current chart views; UpdateDailyLogChartsData empties and refills
     * it on every rebuild.
     */
    private ViewPageAdapter myAdpater;
    private Context mContext;
    /**
     * Shared DailyLog instance; GenerateBarChartsData reloads it from the database before each
     * rebuild.
     */
    private DailyLog myDailyLog;
    /**
     * Pull-to-refresh container. Its spinner runs while a device request is outstanding and is
     * cleared by the reply handlers, the timers, onPause and every click.
     */
    private MySwipeRefreshLayout swipeRefreshLayout;
    private String TAG = "Activity Fragment";
    private TextView todayButton, weekButton, monthButton, yearButton;
    private ImageView  distanceIM,stepViewIM;
    private LinearLayout distanceLL, stepViewLL;
    private TextView distanceTV, stepViewTV;
    private TabLayout mTabLayout;
    private ImageView dailyStepDistanceImage;
    private TextView totalDailyStepCount;
    private TextView stepText;
    private TextView stepCountLabel;
    private ConstraintLayout singleDayLayout;
    private LinearLayout multiDayLayout;


    private ViewPager viewPager;
    private LinearLayout viewPagerLayout;
    private TextView graphTotalCountLabel;
    /**
     * Chart views and their tab titles, kept index-aligned with chartDataPages and handed to the
     * adapter together, so pager position i shows barCharts.get(i).
     */
    private ArrayList<View> barCharts = new ArrayList<View>();
    private ArrayList<String> graphTitle = new ArrayList<String>();

    /**
     * Measured height of the pager container, written by GlobalLayoutListener during layout
     * passes.
     */
    private int viewPagerLayoutHeight = 0;


    /**
     * Chart content height in pixels; -1 means not yet known. SetRightAxis stores the first
     * positive chart height here and reuses it for every later chart.
     */
    private float mContentHeight = -1;


    /**
     * Pages for the selected period. This is the same list object as DailyLog's weekly, monthly or
     * yearly list, so writing a page title here changes DailyLog's page as well. While today is
     * selected it keeps the list assigned last, which is empty at first.
     */
    private List<ChartPageDataType> chartDataPages = new ArrayList<ChartPageDataType>();

    // Minimum limit of the Distance Y Axis
    private Double minDistYLimitkM = 0.4; // km
    /**
     * These values reach setChart as yInc, the smallest allowed y maximum before the 20% headroom:
     * a near-empty km page tops out at 0.48 (0.4 × 1.2).
     */
    private Double minDistYLimit = 0.2; // miles

    // 100 steps
    private Double minYLimit = 100.0;

    // Daily Logs data pending constants
    private long DELAY_DAILY_LOGS_TIME = 5000;
    /**
     * retryLogCnt counts resends of the daily log request since the last startRefreshTimer; with
     * maxRetryCnt 1, at most one resend happens per refresh.
     */
    private int retryLogCnt = 0;
    private int maxRetryCnt = 1;
    /**
     * Current period and data type. startActivity resets them to today and steps, and onClick
     * changes them before redrawing.
     */
    private GraphToolBarSelType selToolbar = GraphToolBarSelType.today;
    private DataSelType selDataType = DataSelType.steps;

    /**
     * Per-bar colours rebuilt by setChart for each chart, one entry per x-axis label, in label
     * order.
     */
    private List<Integer> barColors=new ArrayList<>();
    private boolean bGoalReached=false;

    /**
     * Bars that meet the daily goal use GOAL_COLOR and the rest use GRAPH_GRAY_COLOR, which also
     * colours the right-axis goal label.
     */
    private int GOAL_COLOR = 0xFF5CC151;
    private int GRAPH_GRAY_COLOR = 0xFF7B7B7B;
    /**
     * When true, handleDailyLogUpdate waits one more interval without resending; startRefreshTimer
     * clears it.
     */
    private boolean mPetTimer = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout holds both the single-day panel and the chart pager panel; showContentView
        // switches between them.
        View view = inflater.inflate(R.layout.activity_graph, container, false);

        mContext = inflater.getContext();

        // The host's bottom bar is shown again when the host is AdvertiseActivity.
        if (getActivity() instanceof AdvertiseActivity) {
            ((AdvertiseActivity)getActivity()).visibleBottomBar();
        }

        ((AdvertiseActivity)getActivity()).getImageBackground(R.id.activity);

        // This is the graph pager
        viewPager = (ViewPager) view.findViewById(R.id.bar_graph_pager);

        viewPagerLayout = (LinearLayout) view.findViewById(R.id.bar_graph_pager_layout);

        // Chart content size is unknown until layout, so the goal label on the visible chart is
        // placed once the container is first measured; see GlobalLayoutListener.
        GlobalLayoutListener viewPagerLayout_globalLayoutListener = new GlobalLayoutListener();
        viewPagerLayout.getViewTreeObserver().addOnGlobalLayoutListener (viewPagerLayout_globalLayoutListener );

        viewPagerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Get the screen's display metrics
                try {
                    DisplayMetrics dm = new DisplayMetrics();

                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                } catch (Exception ex) {}
            }
        });

        // The adapter must exist before GenerateBarChartsData, which clears and fills it.
        myAdpater = new ViewPageAdapter(mContext);

        myDailyLog = DailyLog.sharedInstance();

        // With the initial today selection and an empty chartDataPages this builds no charts; it
        // only loads the daily logs from the database.
        GenerateBarChartsData();

        //### Step1-Load the view
        viewPager.setAdapter(myAdpater);

        // Each page change sets the label to that page's average text and redraws its chart.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Update the label to the selected time interval (wk, month, year)
                updateSelectedPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // getViews ties mTabLayout to the pager after the adapter is set; startActivity then
        // resets the selections and draws the first screen.
        getViews(view);
        startActivity();
        return view;

    }

    /**
     * Called on page change and by RefreshBarCharts. The label text is the page title that
     * UpdateDailyLogChartsData replaced with the daily-average line. The right axis is recomputed
     * here because the content height is known only after layout. The chart is then relaid out and
     * animated (100 ms on X, 500 ms on Y).
     */
    private void updateSelectedPage (int position) {
        graphTotalCountLabel.setText(chartDataPages.get(position).title);
        BarChart mBarChart=(BarChart)barCharts.get(position);
        SetRightAxis(mBarChart);
        mBarChart.forceLayout();
        mBarChart.notifyDataSetChanged();
        mBarChart.animateXY(100,500);

    }

    private void getViews(View view) {
        try {

            TextView headerText = (TextView) view.findViewById(R.id.header);
           // The header shows the statistics string in upper case, and the right arrow is hidden
           // on this screen.
           headerText.setText(getText(R.string.statistics).toString().toUpperCase());
            ImageView rightArrow = (ImageView) view.findViewById(R.id.right_view);
            rightArrow.setVisibility(View.GONE);

            swipeRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            // Pulling down sends a device request through swipeRefreshListener.
            swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
            int color = Color.parseColor("#d5d8dc");
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(color);

            singleDayLayout = (ConstraintLayout) view.findViewById(R.id.single_day_layout);
            multiDayLayout = (LinearLayout) view.findViewById(R.id.multi_day_layout);

            todayButton = (TextView) view.findViewById(R.id.daily);
            weekButton = (TextView) view.findViewById(R.id.weekly);
            monthButton = (TextView) view.findViewById(R.id.monthly);
            yearButton = (TextView) view.findViewById(R.id.yearly);
            // All four period buttons and both data toggles share onClick, which switches on the
            // view id.
            todayButton.setOnClickListener(this);
            weekButton.setOnClickListener(this);
            monthButton.setOnClickListener(this);
            yearButton.setOnClickListener(this);

            stepViewLL = (LinearLayout) view.findViewById(R.id.step_layout);
            stepViewTV = (TextView) view.findViewById(R.id.step_count_text);
            stepViewIM = (ImageView) view.findViewById(R.id.step_image);
            stepViewLL.setOnClickListener(this);

            distanceLL = (LinearLayout) view.findViewById(R.id.distance_layout);
            distanceTV = (TextView) view.findViewById(R.id.distance_text);
            distanceIM = (ImageView) view.findViewById(R.id.distance_image);
            distanceLL.setOnClickListener(this);

            stepCountLabel = (TextView) view.findViewById(R.id.step_count_label);
            dailyStepDistanceImage = (ImageView) view.findViewById(R.id.step_images);
            totalDailyStepCount = (TextView) view.findViewById(R.id.total_daily_step_count);
            stepText = (TextView) view.findViewById(R.id.step_text);

            mTabLayout = (TabLayout) view.findViewById(R.id.tab_graph_layout);
            // The tabs follow the pager's pages; each tab title is the empty string added in
            // UpdateDailyLogChartsData.
            mTabLayout.setupWithViewPager(viewPager);

            graphTotalCountLabel = (TextView) view.findViewById(R.id.graph_title_view);

            // The help icon opens PageViewActivity; see onClick.
            ImageView setupQuestion = (ImageView) view.findViewById(R.id.set_up_question);
            setupQuestion.setOnClickListener(this);

        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    /**
     * Full reset used on creation, on resume and when the fragment is shown again. It reloads the
     * logs and rebuilds the charts for the period selected so far, selects today and steps,
     * redraws, then asks the device for today's count. The order matters: showView reads the
     * selections set just before it, and forceRefreshData only sends a request when today is
     * selected.
     */
    public void startActivity() {
        try {
            GenerateBarChartsData();
            selToolbar = GraphToolBarSelType.today;
            selDataType = DataSelType.steps;
            showView();
            forceRefreshData();
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            Log.d(TAG, "onResume");
            // Every resume runs refreshUI, which returns the screen to today and steps.
            refreshUI();
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged " + hidden);
        // Only becoming visible triggers a refresh; hiding does nothing beyond the superclass.
        if (!hidden) {
            refreshUI();
        }
    }

    private void refreshUI() {
        try {
            startActivity();
            // After the reset, when MoreFragment is found and visible and the host is
            // AdvertiseActivity, the host's background and bottom bar are restored.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(MoreFragment.class.getName());
            if (fragment != null && fragment.isVisible() && getActivity() instanceof AdvertiseActivity) {
                ((AdvertiseActivity)getActivity()).getImageBackground(R.id.activity);
                ((AdvertiseActivity)getActivity()).visibleBottomBar();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    /**
     * Acts only when the device is connected and today is selected. It shows the spinner, asks for
     * today's step count and starts the 5 s timer; later the NOTIFY_TODAY_STEP_COUNT reply or
     * refreshRunnable clears the spinner.
     */
    private void forceRefreshData() {
        try {
            BNSBodyData bnsS = BNSBodyData.getSingleton();
            if (bnsS.isConnected() && selToolbar == GraphToolBarSelType.today) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true); }
                });

                TelverioCommands.sendTodayStepCountCommand();
                startRefreshTimer();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    /**
     * Runs on the end-of-log event. While a daily log request is still pending nothing happens.
     * Once none is pending, DailyLog takes in the received entries, the timers are cancelled, the
     * charts are rebuilt from the database, and the view jumps to the last page.
     */
    private void updateDailyLogEnd() {
        try {
            // Verify all Daily Log data elements have been added
            DailyLog myDailyLog = DailyLog.sharedInstance();

            if (!BNSBodyData.getSingleton().isDailyLogRequestPending()) {
                myDailyLog.updateDailyLogsFromBle();
                cancelRefreshTimer();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Refresh bar charts
                GenerateBarChartsData();
                RefreshBarCharts();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    private void updateDailyLogNewEntry() {

    }

    /**
     * Serves the today-count reply and showContentView: it stops the timers and spinner, then
     * writes today's total. In steps mode a count of 8532 is formatted with no decimals. In
     * distance mode the count goes through ChartDailyLogType.getDistance and is shown with two
     * decimals followed by km or miles.
     */
    private void updateTodayStepCount () {
        try {
            BNSBodyData ble = BNSBodyData.getSingleton();
            cancelRefreshTimer();
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            // useMetric 1 selects km; any other value selects miles. The same rule decides the
            // unit everywhere in this class.
            String localizedUomStrg = (SystemSettings.useMetric == 1) ? getString(R.string.km) : getString(R.string.miles);
            String totalDailyText = (selDataType == DataSelType.steps) ? AppUtil.localizeDoubleToString((double)ble.todayStepCount, 0) :
                    AppUtil.localizeDoubleToString(ChartDailyLogType.getDistance(ble.todayStepCount), 2) + " " + localizedUomStrg;

            totalDailyStepCount.setText(totalDailyText);
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Leaving the screen always clears the spinner.
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    /**
     * Redraw order: the period button styles, then the steps/distance toggle, then the content
     * panel, which may rebuild the pager's current page.
     */
    private void showView() {
        try {
            showGraphToolBarSelection();
            showDataSelection();
            showContentView();
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    private void showGraphToolBarSelection() {
        try {
            // Exactly one period button gets white text and the others get step_sel_color;
            // backgrounds follow in setTextBackgroundGraphType.
            if (selToolbar == GraphToolBarSelType.today) {
                setButtonColors(true, todayButton);
                setButtonColors(false, weekButton);
                setButtonColors(false, monthButton);
                setButtonColors(false, yearButton);
            } else if (selToolbar == GraphToolBarSelType.week) {
                setButtonColors(false, todayButton);
                setButtonColors(true, weekButton);
                setButtonColors(false, monthButton);
                setButtonColors(false, yearButton);
            } else if (selToolbar == GraphToolBarSelType.month) {
                setButtonColors(false, todayButton);
                setButtonColors(false, weekButton);
                setButtonColors(true, monthButton);
                setButtonColors(false, yearButton);
            } else if (selToolbar == GraphToolBarSelType.year) {
                setButtonColors(false, todayButton);
                setButtonColors(false, weekButton);
                setButtonColors(false, monthButton);
                setButtonColors(true, yearButton);
            }
            setTextBackgroundGraphType(selToolbar);
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    /**
     * Each button keeps its left, middle or right rounded shape, and only the selected one uses
     * the _select variant.
     */
    private void setTextBackgroundGraphType(GraphToolBarSelType type) {
        try {
            switch (type) {
                case today:
                    todayButton.setBackgroundResource(R.drawable.round_rectangle_left_select);
                    weekButton.setBackgroundResource(R.drawable.round_rectangle_middle);
                    monthButton.setBackgroundResource(R.drawable.round_rectangle_middle);
                    yearButton.setBackgroundResource(R.drawable.round_rectangle_right);
                    break;

                case week:
                    todayButton.setBackgroundResource(R.drawable.round_rectangle_left);
                    weekButton.setBackgroundResource(R.drawable.round_rectangle_middle_select);
                    monthButton.setBackgroundResource(R.drawable.round_rectangle_middle);
                    yearButton.setBackgroundResource(R.drawable.round_rectangle_right);
                    break;

                case month:
                    todayButton.setBackgroundResource(R.drawable.round_rectangle_left);
                    weekButton.setBackgroundResource(R.drawable.round_rectangle_middle);
                    monthButton.setBackgroundResource(R.drawable.round_rectangle_middle_select);
                    yearButton.setBackgroundResource(R.drawable.round_rectangle_right);
                    break;

                case year:
                    todayButton.setBackgroundResource(R.drawable.round_rectangle_left);
                    weekButton.setBackgroundResource(R.drawable.round_rectangle_middle);
                    monthButton.setBackgroundResource(R.drawable.round_rectangle_middle);
                    yearButton.setBackgroundResource(R.drawable.round_rectangle_right_select);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    /**
     * bSel true gives white text; false gives step_sel_color.
     */
    private void setButtonColors(boolean bSel, TextView button){

        if(bSel){
            button.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }else{
            button.setTextColor(ContextCompat.getColor(mContext, R.color.step_sel_color));
        }
    }

    /**
     * Today shows the single-day panel with the labels and icon for the chosen data type. The
     * total comes from the device only when connected; otherwise StepCountLogic.noDataValue is
     * shown. Any other period shows the pager and jumps to its last page.
     */
    private void showContentView() {
        try {
            if (selToolbar == GraphToolBarSelType.today) {
                singleDayLayout.setVisibility(View.VISIBLE);
                multiDayLayout.setVisibility(View.GONE);
                if (selDataType == DataSelType.steps) {
                    stepCountLabel.setText(R.string.total_step_count);
                    dailyStepDistanceImage.setImageResource(R.drawable.step_circle);
                    stepText.setText(R.string.step_count_text);
                    BNSBodyData bnsS = BNSBodyData.getSingleton();
                    if (bnsS.isConnected()) {
                        updateTodayStepCount();
                    } else {
                        totalDailyStepCount.setText(StepCountLogic.noDataValue);
                    }
                } else {
                    stepCountLabel.setText(R.string.total_distance);
                    dailyStepDistanceImage.setImageResource(R.drawable.distance_circle);
                    stepText.setText(R.string.distance_count_text);
                    BNSBodyData bnsS = BNSBodyData.getSingleton();
                    if (bnsS.isConnected()) {
                        updateTodayStepCount();
                    } else {
                        totalDailyStepCount.setText(StepCountLogic.noDataValue);
                    }
                }
            } else {
                singleDayLayout.setVisibility(View.GONE);
                multiDayLayout.setVisibility(View.VISIBLE);
                RefreshBarCharts();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }


    private void showDataSelection() {
        try {
            // The selected toggle gets a filled background (step_sel_color for steps, green for
            // distance), white text and the _select icon. The other gets a step_unsel_color
            // background, green text and the _unselect icon.
            if (selDataType == DataSelType.steps) {
                stepViewLL.setBackgroundColor(ContextCompat.getColor(mContext, R.color.step_sel_color));
                stepViewTV.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                stepViewIM.setImageResource(R.drawable.step_select);

                distanceLL.setBackgroundColor(ContextCompat.getColor(mContext, R.color.step_unsel_color));
                distanceTV.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                distanceIM.setImageResource(R.drawable.distance_unselect);

            } else {
                stepViewLL.setBackgroundColor(ContextCompat.getColor(mContext, R.color.step_unsel_color));
                stepViewTV.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                stepViewIM.setImageResource(R.drawable.step_unselect);

                distanceLL.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green));
                distanceTV.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                distanceIM.setImageResource(R.drawable.distance_select);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    /**
     * Reloads DailyLog from the database, then rebuilds the chart pages for the current selection;
     * errors are logged under the BLE tag.
     */
    private void GenerateBarChartsData() {
        try {
            // First retrieve data from database and store on charts
            myDailyLog.readDailyLogsFromDatabase();
            UpdateDailyLogChartsData();
        }catch (Exception e) {
            Log.e("BLE","Unexpected error : " + e.toString());
        }

    }

    private void UpdateDailyLogChartsData() {
        try {
            // Today leaves chartDataPages unchanged, so the loop below rebuilds the last multi-day
            // period's pages, or none at first.
            if (selToolbar == GraphToolBarSelType.week) {
                chartDataPages = DailyLog.weeklyDataLog;
            } else if (selToolbar == GraphToolBarSelType.month) {
                chartDataPages = DailyLog.monthlyDataLog;
            } else if (selToolbar == GraphToolBarSelType.year) {
                chartDataPages = DailyLog.yearlyDataLog;
            }


            //### Step2-clear views and reset the view info
            if(myAdpater.getCount()>0){
                myAdpater.removeViews();
            }

            if(barCharts.size()>0){
                barCharts.clear();
            }

            if(graphTitle.size()>0){
                graphTitle.clear();
            }

            // One chart per page. Each page title is replaced by the average text that
            // setupSingleBarChart returns, so after a rebuild every title reflects the current
            // data type.
            for(int i=0;i<chartDataPages.size();i++){

                BarChart barChart = new BarChart(mContext);
                chartDataPages.get(i).title = setupSingleBarChart(barChart, chartDataPages.get(i));

                barCharts.add(barChart);

                // Pages get an empty tab title
                graphTitle.add("");
            }

            //### Step3- Add a collection of views to the adapter
            myAdpater.setViews(barCharts, graphTitle);

        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    /**
     * Chooses step or distance values, the y floor and the value-label decimals, draws the chart,
     * and returns the average text that becomes the page title; on error it returns an empty
     * title.
     */
    private String setupSingleBarChart (BarChart barChart, ChartPageDataType cdata) {
        try {
            String legendLabel = cdata.legend;
            String pageTitle = cdata.title;

            // The distance floor follows the unit: 0.4 for km, 0.2 for miles.
            Double minDistLimit = (SystemSettings.useMetric == 1) ? minDistYLimitkM : minDistYLimit;
            // The returned text depends only on the page's totals, its day count and the data
            // type.
            String displayTitle = updateTitle(pageTitle, cdata);
            if (selDataType == DataSelType.steps) {
                // The last two arguments: steps use minYLimit as the floor with whole-number
                // labels; distance uses the unit floor with two-decimal labels.
                setChart(barChart, cdata.xAxisLabels, cdata.yStepValues, legendLabel, displayTitle, true, minYLimit, false);
            } else {
                setChart(barChart, cdata.xAxisLabels, cdata.yDistValues, legendLabel, displayTitle, false, minDistLimit, true);
            }
            return displayTitle;

        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
            return "";
        }
    }

    /**
     * Builds "<daily_average>: <value> <unit>" in the current locale.
     */
    private String updateTitle (String title, ChartPageDataType cdata) {
        Double averageStepCount = 0.0;

        String localizedDistUnit = (SystemSettings.useMetric == 1) ?
                getString(R.string.km) : getString(R.string.miles);

        String textAverage;
        if(selDataType==DataSelType.steps){
            // The steps average is rounded up: 52000 steps over 7 days is 7428.57, shown as 7429.
            averageStepCount = Math.ceil((double)cdata.totalStepValues / cdata.totalDays);
            textAverage = String.format(AppUtil.getCurrentLocale(), "%s: %d %s", getString(R.string.daily_average), averageStepCount.intValue(), getString(R.string.steps));

        }else{
            // The distance average is not rounded up but formatted to two decimals: 10.5 km over 7
            // days shows as 1.50 km.
            Double averageDistCount = cdata.totalDistValues / cdata.totalDays;
            String distanceString = AppUtil.localizeDoubleToString(averageDistCount, 2);
            textAverage = String.format(AppUtil.getCurrentLocale(), "%s: %s %s", getString(R.string.daily_average), distanceString, localizedDistUnit);
        }

        return textAverage;
    }

    /**
     * Selects the last page (index n - 1 for n pages), tells the adapter its views changed, then
     * redraws that page and its label.
     */
    private void RefreshBarCharts() {
        try {
            int nLen = myAdpater.getCount();
            viewPager.setCurrentItem(nLen - 1);
            myAdpater.notifyDataSetChanged();
            updateSelectedPage(nLen - 1);

        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    /**
     * Period and data-type clicks change the selection, then redraw; the spinner is cleared after
     * every click.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.set_up_question:
                    // The help screen opens with the extra "skip" set to "activity".
                    Intent intent = new Intent(getActivity(), PageViewActivity.class);
                    intent.putExtra("skip","activity");
                    startActivity(intent);
                    break;

                case R.id.daily:
                    // Today needs no chart rebuild, because its panel does not use the pager.
                    selToolbar = GraphToolBarSelType.today;
                    showView();
                    break;

                case R.id.weekly:
                    // Charts are rebuilt before showView, because showContentView jumps to the
                    // last page of whatever the adapter holds.
                    selToolbar = GraphToolBarSelType.week;
                    UpdateDailyLogChartsData();
                    showView();
                    break;

                case R.id.monthly:
                    selToolbar = GraphToolBarSelType.month;
                    UpdateDailyLogChartsData();
                    showView();
                    break;

                case R.id.yearly:
                    selToolbar = GraphToolBarSelType.year;
                    UpdateDailyLogChartsData();
                    showView();
                    break;

                case R.id.step_layout:
                    selDataType = DataSelType.steps;
                    // Charts hold the values of one data type, so they are rebuilt when a period
                    // page is showing; the today panel reads the new type directly.
                    if (selToolbar != GraphToolBarSelType.today)
                        UpdateDailyLogChartsData();
                    showView();
                    break;

                case R.id.distance_layout:
                    selDataType = DataSelType.distance;
                    if (selToolbar != GraphToolBarSelType.today)
                        UpdateDailyLogChartsData();
                    showView();
                    break;
                default:break;

            }
            swipeRefreshLayout.setRefreshing(false);

        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }

    }

    /**
     * Period chosen on the toolbar: today uses the single-day panel, and the rest use the chart
     * pager.
     */
    private enum GraphToolBarSelType {
        today,
        week,
        month,
        year;

    }

    /**
     * The measure shown by the panel and the charts.
     */
    private enum DataSelType {
        steps,
        distance,
    }

    /**
     * Builds one bar chart from index-aligned labels and values. With bStepData, each bar is
     * compared to SystemSettings.dailyGoal, and a goal line plus a right-axis goal label are
     * drawn. Otherwise each bar is compared to the goal converted to distance, and the right axis
     * is hidden. yInc is the smallest allowed y maximum, and bResetEnable selects two-decimal
     * value labels.
     */
    private void setChart(BarChart mBarChart, List<String> xAxisLabels, List<Double> yAxisValues,
                          String legendLabel, String totalDailyText, boolean bStepData, Double yInc,boolean bResetEnable) {
        try {
            List<BarEntry> yValues = new ArrayList<>();
            List<IBarDataSet> bars = new ArrayList<>();
            Double stepCntTotal = 0.0;
            Double maxLeftVal = 0.0;

            mBarChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            // Each chart gets a fresh colour list, so each data set has its own list.
            barColors = new ArrayList<>();
            if (bStepData) {
                // The loop runs over the labels, so yAxisValues needs at least as many entries;
                // bar i sits at x = i.
                for (int i = 0; i < xAxisLabels.size(); i++) {
                    BarEntry stepValue = new BarEntry(i, yAxisValues.get(i).floatValue());
                    // A day at or above the goal is coloured green: with a goal of 10000, 10000
                    // steps is green and 9999 is gray.
                    if (yAxisValues.get(i) >= SystemSettings.dailyGoal) {
                        barColors.add(GOAL_COLOR);
                        bGoalReached = true;
                    }
                    else{
                        barColors.add(GRAPH_GRAY_COLOR);
                    }
                    // maxLeftVal tracks the tallest bar for the y-axis scale, and stepCntTotal
                    // sums all bars.
                    if (yAxisValues.get(i) > maxLeftVal) {
                        maxLeftVal = yAxisValues.get(i);
                    }
                    stepCntTotal += yAxisValues.get(i);
                    yValues.add(stepValue);
                }
            } else {
                for (int i = 0; i < xAxisLabels.size(); i++) {
                    BarEntry stepValue = new BarEntry(i, yAxisValues.get(i).floatValue());

                    // Distance per step comes from the stored step length and the km or mile
                    // factor; the goal distance is dailyGoal times this.
                    double stepDistance = (SystemSettings.useMetric == 1) ?
                            SystemSettings.stepLength * StepCountLogic.distanceToKM :
                            SystemSettings.stepLength * StepCountLogic.distanceToMiles;

                    // Example: if one step were 0.0007 km and the goal 10000 steps, a day of 7 km
                    // or more would be green.
                    if (yAxisValues.get(i) >= SystemSettings.dailyGoal * stepDistance) {
                        barColors.add(GOAL_COLOR);
                        bGoalReached = true;
                    }
                    else{
                        barColors.add(GRAPH_GRAY_COLOR);
                    }
                    if (yAxisValues.get(i) > maxLeftVal) {
                        maxLeftVal = yAxisValues.get(i);
                    }
                    stepCntTotal += yAxisValues.get(i);
                    yValues.add(stepValue);
                }
            }

            // The data set has an empty label; the legend is replaced below by one custom black
            // entry carrying legendLabel.
            BarDataSet set1 = new BarDataSet(yValues, "");

            List<LegendEntry> legends = new ArrayList<>();
            legends.add(new LegendEntry(legendLabel, set1.getForm(), set1.getFormSize(), set1.getFormLineWidth(), set1.getFormLineDashEffect(), ContextCompat.getColor(mContext, R.color.black)));

            mBarChart.getLegend().resetCustom();
            mBarChart.getLegend().setCustom(legends);
            mBarChart.getLegend().setTextSize(11f);
            mBarChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);

            set1.getColors();
            set1.setColors(barColors);
            // bResetEnable true (distance) prints bar values with two decimals; false (steps)
            // prints none.
            set1.setValueFormatter(bResetEnable ? new YValueFormatter(2) : new YValueFormatter(0));


            bars.add(set1);


            if(bStepData) {
                // Horizontal goal line at dailyGoal on the left axis; existing limit lines are
                // cleared first so only this one remains.
                LimitLine llXAxis = new LimitLine(SystemSettings.dailyGoal, "");
                llXAxis.setLineWidth(1f);
                llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                mBarChart.getAxisLeft().getLimitLines().clear();
                mBarChart.getAxisLeft().addLimitLine(llXAxis);
            }

            // X labels are taken from xAxisLabels by bar index, and granularity 1 rules out
            // fractional label positions.
            mBarChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(xAxisLabels));
            mBarChart.getXAxis().setGranularity(1f); // minimum axis-step (interval) is 1

            // The shared label shows this chart's text; updateSelectedPage sets it again for the
            // page actually selected.
            graphTotalCountLabel.setText(totalDailyText);

            mBarChart.getDescription().setText("");
            mBarChart.getDescription().setTextSize(14f);
            BarData data = new BarData(bars);

            // The max value on the y axis for each graph page
            Double yAxisMax = (Double.valueOf(SystemSettings.dailyGoal) > maxLeftVal) ? Double.valueOf(SystemSettings.dailyGoal) : maxLeftVal ;
            // if 2 times the largest value < dailyGoal then scale to the largest value
            if (!bStepData && (maxLeftVal * 2 < Double.valueOf(SystemSettings.dailyGoal)))
                yAxisMax = maxLeftVal;

            // Worked cases: steps with a goal of 10000 and a tallest bar of 8000 give 10000, and a
            // tallest bar of 12500 gives 12500. Distance with a tallest bar of 3.2 and a goal of
            // 10000 gives 3.2, because 6.4 < 10000. A tallest bar of 0.1 km is raised to the 0.4
            // floor.
            if (yAxisMax < yInc)
                yAxisMax = yInc;

            // 20% headroom above the maximum: 10000 becomes 12000 and 0.4 becomes 0.48; the axis
            // always starts at 0.
            mBarChart.getAxisLeft().setAxisMaximum((float)(yAxisMax * 1.2));
            mBarChart.getAxisLeft().setAxisMinimum(0f);
            if (bStepData) {
                // render the labels with goals on the right
                mBarChart.getAxisRight().setEnabled(true);
                // The right axis is scaled only up to the goal and shifted down so its single
                // label lines up with the goal line on the left axis.
                mBarChart.getAxisRight().setAxisMaximum(SystemSettings.dailyGoal);

                float yRAxisOffset;
                float temp;
                // The offset is the pixel height of the band above the goal. With a max of 12000,
                // a goal of 10000 and 600 px of content, 600 / 12000 = 0.05 px per step, and 2000
                // × 0.05 = 100 px. Before the chart is laid out the content height can be 0,
                // giving no offset; SetRightAxis redoes the calculation later.
                float endSize = mBarChart.getAxisLeft().getAxisMaximum() - SystemSettings.dailyGoal;
                float contentHeight =  mBarChart.getContentRect().height();
                float startSize = mBarChart.getAxisLeft().getAxisMaximum();
                temp = contentHeight / startSize;
                yRAxisOffset = endSize * temp;
                mBarChart.getAxisRight().setYOffset(yRAxisOffset);

                mBarChart.getAxisRight().setAxisMinimum(0f);
                // Granularity equal to the goal and a label count of 1 limit the right axis to one
                // label, formatted by GoalAxisValueFormatter.
                mBarChart.getAxisRight().setGranularity(SystemSettings.dailyGoal);

                mBarChart.getAxisRight().setDrawZeroLine(false);
                mBarChart.getAxisRight().setTextColor(GRAPH_GRAY_COLOR);
                mBarChart.getAxisRight().setTextSize(13f);
                mBarChart.getAxisRight().setTypeface(Typeface.DEFAULT_BOLD);
                mBarChart.getAxisRight().setDrawGridLines(false);
                mBarChart.getAxisRight().setDrawAxisLine(false);
                mBarChart.getAxisRight().setLabelCount(1);
                mBarChart.getAxisRight().setValueFormatter(new GoalAxisValueFormatter());



            } else {
                mBarChart.getAxisRight().setEnabled(false);
            }
            mBarChart.getXAxis().setDrawGridLines(false);

            // Touch is off, so bars cannot be highlighted, zoomed or dragged.
            mBarChart.setTouchEnabled(false);

               data.setValueTextSize(9f);

            //###set up the data to views
            mBarChart.setData(data);
            // Data is attached only after the axes are configured; the chart is then relaid out
            // and notified so the new values take effect.
            mBarChart.forceLayout();
            mBarChart.notifyDataSetChanged();


        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }

    }

    /**
     * Places the right-axis goal label for a chart that is already laid out; called on page
     * selection and once after the first layout.
     */
    private void SetRightAxis (BarChart mBarChart) {
        // Distance pages have no goal label; setChart has turned their right axis off.
        if (selDataType != DataSelType.steps)
            return;
        mBarChart.getAxisRight().setEnabled(true);
        mBarChart.getAxisRight().setAxisMaximum(SystemSettings.dailyGoal);
        float pixel =  mBarChart.getAxisLeft().getAxisMaximum();
        float chartHeight =  mBarChart.getContentRect().height();

        // The content height is kept from the first chart that sets it
        if (mContentHeight <= 0)
            mContentHeight = chartHeight;

        // The stored content height goes through AppUtil's convertPixelsToDp and is truncated to a
        // whole number.
        pixel = (float)(int) AppUtil.getInstance().convertPixelsToDp(mContentHeight, getContext());

        // Offset of the goal label from the top of the chart
        pixel = (mBarChart.getAxisLeft().getAxisMaximum() - SystemSettings.dailyGoal) * (pixel / mBarChart.getAxisLeft().getAxisMaximum());
        // With an axis max of 12000, a goal of 10000 and 300 from the conversion, the offset is
        // 2000 × (300 / 12000) = 50.
        mBarChart.getAxisRight().setYOffset(pixel);
        Log.d("RAxis", "RAxis YOffset : " + pixel);
        Log.d("RAxis", "Content Height : " + chartHeight);
        Log.d("RAxis", "mContent Height : " + mContentHeight);

        // A small horizontal gap sits between the chart and the goal label; the remaining settings
        // match those in setChart.
        mBarChart.getAxisRight().setXOffset(2f);

        mBarChart.getAxisRight().setAxisMinimum(0f);
        mBarChart.getAxisRight().setGranularity(SystemSettings.dailyGoal);

        mBarChart.getAxisRight().setDrawZeroLine(false);
        mBarChart.getAxisRight().setTextColor(GRAPH_GRAY_COLOR);
        mBarChart.getAxisRight().setTextSize(13f);
        mBarChart.getAxisRight().setTypeface(Typeface.DEFAULT_BOLD);
        mBarChart.getAxisRight().setDrawGridLines(false);
        mBarChart.getAxisRight().setDrawAxisLine(false);
        mBarChart.getAxisRight().setLabelCount(1);
    }

    /**
     * Waits for the pager container to reach a non-zero height, then removes itself so it acts
     * once, and places the goal label on the last chart.
     */
    class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            viewPagerLayoutHeight = viewPagerLayout.getMeasuredHeight();
            if (viewPagerLayoutHeight > 0) {
                viewPagerLayout.getViewTreeObserver().removeOnGlobalLayoutListener (this);
                if (myAdpater != null) {
                    // The last adapter view is the page RefreshBarCharts makes current.
                    SetRightAxis(((BarChart) barCharts.get(myAdpater.getCount() - 1)));
                }
            }

        }

    }

    /**
     * Receives device events on the main thread after BaseFragment's handleMessageEvent has seen
     * them; events without an id are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent event) {
        try {
            if (event.eventID == null) {
                return;
            }
            handleMessageEvent(event);

            // End-of-log rebuilds the charts, today's count updates the single-day total, and BLE
            // OFF pops the fragment back stack.
            switch (event.eventID) {
                case "MSG_DAILY_LOG_INDEX":
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDailyLogNewEntry();
                        }
                    });
                    break;

                case "MSG_DAILY_LOG_END_OF_LOG":
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDailyLogEnd();
                        }
                    });
                    break;

                case "NOTIFY_TODAY_STEP_COUNT":
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTodayStepCount();
                        }
                    });
                    break;

                case "NOTIFY_DISCONNECTED":
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    break;

                case "BLE OFF":
                    getFragmentManager().popBackStack();
                    break;

                default:break;

            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }


    /**
     * Pull-to-refresh: when connected, today asks for the current step count and other periods ask
     * for the daily logs, then the 5 s timer starts; when not connected the spinner stops at once.
     */
    SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            try {
                BNSBodyData bnsS = BNSBodyData.getSingleton();
                if (bnsS.isConnected()) {
                    if (selToolbar == GraphToolBarSelType.today) {
                        TelverioCommands.sendTodayStepCountCommand();
                    } else {
                        TelverioCommands.sendDailyLogCommands();
                    }
                    startRefreshTimer();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }

            } catch (Exception ex) {
                Log.e(TAG, "Exception : " + ex.getMessage());
            }
        }
    };

    /**
     * Stops both pending timers and the spinner; called when a reply arrives.
     */
    public void cancelRefreshTimer() {
        try {
            cancelRunnable(refreshRunnable);
            cancelRunnable(dailyLogsRefreshRunnable);
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    /**
     * Resets the retry state and schedules the runnable that matches the period after
     * DELAY_DAILY_LOGS_TIME (5000 ms): for today it only stops the spinner, for other periods it
     * checks the daily log request.
     */
    private void startRefreshTimer() {
        try {
            mPetTimer = false;
            retryLogCnt = 0;
            if (selToolbar == GraphToolBarSelType.today) {
                scheduleRunnable(refreshRunnable, DELAY_DAILY_LOGS_TIME);
            } else {
                scheduleRunnable(dailyLogsRefreshRunnable, DELAY_DAILY_LOGS_TIME);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

    /**
     * Today's fallback: if no count arrives within the delay, the spinner just stops.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Multi-day fallback; see handleDailyLogUpdate.
     */
    private Runnable dailyLogsRefreshRunnable = new Runnable() {
        @Override
        public void run() {

            handleDailyLogUpdate();
        }
    };

    /**
     * Runs 5 s after a daily log request. If none is pending, the spinner stops. If one is pending
     * and no resend has been made, the pending flag is cleared, the request is sent again and the
     * check is rescheduled. If the next check still finds it pending, retryLogCnt equals
     * maxRetryCnt and the spinner stops. Unless mPetTimer is set, the wait is therefore at most
     * two intervals, about 10 s.
     */
    private void handleDailyLogUpdate() {
        try {
            BNSBodyData bnsS = BNSBodyData.getSingleton();
            // refreshDone starts true, so a request that is no longer pending ends the refresh.
            boolean refreshDone = true;
            if (bnsS.isDailyLogRequestPending()) {
                if (!mPetTimer) {
                    bnsS.setDailyLogsPending(false);
                    if (retryLogCnt < maxRetryCnt) {
                        Log.d("BLE", "Retrying Daily Log ...");
                        retryLogCnt++;
                        TelverioCommands.sendDailyLogCommands();
                        refreshDone = false;
                    } else {
                        refreshDone = true;
                    }
                } else {
                    // mPetTimer true grants one extra interval: it is cleared, and the check is
                    // rescheduled without resending.
                    if (mPetTimer)
                        mPetTimer = false;
                    refreshDone = false;
                }
            }

            if (refreshDone) {
                swipeRefreshLayout.setRefreshing(false);
            } else {
                scheduleRunnable(dailyLogsRefreshRunnable, DELAY_DAILY_LOGS_TIME);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Exception : " + ex.getMessage());
        }
    }

}
