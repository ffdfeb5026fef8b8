/*
 * Runs as a job that watches connectivity while the job is active and passes each change on to the
 * assistant. onCreate builds the ConnectivityReceiver with this service as its listener.
 * onStartJob registers it for CONNECTIVITY_ACTION, and onStopJob unregisters it. Changes arrive in
 * onConnectivityChanged, which resyncs and hides the assistant when connected and starts network
 * messages when not.
 */
package com.misaria.sdk;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.misaria.sdk.internal.ConnectivityReceiver;

import unnamed.SdkUtils;

/**
 * Service class used to monitor network state changes.
 * Its functionality is similar to the {@link MisariaNetworkChangeReceiver} class.
 */

public final class NetworkSchedulerService extends JobService implements
        ConnectivityReceiver.ConnectivityListener {

    public static final String logTag = NetworkSchedulerService.class
            .getSimpleName();
    /**
     * Created in onCreate, so it already exists when onStartJob registers it.
     */
    public ConnectivityReceiver connectivityReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(logTag, "Service created");
        connectivityReceiver = new ConnectivityReceiver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(logTag, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, when it was
        // started with startService.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(logTag, "onStartJob" + connectivityReceiver);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Returning true tells JobScheduler the work goes on after this method returns, so the
        // receiver stays registered until onStopJob.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(logTag, "onStopJob");
        // Unregistering a receiver that is not registered throws; the catch logs it and the method
        // still returns true.
        try {
            if (!ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast
                (Lifecycle.State.STARTED) || ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast
                (Lifecycle.State.DESTROYED)) {
                unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception ex) {
            SdkUtils.log('e',logTag, "Network monitoring service already unregistered by system");
        }

        // Returning true asks JobScheduler to reschedule the job.
        return true;
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        // The process lifecycle is CREATED when the app has no started activity, for example while
        // it is in the background. Connectivity changes in that state are ignored.
        if(ProcessLifecycleOwner.get().getLifecycle().getCurrentState() != Lifecycle.State.CREATED) {
            if (connected) {
                MisariaAssistant.syncAssistantData();
                SdkUtils.log('d',logTag, "Network connectivity is back");
                MisariaAssistant.hideAssistant();
            } else {
               MisariaAssistant.startNetworkMessages();
            }
        }
    }

}
