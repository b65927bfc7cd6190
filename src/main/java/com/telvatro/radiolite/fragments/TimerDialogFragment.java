/*
 * Shows a dialog with two modes chosen from a home layout: a wake-up alarm screen and a sleep
 * timer screen. The alarm screen reads any saved alarm time and station from AlarmReceiver. It
 * lets the user pick a station through SearchStationsActivity, whose result comes back in
 * onActivityResult and is kept as the station label's tag, and it hands the chosen time and
 * station back to AlarmReceiver. The sleep timer screen counts down to the end time passed to
 * newInstance with a CountDownTimer, and reports a chosen duration or a cancel to the host through
 * FragmentInterface. Views are only looked up from onActivityCreated onward, since every setup
 * method reads getView().
 */
package com.telvatro.radiolite.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.SearchStationsActivity;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.AlarmReceiver;
import com.telvatro.radiolite.util.AnalyticsLogger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class TimerDialogFragment extends DialogFragment {
    /**
     * Each label starts with its minute count followed by a space; the list click handler parses
     * that leading number, so any new entry must keep the same form.
     */
    private static final String[] SLEEP_TIMER_OPTIONS = {"15 minutes", "20 minutes", "30 minutes", "45 minutes",
            "60 minutes", "90 minutes", "120 minutes"};

    /**
     * Bundle key for the sleep timer's end time in epoch milliseconds, written by newInstance and
     * read in setUpSleepTimer; a value of 0 or less means no timer is running.
     */
    private static final String FRAGMENT_ARG = "fragment_arg";

    /**
     * Set only when the host activity implements FragmentInterface and cleared on detach, so every
     * call through it is null-checked.
     */
    private FragmentInterface mListener;

    private TextView mRemTimeTV;

    private Button mStopTimer;

    /**
     * Created only while a sleep timer is running; cancelled in onDestroy so its ticks stop
     * updating views once the dialog is gone.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Its tag holds the selected Station; a null tag means no station has been picked yet, which
     * blocks setting the alarm.
     */
    private TextView mTvAlarmStation;

    private TimePicker mTimePicker;

    /**
     * Matches the station picker's result in onActivityResult to the request started from the
     * station label.
     */
    private static final int STATION_REQUEST_CODE = 145;

    /**
     * Implemented by the host activity to receive the chosen sleep duration in minutes or the
     * cancellation of a running timer.
     */
    public interface FragmentInterface {
        void onTimerSelected(int minutes);

        void onTimerCancelled();
    }

    public TimerDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title bar and applies the app's alert dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.AppThemeAlertDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_timer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The mode buttons are wired here rather than in onCreateView because initializeTimer
        // calls getView(), which is only available after onCreateView returns.
        initializeTimer();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the station picker is handled; the Station comes back as a
        // Serializable under "station_config" and is stored as the label's tag, where the
        // set-alarm handler reads it.
        if (requestCode == STATION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Serializable stationSerializable = data.getSerializableExtra("station_config");
            mTvAlarmStation.setTag(stationSerializable);//setting tag for station
            mTvAlarmStation.setText(((Station) stationSerializable).getName());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement FragmentInterface leaves mListener null, and sleep timer
        // choices then just close the dialog without being reported.
        if (context instanceof FragmentInterface)
            mListener = (FragmentInterface) context;
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    private void initializeTimer() {
        //clicking on wake up alarm, shows alarm layout
        getView().findViewById(R.id.timer_button_wake_up_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpWakeUpAlarm();
            }
        });

        //clicking on sleep timer, shows sleep timer layout
        getView().findViewById(R.id.timer_button_sleep_timer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setUpSleepTimer();
            }
        });
    }

    private void setUpWakeUpAlarm() {
        //alarm layout show, other layout hide
        getView().findViewById(R.id.timer_ll_home).setVisibility(View.GONE);
        getView().findViewById(R.id.timer_rl_wake_up).setVisibility(View.VISIBLE);

        mTimePicker = getView().findViewById(R.id.timer_tp_timer);

        mTvAlarmStation = getView().findViewById(R.id.timer_tv_select_station);
        mTvAlarmStation.setPaintFlags(mTvAlarmStation.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTvAlarmStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchStationsActivity.class);
                startActivityForResult(intent, STATION_REQUEST_CODE);
            }
        });

        Button stopAlarmButton = getView().findViewById(R.id.timer_button_wu_stop_alarm);
        Button setAlarmButton = getView().findViewById(R.id.timer_button_wu_set_alarm);

        // The button matching the current state is tinted red: Set when an alarm exists, Stop
        // otherwise.
        boolean isAlarmSet = AlarmReceiver.isAlarmExists(getContext());
        int selectedColor = ContextCompat.getColor(getContext(), R.color.red_light);
        if (isAlarmSet)
            setAlarmButton.setTextColor(selectedColor);
        else
            stopAlarmButton.setTextColor(selectedColor);

        Calendar calendarTime = AlarmReceiver.getAlarmTime(getContext());
        Station alarmStation = AlarmReceiver.getAlarmStation(getContext());

        // The picker and station label are pre-filled only when both a saved time and a saved
        // station exist; otherwise the picker keeps its default and the label has no tag.
        if (calendarTime != null && alarmStation != null) {
            mTimePicker.setCurrentHour(calendarTime.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(calendarTime.get(Calendar.MINUTE));

            //tag is set
            mTvAlarmStation.setTag(alarmStation);
            mTvAlarmStation.setText(alarmStation.getName());
        }

        //clicking on stop alarm
        stopAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the stored alarm and logs the event before closing the dialog.
                AlarmReceiver.cancelAlarm(getContext());

                AnalyticsLogger.logEventWakeUpAlarmCancelled(getContext());
                //dismiss dialog
                dismiss();
                Toast.makeText(getContext(), R.string.cancelled, Toast.LENGTH_LONG).show();
            }
        });

        //clicking on set alarm
        getView().findViewById(R.id.timer_button_wu_set_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag means neither a saved alarm nor the station picker supplied a
                // station.
                if (mTvAlarmStation.getTag() == null) {
                    Toast.makeText(v.getContext(), "please select a radio station", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Station station = (Station) mTvAlarmStation.getTag();
                    AnalyticsLogger.logEventWakeUpAlarmSet(getContext());
                    int hour = mTimePicker.getCurrentHour();
                    int minute = mTimePicker.getCurrentMinute();

                    // Starts from the current date and replaces only hour, minute and second, so
                    // picking 07:30 gives today at 07:30:01 local time; milliseconds keep their
                    // current value.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 1);

                    AlarmReceiver.setAlarm(v.getContext(), station, calendar);

                    //dismiss dialog
                    dismiss();
                    Toast.makeText(v.getContext(), R.string.alarm_set, Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    private void setUpSleepTimer() {
        //sleep timer show
        getView().findViewById(R.id.timer_ll_home).setVisibility(View.GONE);
        // The home choices are hidden and the sleep timer layout shown in their place.
        getView().findViewById(R.id.timer_rl_sleep_timer).setVisibility(View.VISIBLE);

        // A missing key makes getLong return 0, which leaves the countdown and stop button hidden.
        long endDate = getArguments().getLong(FRAGMENT_ARG);
        mRemTimeTV = getView().findViewById(R.id.timer_remaining_tv);
        mStopTimer = getView().findViewById(R.id.timer_stop_button);

        if (endDate > 0) {
            long currentMillis = System.currentTimeMillis();
            // For an end time 90 seconds ahead this is 90000, so the countdown starts at 01:30; if
            // the end time has already passed the value is negative and the CountDownTimer
            // finishes at once, hiding both views.
            long millisUntilFinished = endDate - currentMillis;

            setRemainingTimeView(millisUntilFinished);
        } else {
            mRemTimeTV.setVisibility(View.GONE);
            mStopTimer.setVisibility(View.GONE);
        }

        getView().findViewById(R.id.timer_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView listView = getView().findViewById(R.id.timer_list_lv);
        // List positions match SLEEP_TIMER_OPTIONS indexes, which the click handler relies on.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, SLEEP_TIMER_OPTIONS);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For "45 minutes" the split gives "45", reported as 45 minutes; the dialog closes
                // whether or not a listener exists.
                String str = SLEEP_TIMER_OPTIONS[position];

                String minute = str.split(" ")[0];
                if (mListener != null)
                    mListener.onTimerSelected(Integer.parseInt(minute));

                dismiss();
            }
        });
    }


    private void setRemainingTimeView(long milliseconds) {

        // The stop button is wired only here, when a timer is running, because otherwise it is
        // hidden.
        mStopTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onTimerCancelled();

                dismiss();
            }
        });


        // Ticks once a second; each tick formats the remaining milliseconds it is given rather
        // than counting down itself.
        mCountDownTimer = new CountDownTimer(milliseconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into parts: 3725000 ms gives 1 hour, 2 minutes and 5
                // seconds, shown as 1:02:05; under an hour the hours part is dropped, so 65000 ms
                // shows as 01:05.
                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;

                String minutesStr = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
                String secondsStr = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);

                String timeStr = hours > 0 ? String.format("%s:%s:%s", hours, minutesStr, secondsStr)
                        : String.format("%s:%s", minutesStr, secondsStr);

                mRemTimeTV.setText(getString(R.string.sleep_timer_time, timeStr));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the remaining time and stop button are hidden, leaving
                // only the duration list.
                mRemTimeTV.setVisibility(View.GONE);
                mStopTimer.setVisibility(View.GONE);
            }
        };

        mCountDownTimer.start();
    }


    /**
     * Factory to use instead of the constructor: the end time goes into the arguments bundle so it
     * survives the fragment being recreated; pass 0 when no sleep timer is running.
     */
    public static TimerDialogFragment newInstance(long endMilliseconds) {
        TimerDialogFragment fragment = new TimerDialogFragment();
        Bundle args = new Bundle();
        args.putLong(FRAGMENT_ARG, endMilliseconds);
        fragment.setArguments(args);
        return fragment;
    }
}
