/*
 * Lets the user pick a start and a stop time of day on a linear picker, then saves them as today's
 * timestamps in the session and reports them to a listener. activeField selects which side
 * receives picker touches, and the hour and minute fields hold -1 until a time is loaded from the
 * session or picked. onCreate binds the views before refreshTimeDisplay can run, the click
 * listeners switch the active side, and apply or cancel close the dialog after writing or clearing
 * the stored times. While open it paints the window and navigation bar, and its dismiss listener
 * restores the navigation bar.
 */
package com.garletor.android.view.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.steamcrafted.lineartimepicker.view.LinearTimePickerView;
import com.garletor.android.Interfaces.OnTimePickedListener;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;

import java.util.Calendar;

import me.grantland.widget.AutofitTextView;

public class TimeRangePickerDialog extends Dialog {

    public LinearTimePickerView timePicker;
    public TextView startClock, stopClock;
    public AutofitTextView startLabel, stopLabel;
    /**
     * The side that picker touches edit and that is highlighted: 0 for start, 1 for stop. Any
     * other value skips the highlighting and leaves touches unrecorded.
     */
    public int activeField = 0;
    public OnTimePickedListener onTimePickedListener;

    /**
     * -1 in an hour marks a side with no time, and minutes are only read when the matching hour is
     * set.
     */
    public int startHour = -1, startMinute = -1, stopHour = -1, stopMinute = -1;
    public SessionManager sessionManager;
    public Context context;


    public TimeRangePickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        this.context = context;
        // Held for refreshTimeDisplay, which the click listeners also run. onCreate reads its own
        // copy from the same source.
        sessionManager = AppController.getInstance().getSessionManager();

    }

    /**
     * Loads the saved times into the fields that are still unset (a time picked in this dialog is
     * kept) and highlights the active one. It must run only after onCreate has bound the views.
     */
    public final void refreshTimeDisplay() {
        // A saved time is stored as epoch millis and converted to local hour and minute. For
        // example, a value falling at 9:05 local time becomes startHour 9 and startMinute 5, and
        // shows as "9:05" with the hour unpadded.
        if (startHour == -1 && sessionManager.getStartTime() != -1) {
            try {
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(sessionManager.getStartTime());
                startHour = start.get(Calendar.HOUR_OF_DAY);
                startMinute = start.get(Calendar.MINUTE);
                startClock.setText(startHour + ":" + (startMinute < 10 ? "0" : "") + startMinute);
                // Gray is the inactive look, and the highlighting below may repaint it violet.
                startClock.setBackgroundResource(R.drawable.genre_gradient_gray);
                startClock.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (stopHour == -1 && sessionManager.getStopTime() != -1) {
            try {
                Calendar stop = Calendar.getInstance();
                stop.setTimeInMillis(sessionManager.getStopTime());
                stopHour = stop.get(Calendar.HOUR_OF_DAY);
                stopMinute = stop.get(Calendar.MINUTE);
                stopClock.setText(stopHour + ":" + (stopMinute < 10 ? "0" : "") + stopMinute);
                stopClock.setBackgroundResource(R.drawable.genre_gradient_gray);
                stopClock.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Highlighting runs after loading, so a freshly loaded clock also gets the active color
        // when its side is selected.
        if (activeField == 0) {
            startLabel.setTextColor(Color.BLACK);
            startClock.setBackgroundResource(R.drawable.genre_gradient_violet);
            stopLabel.setTextColor(ContextCompat.getColor(context, R.color.grey_500));
            stopClock.setBackgroundResource(R.drawable.genre_gradient_gray);

        } else if (activeField == 1) {
            stopLabel.setTextColor(Color.BLACK);
            stopClock.setBackgroundResource(R.drawable.genre_gradient_violet);
            startLabel.setTextColor(ContextCompat.getColor(context, R.color.grey_500));
            startClock.setBackgroundResource(R.drawable.genre_gradient_gray);
        }

        // Hiding comes last, so a side still without a time stays gone even though it was just
        // given a background.
        if (startHour == -1) {
            startClock.setVisibility(View.GONE);
        }

        if (stopHour == -1) {
            stopClock.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_picker_dialog);

        startClock = findViewById(R.id.start_clock);
        stopClock = findViewById(R.id.stop_clock);

        startLabel = findViewById(R.id.start_label);
        stopLabel = findViewById(R.id.stop_label);

        // Label and clock share one listener per side, so tapping either one makes that side
        // active.
        stopLabel.setOnClickListener(stopClickListener);
        stopClock.setOnClickListener(stopClickListener);

        startLabel.setOnClickListener(startClickListener);
        startClock.setOnClickListener(startClickListener);


        // Window styling failures are printed and ignored so that the dialog still opens.
        try {
            // Set the background color
            getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.dialog_bg)));

            // The translucent flag is cleared so that the white navigation bar color set below can
            // show. These calls were added in API levels 19 and 21.
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setNavigationBarColor(Color.WHITE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs here because it writes to the clock and label views bound just above.
        refreshTimeDisplay();
        // Undoes the navigation bar changes made above on every dismiss. A Dialog keeps one
        // dismiss listener, so this replaces any listener the caller set before the dialog was
        // created.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    if (Build.VERSION.SDK_INT >= 19) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    }

                    if (Build.VERSION.SDK_INT >= 21) {
                        getWindow().setNavigationBarColor(Color.TRANSPARENT);
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        // Get the time picker from the layout and apply some basic UI customization
        timePicker = findViewById(R.id.time_picker);
        timePicker.setBackgroundColor(Color.WHITE);
        timePicker.setActiveLineColor(Color.BLACK);
        timePicker.setLineColor(Color.GRAY);
        timePicker.setHandleBackgroundColor(ContextCompat.getColor(context, R.color.handle_bg));
        // A touch listener runs before the picker handles the event, so the hour and minute are
        // read in a posted Runnable, after this touch has moved the picker. Returning false leaves
        // the event to the picker.
        timePicker.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                timePicker.post(new Runnable() {
                    @Override
                    public void run() {
                        // Writes the picked time to whichever side is active and reveals its clock
                        // if it was hidden. For example, hour 14 and 7 minutes on the stop side
                        // gives "14:07" with stopHour 14 and stopMinute 7.
                        if (activeField == 0) {
                            if (startClock.getVisibility() == View.GONE) {
                                startClock.setVisibility(View.VISIBLE);
                            }

                            int minutes = timePicker.getMinutes();
                            String strMinute = "";
                            // Minutes below 10 are padded, so 5 minutes shows as ":05".
                            if (minutes >= 10) {
                                strMinute = strMinute + minutes;
                            } else {
                                strMinute = "0" + minutes;
                            }
                            startClock.setText(timePicker.getHour() + ":" + strMinute);
                            startHour = timePicker.getHour();
                            startMinute = timePicker.getMinutes();


                        } else if (activeField == 1) {
                            if (stopClock.getVisibility() == View.GONE) {
                                stopClock.setVisibility(View.VISIBLE);
                            }
                            int minutes = timePicker.getMinutes();
                            String strMinute = "";
                            if (minutes >= 10) {
                                strMinute = strMinute + minutes;
                            } else {
                                strMinute = "0" + minutes;
                            }
                            stopClock.setText(timePicker.getHour() + ":" + strMinute);
                            stopHour = timePicker.getHour();
                            stopMinute = timePicker.getMinutes();
                        }
                    }
                });
                return false;
            }
        });

        final SessionManager sessionManager = AppController.getInstance().getSessionManager();
        // The tutorial is shown on the first creation only, and the flag is cleared at once so
        // later dialogs skip it.
        if (sessionManager.isTimePickerFirstTime()) {
            timePicker.showTutorial();
            sessionManager.setTimePickerFirstTime(false);
        }

        findViewById(R.id.menu_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports 0 for both sides to the listener, then clears both stored times
                // to -1 and cancels every alarm through AppController before closing.
                if (onTimePickedListener != null) {
                    onTimePickedListener.onTimeSet(0, 0);
                }
                sessionManager.setStopTime(-1);
                sessionManager.setStartTime(-1);

                AppController.getInstance().cancelAllAlarms();
                dismiss();
            }
        });

        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before anything is saved. When no listener is set, nothing
                // is stored at all and the session keeps its earlier times.
                dismiss();
                if (onTimePickedListener != null) {
                    long startTime = 0, stopTime = 0;

                    Calendar start = null;
                    Calendar stop = null;

                    if (startHour != -1) {
                        // Each side is built on today's date with only the hour and minute
                        // replaced, so seconds and milliseconds keep the current clock's values:
                        // at 13:20:45, a start of 22:30 becomes today at 22:30:45. A stop earlier
                        // in the day than the start is not moved to the next day.
                        start = Calendar.getInstance();
                        start.setTimeInMillis(System.currentTimeMillis());
                        start.set(Calendar.HOUR_OF_DAY, startHour);
                        start.set(Calendar.MINUTE, startMinute);
                    }

                    if (stopHour != -1) {
                        stop = Calendar.getInstance();
                        stop.setTimeInMillis(System.currentTimeMillis());
                        stop.set(Calendar.HOUR_OF_DAY, stopHour);
                        stop.set(Calendar.MINUTE, stopMinute);
                    }


                    if (start != null) {
                        startTime = start.getTimeInMillis();
                    }

                    if (stop != null) {
                        stopTime = stop.getTimeInMillis();
                    }


                    // An unset side is saved as -1, the stored value for no time; the listener
                    // still gets 0 for it.
                    sessionManager.setStopTime(stop != null ? stopTime : -1);
                    sessionManager.setStartTime(start != null ? startTime : -1);

                    // The analytics event is logged before the listener receives the two
                    // timestamps.
                    Answers.getInstance().logCustom(new CustomEvent("download_schedule_set"));

                    onTimePickedListener.onTimeSet(startTime, stopTime);
                }
            }
        });
    }


    /**
     * Field initializers run before the constructor body, so both click listeners exist when
     * onCreate attaches them. Each one switches the active side and re-runs refreshTimeDisplay,
     * which re-highlights and loads saved times only into sides still unset.
     */
    public View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activeField = 0;
            refreshTimeDisplay();
        }
    };

    public View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activeField = 1;
            refreshTimeDisplay();
        }
    };


    public void setOnTimePickedListener(OnTimePickedListener onTimePickedListener) {
        this.onTimePickedListener = onTimePickedListener;
    }
}
