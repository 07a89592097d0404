/*
 * Drives the settings tab: it opens a chat for a phone number entered through a country code
 * picker, shares the app, opens the store listing and the privacy page, shows a how-to dialog, and
 * turns a repeating notification alarm on or off. The switch state is read from and written to
 * SessionManager. onViewCreated schedules or cancels the alarm to match the stored flag each time
 * the view is created, and the switch listener does the same on each change. setAlarm and
 * cancelAlarm build the same broadcast PendingIntent to AlarmReceiver with request code 201, which
 * lets the cancel find the alarm that setAlarm registered.
 */
package com.ixdavio.statussaver.fragments.tab;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.hbb20.CountryCodePicker;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.adapters.MoreAppsAdapter;
import com.ixdavio.statussaver.appcontroller.AppController;
import com.ixdavio.statussaver.dialogs.HowToWorkFragment;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.interfaces.OnFragmentRefreshListener;
import com.ixdavio.statussaver.notificationservice.AlarmReceiver;
import com.ixdavio.statussaver.sessions.SessionManager;

import java.net.URLEncoder;

public class SettingFragment extends Fragment implements OnFragmentRefreshListener, View.OnClickListener {
    private CountryCodePicker ccp;
    private EditText ed_number;
    private Button btn_start, btn_share, btn_rate;
    private TextView tv_privacy_policy, tv_how_work;
    /**
     * Set by setAlarm; cancelAlarm builds its own matching PendingIntent instead of reading these
     * fields.
     */
    private AlarmManager manager;
    private PendingIntent pendingIntent;
    private Switch sw_push;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initUI(view);
        btn_rate.setOnClickListener(this);
        btn_start.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        tv_privacy_policy.setOnClickListener(this);
        tv_how_work.setOnClickListener(this);
        // The stored flag is applied before the listener is attached, so this setChecked does not
        // fire the listener.
        sw_push.setChecked(SessionManager.getIsNotification());
        sw_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The flag is saved first and then read back to choose whether to schedule or
                // cancel.
                SessionManager.setISNotification(b);
                if (SessionManager.getIsNotification()) {
                    setAlarm();
                } else {
                    cancelAlarm();
                }
            }
        });

        // Runs each time the view is created; setRepeating with a matching PendingIntent replaces
        // the earlier alarm instead of adding a second one.
        if (SessionManager.getIsNotification()) {
            setAlarm();
        } else {
            cancelAlarm();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private void initUI(View view) {
        ccp = view.findViewById(R.id.ccp);
        sw_push = view.findViewById(R.id.sw_push);
        ed_number = view.findViewById(R.id.ed_number);
        btn_start = view.findViewById(R.id.btn_start);
        btn_share = view.findViewById(R.id.btn_share);
        btn_rate = view.findViewById(R.id.btn_rate);
        tv_privacy_policy = view.findViewById(R.id.tv_privacy_policy);
        tv_how_work = view.findViewById(R.id.tv_how_work);
        // Links the picker to the number field, so isValidFullNumber and getFullNumber combine the
        // chosen country code with the typed digits.
        ccp.registerCarrierNumberEditText(ed_number);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The shared Constant.moreAppsList is shown as a horizontal row.
        MoreAppsAdapter adapter = new MoreAppsAdapter(getActivity(), Constant.moreAppsList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onFragmentBack() {
        // Always true, since this tab keeps no selection or inner state that a back press would
        // need to undo.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_privacy_policy:
                privacyPolicy();
                break;
            case R.id.btn_share:
                shareIntent();
                break;
            case R.id.btn_rate:
                rateUs();
                break;
            case R.id.tv_how_work:
                if (getActivity() != null) {
                    HowToWorkFragment.newInstance().show(getActivity().getSupportFragmentManager(), "DownloadingFragment");
                }
                break;
            case R.id.btn_start:
                // If the chosen country code plus the typed digits form a valid number, that full
                // number goes into the send URL; otherwise the field shows an error and takes
                // focus.
                if (ccp.isValidFullNumber()) {
                    System.out.println("NUMBER:::" + ccp.getFullNumber());
                    PackageManager packageManager = getActivity().getPackageManager();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    try {
                        // URLEncoder.encode declares a checked exception; any exception in this
                        // block is shown as a toast with its message.
                        String url = "https://api.whatsapp.com/send?phone=" + ccp.getFullNumber() + "&text=" + URLEncoder.encode("", "UTF-8");
                        // With the intent tied to the chat app's package and checked with
                        // resolveActivity, nothing opens and no message appears when that app is
                        // not installed.
                        i.setPackage("com.whatsapp");
                        i.setData(Uri.parse(url));
                        if (i.resolveActivity(packageManager) != null) {
                            getActivity().startActivity(i);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ed_number.setError("please enter valid number");
                    ed_number.requestFocus();
                }
                break;
        }
    }

    @Override
    public void onFragmentRefresh(Object object) {
    }

    private void privacyPolicy() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.appmaker.example/privacy-policy.html"));
        try {
            // A missing browser raises ActivityNotFoundException, which is reported by a toast.
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), " unable to find browser app", Toast.LENGTH_LONG).show();
        }
    }

    private void rateUs() {
        Toast.makeText(getActivity(), "Thank You", Toast.LENGTH_SHORT).show();
        // The rating event is logged before the store intent, so it is recorded even when no
        // market app opens it.
        Answers.getInstance().logRating(new RatingEvent());
        // The market: scheme targets a store app with this app's package name; without such an
        // app, the catch below shows a toast.
        Uri uri = Uri.parse("market://details?id=" + AppController.getMyInstence().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    private void shareIntent() {
        Answers.getInstance().logShare(new ShareEvent());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, Constant.shareText);
        // A chooser is used, so the user picks the target app each time.
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    private void setAlarm() {
        Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);
        // Request code 201 and flag 0 must stay the same as in cancelAlarm, because the cancel
        // matches on the same request code and an equal intent.
        pendingIntent = PendingIntent.getBroadcast(getActivity(), 201, alarmIntent, 0);
        if (getActivity() != null) {
            manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            if (manager != null) {
                // With RTC_WAKEUP and a start time of now, the first broadcast fires at once and
                // then repeats every 61000 ms, waking the device if it is asleep.
                manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 61000, pendingIntent);
            }
        }
    }

    private void cancelAlarm() {
        // getContext() is used here and getActivity() in setAlarm; both give the same package and
        // the same AlarmReceiver component, so the two PendingIntents match.
        Intent intent = new Intent(getContext(), AlarmReceiver.class);
        final PendingIntent pIntent = PendingIntent.getBroadcast(getContext(), 201, intent, 0);
        if (getActivity() != null) {
            AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // Removes any alarm registered with a matching PendingIntent; if none is registered,
            // it does nothing.
            alarm.cancel(pIntent);
        }
    }
}
