/*
 * Sets up the Android platform layer for the game and handles Play expansion-file downloads and
 * push notifications. onCreate first checks whether a service whose class name contains
 * "Z2AndroidDownloaderService" is enabled and the expansion file is missing; if so it starts the
 * downloader, swaps the activity's content to a progress layout and returns early. Otherwise it
 * creates the game, Google Plus and cloud-messaging services and sets the completion flag that the
 * lifecycle methods check before forwarding to them. Downloader callbacks update the progress
 * widgets and relaunch the activity when the download completes.
 */
package com.peltania.z2common;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class Z2AndroidPlatformSpecific implements IDownloaderClient {

    /**
     * Every push notification is posted with this same id, so a new one replaces the previous one
     * rather than stacking.
     */
    public static final int NOTIFICATION_ID  = 1;
    /**
     * Becomes true only at the end of onCreate when no download is pending; until then
     * gameServices and googlePlus are unset, and the lifecycle methods skip them.
     */
    private boolean expansionInitializationCompleted;
    Z2AndroidExpansionAssetLoader expansionLoader;
    Z2AndroidGameServices gameServices;
    Z2AndroidGooglePlusService googlePlus;
    Z2AndroidGoogleCloudMessaging gcm;
    /**
     * Set when onCreate hands off to the downloader instead of starting the services.
     */
    boolean isExpansionDownloading;

    static void LoadLibs()
    {
    }

    public void Init()
    {
    }

    public void onPause() {
    }

    /**
     * The stub exists only after initializeDownloadUI, so this reconnects to the download service
     * only while a download is in progress.
     */
    public void onResume() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(Z2AndroidAppInfo.getContext());
        }
    }

    /**
     * Returns early, leaving the services unset, whenever a download is started; a later pass with
     * the file present falls through to service setup.
     */
    public void onCreate(Bundle savedInstanceState, Activity activity)
    {
        //see if we have an expansion loader, and if so, make sure we load it
        expansionLoader = new Z2AndroidExpansionAssetLoader();


        // Stays false when no declared service name contains the downloader class name, so no
        // download is attempted.
        boolean enabledDownloader = false;
        try {
            PackageManager pm = Z2AndroidAppInfo.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(Z2AndroidAppInfo.getPackageName(), PackageManager.GET_SERVICES);
            ServiceInfo[] services = pi.services;
            for (ServiceInfo info : services) {
                if (info.name.contains("Z2AndroidDownloaderService")) {
                    enabledDownloader = info.enabled;
                    break;
                }
            }

            Z2Log.info("Service enabledDownloader is: " + enabledDownloader);
            // A download is attempted only when both hold: the downloader service is enabled in
            // the manifest and the expansion file is not yet on the device.
            if (enabledDownloader && !expansionLoader.expansionFileExists()) {
                //need to do download, init downloader ui and kick off service stuff

                // Build an intent that reopens this activity when the user
                // clicks on the download notification.
                Z2Log.info("Creating intent for download");
                Intent launchIntent = Z2AndroidAppInfo.getActivity().getIntent();
                // Targets this same activity class and copies the launch intent's action and
                // categories, so tapping the download notification reopens the app much as the
                // launcher does; CLEAR_TOP drops activities above an existing instance.
                Intent intentToLaunchThisActivityFromNotification = new Intent(
                        Z2AndroidAppInfo.getActivity(), Z2AndroidAppInfo.getActivity().getClass());
                intentToLaunchThisActivityFromNotification
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent
                        .getAction());
                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity from
                // Notification

                Z2Log.info("Creating pendingIntent");
                // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and replaces its
                // extras with this intent's.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        Z2AndroidAppInfo.getActivity(), 0, intentToLaunchThisActivityFromNotification,
                        PendingIntent.FLAG_UPDATE_CURRENT);


                Z2Log.info("Starting download service");
                // Request to start the download
                int startResult = DownloaderClientMarshaller
                        .startDownloadServiceIfRequired(Z2AndroidAppInfo.getContext(),
                                pendingIntent,
                                Z2AndroidDownloaderService.class);

                // Any result other than NO_DOWNLOAD_REQUIRED means the service has been started or
                // is already running, so the game services are deliberately not created yet.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {

                    // The DownloaderService has started downloading the files,
                    // show progress

                    Z2Log.info("Download required Initializing ui! StartResult is " + startResult);
                    initializeDownloadUI();
                    isExpansionDownloading = true;
                    return; // skip loading the assets until after the assets
                    // have downloaded
                } else {
                    Z2Log.info("No download required!");
                }
                // otherwise, download not needed so we fall through to
                // initializing the services
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Reached when no download was needed, the downloader is disabled, or the package lookup
        // threw NameNotFoundException, which is swallowed.
        gameServices = new Z2AndroidGameServices();
        gameServices.onCreate(savedInstanceState, activity);

        googlePlus = Z2AndroidGooglePlusService.getInstance();
        googlePlus.onCreate();

        gcm = new Z2AndroidGoogleCloudMessaging(activity);
        // Cloud messaging is connected only when Play services report SUCCESS; otherwise gcm
        // exists but is never connected.
        boolean playInitiated = isGooglePlayServicesAvailable();
        if(playInitiated)
        {
            gcm.onConnected();
        }

        expansionInitializationCompleted = true;
    }

    public void onStart(Activity activity) {
        // Forwards only after onCreate finished setup; during a download these fields are still
        // unset.
        if(expansionInitializationCompleted) {
            gameServices.onStart(activity);
            googlePlus.onStart();
        }
    }

    /**
     * Before setup completes, this disconnects the downloader stub instead, matching the connect
     * in onResume.
     */
    public void onStop() {
        if(expansionInitializationCompleted) {
            gameServices.onStop();
            googlePlus.onStop();
        } else if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(Z2AndroidAppInfo.getContext());
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data)
    {
        if(expansionInitializationCompleted)
        {
            gameServices.onActivityResult(requestCode, responseCode, data);
            googlePlus.onActivityResult(requestCode, responseCode, data);
        }
    }

    public static boolean isGooglePlayServicesAvailable()
    {
        // Any status other than SUCCESS, for example missing or out of date, counts as
        // unavailable.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(Z2AndroidAppInfo.getActivity().getBaseContext()) == ConnectionResult.SUCCESS;
    }

    public String getPushNotificationToken()
    {
        // Empty string while gcm is unset, for example during an expansion download, or has no
        // token, as without Play services, where gcm is never connected.
        String token = gcm != null ? gcm.getPushNotificationToken() : null;
        return token != null ? token : "";
    }

    public InputStream openAsset(String name) throws IOException
    {
        // Reads through the loader created at the start of onCreate, which runs before the
        // download check.
        return expansionLoader.openAsset(name);
    }

    IDownloaderService mRemoteService;
    @Override
    public void onServiceConnected(Messenger m) {
        Z2Log.info("onServiceConnected !!!");
        // Builds a proxy for sending commands to the service, then hands it this client's
        // messenger so the service can send progress and state updates back.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    IStub mDownloaderClientStub;
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        Z2Log.info("onDownloadProgress");
        // The format strings are looked up by name at runtime, so the layout's resources must
        // define "kilobytes_per_second" and "time_remaining".
        mAverageSpeed.setText(Z2AndroidAppInfo.getActivity().getString(
                Z2AndroidAppInfo.getResourceIdentifier("kilobytes_per_second", "string"),
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(Z2AndroidAppInfo.getActivity().getString(
                Z2AndroidAppInfo.getResourceIdentifier("time_remaining", "string"),
                Helpers.getTimeRemaining(progress.mTimeRemaining)));

        // Shifting by 8 divides both byte counts by 256 to keep them within int range:
        // 3,000,000,000 bytes becomes 11,718,750. Because max and progress are scaled alike, the
        // bar's fill ratio is unchanged.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // Integer percentage from the unscaled longs: 512 of 2048 bytes gives 51200 / 2048 = 25,
        // shown as "25%".
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }

    /**
     * Last state seen; setState changes the status text only when this differs.
     */
    int mState;
    private boolean mStatePaused;

    @Override
    public void onDownloadStateChanged(int newState) {
        Z2Log.info("onDownloadStateChanged");
        setState(newState);
        // Dashboard visibility defaults to shown; cases that leave it alone, such as a pause by
        // request, keep it visible.
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                paused = false;
                indeterminate = true;
                break;
            // While connecting or fetching the URL there is no byte count yet, so the bar is
            // indeterminate.
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                showDashboard = true;
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;

            // Every failure hides the dashboard and shows the resume label, since the download is
            // no longer moving.
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            // Both cellular-permission pauses show the message with the resume-over-cellular and
            // Wi-Fi settings buttons instead of the dashboard.
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            // Finishes the activity and starts it again with its original intent so setup reruns
            // with the file present; the return skips the widget updates below for a finishing
            // activity.
            case IDownloaderClient.STATE_COMPLETED:
                Z2AndroidAppInfo.getActivity().finish();
                Z2AndroidAppInfo.getActivity().startActivity(Z2AndroidAppInfo.getActivity().getIntent());
                return;
            // Unknown states are treated as paused with an indeterminate bar and the dashboard
            // shown.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }
        // Visibility is set only when it differs from the current value, avoiding redundant view
        // updates.
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    /**
     * Tells callers whether onCreate completed setup rather than stopping for a download.
     */
    public boolean platformInitializationComplete() {
        return expansionInitializationCompleted;
    }

    private View mDashboard;
    private View mCellMessage;
    private Button mPauseButton;
    private Button mWiFiSettingsButton;
    private ProgressBar mPB;

    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;

    /**
     * Creates the client stub, which onResume connects to the service, then replaces the
     * activity's content with the "downloader" layout and looks up each widget by resource name.
     * Every progress and state callback uses these fields, so this must run before any download
     * events arrive.
     */
    private void initializeDownloadUI() {
        Activity activity = Z2AndroidAppInfo.getActivity();
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, Z2AndroidDownloaderService.class);
        Z2AndroidAppInfo.getActivity().setContentView(Z2AndroidAppInfo.getResourceIdentifier("downloader", "layout"));
        mPB = (ProgressBar) activity.findViewById(Z2AndroidAppInfo.getResourceIdentifier("progressBar", "id"));
        mStatusText = (TextView) activity.findViewById(Z2AndroidAppInfo.getResourceIdentifier("statusText", "id"));
        mProgressFraction = (TextView) activity.findViewById(Z2AndroidAppInfo.getResourceIdentifier("progressAsFraction", "id"));
        mProgressPercent = (TextView) activity.findViewById(Z2AndroidAppInfo.getResourceIdentifier("progressAsPercentage", "id"));
        mAverageSpeed = (TextView) activity.findViewById(Z2AndroidAppInfo.getResourceIdentifier("progressAverageSpeed", "id"));
        mTimeRemaining = (TextView) activity.findViewById(Z2AndroidAppInfo.getResourceIdentifier("progressTimeRemaining", "id"));
        mDashboard = activity.findViewById(Z2AndroidAppInfo.getResourceIdentifier("downloaderDashboard", "id"));
        mCellMessage = activity.findViewById(Z2AndroidAppInfo.getResourceIdentifier("approveCellular", "id"));
        mPauseButton = (Button) activity.findViewById(Z2AndroidAppInfo.getResourceIdentifier("pauseButton", "id"));
        mWiFiSettingsButton = (Button) activity.findViewById(Z2AndroidAppInfo.getResourceIdentifier("wifiSettingsButton", "id"));

        // Sends pause or continue based on the local flag, then flips the button right away
        // instead of waiting for the service's state callback.
        mPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mStatePaused) {
                    mRemoteService.requestContinueDownload();
                } else {
                    mRemoteService.requestPauseDownload();
                }

                setButtonPausedState(!mStatePaused);
            }
        });

        // Opens the system Wi-Fi settings so the user can join a Wi-Fi network instead of
        // approving cellular data.
        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Z2AndroidAppInfo.getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // Grants cellular downloading, resumes the download and hides the cellular prompt in one
        // tap.
        Button resumeOnCell = (Button) activity.findViewById(Z2AndroidAppInfo.getResourceIdentifier("resumeOverCellular", "id"));
        resumeOnCell.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                        mRemoteService.requestContinueDownload();
                        mCellMessage.setVisibility(View.GONE);
                    }
                });
    }

    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            // The library maps each downloader state to a string resource id for the status line.
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    /**
     * Stores the pause flag that the pause button's handler reads, so the label and the next click
     * action stay in sync.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? Z2AndroidAppInfo.getResourceIdentifier("text_button_resume", "string") :
                                        Z2AndroidAppInfo.getResourceIdentifier("text_button_pause", "string");
        mPauseButton.setText(stringResourceID);
    }

    /**
     * Static and context-based, so it can be called without this object or a running activity.
     * Returns true for any ordinary GCM message, even if building the notification then fails;
     * other message types are left alone and return false.
     */
    public static boolean handlePushNotification(Context context, Intent intent) {
        boolean handled_notification = false;
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            handled_notification = true;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on; the 15000 ms timeout releases the lock on
            // its own, as it is never released explicitly.
            PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "Z2AndroidPushReceiver");
            mWakeLock.acquire(15000);
            try {
                Bundle extras = intent.getExtras();
                // The payload is expected as a JSON string in the "aps" extra whose "alert" field
                // is the message text; a missing or malformed payload ends in the outer catch and
                // no notification.
                String json_info = extras.getString("aps");
                JSONObject jsonObj = new JSONObject(json_info);

                String msg = jsonObj.getString("alert");

                NotificationManager mNotificationManager;
                String appTitle = Z2AndroidAppInfo.getResourceString("z2_activity_name",context);
                // Falls back to "Z2" when the "z2_activity_name" string is not found.
                String title = (appTitle != null ? appTitle : "Z2");
                mNotificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                Resources res = context.getResources();
                String pkgName = context.getPackageName();
                // The activity to open is named by a string resource and loaded by package plus
                // class name; if that class is missing, Class.forName throws into the outer catch.
                String className = res.getString(res.getIdentifier("z2_activity_class_name","string",pkgName));

                Bitmap largeIcon = null;

                // Decoding the large icon is guarded separately, so a failure leaves largeIcon
                // null while the notification is still posted.
                try {
                    largeIcon =  BitmapFactory.decodeResource(context.getResources(), res.getIdentifier("icon", "drawable", pkgName));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // Using the message's hash as the request code gives different texts separate
                // PendingIntents rather than one shared match.
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        msg.hashCode(),
                        new Intent(context, Class.forName(pkgName + "." + className)),
                        0);


                // The small icon and the decoded large icon both come from the "icon" drawable;
                // auto-cancel removes the notification once tapped.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(res.getIdentifier("icon", "drawable", pkgName))
                                .setLargeIcon(largeIcon)
                                .setContentTitle(title)
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(msg))
                                .setAutoCancel(true)
                                .setTicker(msg)
                                .setContentText(msg);

                mBuilder.setContentIntent(contentIntent);

                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            } catch (Exception ex) {
                Z2Log.info("Exception in making notification");
                ex.printStackTrace();
            }
        }
        return handled_notification;
    }
}
