/*
 * Runs a one-at-a-time download queue on the coolerfall DownloadManager, keeping each item as a
 * DownloadTable row in ObjectBox whose status field steers the flow. addDownloadTask hands a
 * request to the manager, or stores the row as status 5 while any row is in status 1 or 2. The
 * request's callbacks update the row, the shared notification and an update broadcast, and on
 * success or failure call startNextQueued to launch the first status 5 row. Start commands, the
 * LocalBinder, and the cancel, delete and resume methods all feed this path; initialize must fill
 * the fields before use.
 */
package com.garletor.android.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Priority;
import com.garletor.android.Entities.DownloadTable;
import com.garletor.android.Entities.DownloadTable_;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service {

    /**
     * Action of the extra-less broadcast that sendUpdateBroadcast sends after each row change.
     */
    public static String CUSTOM_INTENT = "com.garletor.android.custom_broadcast_intent";
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public SessionManager sessionManager;
    public DownloadManager downloadManager;
    public BoxStore boxStore;
    public Box<DownloadTable> downloadBox;
    /**
     * Returned to bound clients by onBind; created once per service instance.
     */
    public IBinder binder = new LocalBinder();
    /**
     * Bytes written at the previous onProgress call, used for the speed figure; it is shared by
     * every download and is only ever assigned in onProgress.
     */
    public double lastDownloadedBytes = 0;
    /**
     * Manager id of the download last reported by a callback, or -1; onDestroy and onTaskRemoved
     * use it to find the row to mark as status 3.
     */
    public int currentDownloadId = -1;

    /**
     * Starts only the first row with status 5; each success, failure or cancel calls this again,
     * so the queue drains one item at a time.
     */
    public final void startNextQueued() {
        List<DownloadTable> tasks = downloadBox.query().equal(DownloadTable_.status,5).build().find();
        if (tasks.size()>0) {
            DownloadTable table = tasks.get(0);
            // Passes recreate_max_retries false; a status 5 row takes the resubmit branch of
            // addDownloadTask, so it starts only if no row is in status 1 or 2.
            addDownloadTask(table.post_id,table.post_type,table.url,table.quality,table.title,table.genres,table.rate,table.season,table.episode,table.image,false,table.pass_phrase);
        }
    }

    /**
     * Starts, queues or ignores a download keyed by post id, url, quality, season and episode, and
     * returns at once on an empty url.
     */
    public void addDownloadTask(final int post_id, final String post_type, final String url, final String quality,
                                final String title, final String genres, final String rate, final int season,
                                final String episode, final String image, boolean recreate_max_retries,String password) {
        if (url.equals("")){
            return;
        }
        // initialize fills the fields, and the whole call is then repeated from the top with the
        // same arguments.
        if (downloadManager == null || downloadBox == null){
            initialize();
            addDownloadTask(post_id, post_type, url, quality,
                    title, genres, rate, season,
                    episode, image, recreate_max_retries,password);
            return;
        }
        // Looks for an existing row for the same post, url, quality, episode and season; only the
        // first match is used.
        Query<DownloadTable> query = downloadBox.query().equal(DownloadTable_.post_id, post_id).and()
                .equal(DownloadTable_.url, url).and().equal(DownloadTable_.quality, quality).and()
                .equal(DownloadTable_.episode, episode).and().equal(DownloadTable_.season,season).build();
        final DownloadTable currentDownload = query.findFirst();
        // With more than one folder, empty extras are pruned, but folders.get(0) of the list read
        // before pruning is still used; with none, <default storage>/<post_id> is created and
        // used.
        List<String> folders = func.findMoviefolder(this,post_id);
        if (folders != null && folders.size() > 1){
            func.deleteExtraFolderIfEmpty(this,post_id);
        }
        if (folders == null || folders.size() == 0){
            File folder = new File(sessionManager.getDefaultStorage()+"/"+post_id);
            folder.mkdirs();
            folders = new ArrayList<>();
            folders.add(folder.getPath());
        }
        // Takes the extension from the last '.' up to the first '?' or the end, e.g. ".../a.mp4?t=1"
        // and ".../a.mp4" give ".mp4". Throws if the '.' is missing or '?' comes before the last '.'.
        String fileFormat = url.substring(url.lastIndexOf('.'),(url + "?").indexOf("?"));
        String dirPath;
        // Example: tv, season 2, episode "3", quality "720 p" and a url ending ".mp4" gives
        // <folder>/season2/episode3720_p.mp4, while a movie with the same quality gives
        // <folder>/720_p.mp4. Only the season folder is created here.
        if (post_type.equals("tv")){
            dirPath = folders.get(0)+"/"+"season"+season+"/";
            File directory = new File(dirPath);
            if (!directory.isDirectory()){
                directory.mkdirs();
            }
            dirPath = folders.get(0)+"/"+"season"+season+"/"+"episode"+episode+quality.replace(" ","_")+fileFormat;
        }else {
            dirPath = folders.get(0)+"/"+quality.replace(" ","_")+fileFormat;
        }
        Log.e("garletor","downloading : "+url);
        // Built on every call but handed to the manager only in branches that call
        // downloadManager.add. It retries up to 99 times, 6 seconds apart, and reports progress
        // each second, which is why onProgress shows the byte difference as per second. Spaces
        // anywhere in the path become underscores.
        final DownloadRequest downloadRequest = new DownloadRequest.Builder().url(url).retryTime(99)
                .retryInterval(6,TimeUnit.SECONDS).progressInterval(1,TimeUnit.SECONDS)
                .priority(Priority.HIGH)
                .destinationFilePath(dirPath.replace(" ","_"))
                .downloadCallback(new DownloadCallback() {
            // Each callback finds its row by the manager's download id, so nothing is updated if
            // no row holds that id. onStart clears the pending id saved by onDestroy or
            // onTaskRemoved, records the total size and sets status 1.
            @Override public void onStart(int downloadId, long totalBytes) {
                super.onStart(downloadId, totalBytes);
                currentDownloadId = downloadId;
                sessionManager.setPendingDlId(-1);
                Log.e("garletor","onStart  id: "+downloadId + "   totalBytes: "+totalBytes);
                DownloadTable currentDownload = downloadBox.query().equal(DownloadTable_.download_id,downloadId).build().findFirst();
                if (currentDownload != null){
                    currentDownload.file_size = func.mformatFileSize(totalBytes);
                    currentDownload.status = 1;
                    downloadBox.put(currentDownload);
                    sendUpdateBroadcast();
                }
            }

            // Status 4 keeps the row out of the status 1 or 2 count, so a task added during a
            // retry starts at once instead of queuing.
            @Override public void onRetry(int downloadId) {
                super.onRetry(downloadId);
                Log.e("garletor","onRetry  id: "+downloadId);
                currentDownloadId = downloadId;
                DownloadTable currentDownload = downloadBox.query().equal(DownloadTable_.download_id,downloadId).build().findFirst();
                if (currentDownload != null){
                    currentDownload.status=4;
                    currentDownload.dl_speed = "0 kb/s";
                    downloadBox.put(currentDownload);
                    sendUpdateBroadcast();
                    notificationBuilder
                            .setContentTitle("در حال تلاش مجدد")
                            .setContentText("Retrying "+currentDownload.title)
                            .setSmallIcon(android.R.drawable.stat_notify_sync);
                    // Every notification uses id 123456, the same id initialize passes to
                    // startForeground, so each update replaces the foreground notification.
                    notificationManager.notify(123456, notificationBuilder.build());
                }
            }

            @Override public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
                super.onProgress(downloadId, bytesWritten, totalBytes);
                // Uses doubles so the percentage is fractional; an unknown size (totalBytes 0 or
                // less) shows 0 and an indeterminate bar.
                double bytesWrittenD = Double.valueOf(bytesWritten);
                double totalBytesD = Double.valueOf(totalBytes);
                currentDownloadId = downloadId;
                Log.e("garletor","onProgress  id: "+downloadId +"  percent: "+bytesWrittenD * 100 / totalBytesD);
                final DownloadTable currentDownload = downloadBox.query().equal(DownloadTable_.download_id,downloadId).build().findFirst();
                if (currentDownload != null){
                    currentDownload.status=2;
                    currentDownload.dled_size = func.mformatFileSize(bytesWritten);
                    currentDownload.file_size = func.mformatFileSize(totalBytes);
                    // Speed is the bytes since the previous callback: 1,500,000 written after
                    // 1,000,000 shows 500,000 bytes formatted plus "/s". The row's percent keeps
                    // the fraction, e.g. 1,500,000 of 6,000,000 gives 25.0.
                    currentDownload.dl_speed = func.mformatFileSize((long) (bytesWrittenD - lastDownloadedBytes))+"/s";
                    currentDownload.percent = totalBytes > 0 ? bytesWrittenD * 100 / totalBytesD : 0;
                    downloadBox.put(currentDownload);
                    sendUpdateBroadcast();
                    notificationBuilder
                            .setContentTitle("Speed: "+func.mformatFileSize((long) (bytesWrittenD - lastDownloadedBytes))+"/s")
                            .setContentText("Downloading "+currentDownload.title)
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setProgress(100, totalBytes > 0 ? (int) (bytesWritten * 100 / totalBytes) : 0, totalBytes <= 0);
                    notificationManager.notify(123456, notificationBuilder.build());
                }
                // Saved even when no row matched, so the next speed figure is measured from this
                // call.
                lastDownloadedBytes = bytesWrittenD;
            }

            @Override public void onSuccess(int downloadId, String filePath) {
                super.onSuccess(downloadId, filePath);
                Log.e("garletor","onSuccess  id: "+downloadId+"  filePath: "+filePath);
                DownloadTable currentDownload = downloadBox.query().equal(DownloadTable_.download_id,downloadId).build().findFirst();
                if (currentDownload != null){
                    // Status 6 rows are skipped by the start command's reset and by every resubmit
                    // branch of addDownloadTask. currentDownloadId -1 makes onTaskRemoved skip row
                    // marking.
                    currentDownload.status=6;
                    currentDownload.download_id = -10;
                    downloadBox.put(currentDownload);
                    currentDownloadId = -1;
                    sendUpdateBroadcast();
                    notificationManager.cancel(123456);
                    notificationBuilder
                            .setContentTitle("دانلود با موفقیت انجام شد")
                            .setContentText(currentDownload.title)
                            .setSmallIcon(android.R.drawable.stat_sys_download_done);
                    notificationManager.notify(123456, notificationBuilder.build());
                    // The next queued row starts only when this download's row was found; without
                    // a row the queue is not advanced here.
                    startNextQueued();
                }
            }

            @Override public void onFailure(int downloadId, int statusCode, String errMsg) {
                super.onFailure(downloadId, statusCode, errMsg);
                Log.e("garletor","onFailure  id: "+downloadId+"  statusCode: "+statusCode +"   message: "+errMsg);
                DownloadTable currentDownload = downloadBox.query().equal(DownloadTable_.download_id,downloadId).build().findFirst();
                if (currentDownload != null){
                    // Status 3 rows are resubmitted by addDownloadTask without needing
                    // recreate_max_retries.
                    currentDownload.status=3;
                    currentDownload.dl_speed = "0 kb/s";
                    currentDownload.download_id = -20;
                    currentDownloadId=-1;
                    downloadBox.put(currentDownload);
                    sendUpdateBroadcast();
                    notificationManager.cancel(123456);
                    startNextQueued();
                }
            }
        }).build();


        // New item: if any row is in status 1 or 2, it is stored as status 5 with download_id -1
        // and a broadcast. Otherwise it goes to the manager and is stored as status 1 under the
        // returned id, with no broadcast until onStart.
        if (currentDownload == null){
            int count_max_downloads = downloadBox.query().equal(DownloadTable_.status,2).or().equal(DownloadTable_.status,1)
                    .build().find().size();
            if (count_max_downloads > 0){
                DownloadTable fdownload = new DownloadTable(post_id,post_type,5, -1, url,quality,title,genres
                        ,rate,"0KB","0KB",season,episode,image,0,"0 kb/s",password);
                downloadBox.put(fdownload);
                sendUpdateBroadcast();
            }else {
                if (downloadManager != null) {
                    try {
                        int downloadId = downloadManager.add(downloadRequest);
                        // The row is saved only after add returns; if add throws, the exception is
                        // logged and no row is stored.
                        DownloadTable download = new DownloadTable(post_id,post_type,1, downloadId, url,quality,title,genres,rate,"0KB","0KB",season,episode,image,0,"0 kb/s",password);
                        downloadBox.put(download);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(currentDownload.status == 1 || currentDownload.status == 3 || currentDownload.status == 5){
            int count_max_downloads = downloadBox.query().equal(DownloadTable_.status,2).or().equal(DownloadTable_.status,1)
                    .build().find().size();
            if (count_max_downloads > 0){
                currentDownload.status = 5;
                downloadBox.put(currentDownload);
                sendUpdateBroadcast();
            }else {
                if (downloadManager != null) {
                    try {
                        int downloadId = downloadManager.add(downloadRequest);
                        currentDownload.download_id = downloadId;
                        downloadBox.put(currentDownload);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if (currentDownload.status != 6 ){
            if (recreate_max_retries){
                if (downloadManager != null && downloadBox != null) {
                    try {
                        int downloadId = downloadManager.add(downloadRequest);
                        currentDownload.download_id = downloadId;
                        downloadBox.put(currentDownload);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Called from onCreate, onBind and every onStartCommand, so the channel, builder and
     * foreground call are redone each time and the callbacks then write to the new builder.
     */
    public final void initialize(){
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("garletor_channel", "garletor",NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationBuilder = new NotificationCompat.Builder(this,"garletor_channel");
        // Tapping the notification opens MainActivity with extra wts = 1; FLAG_UPDATE_CURRENT
        // refreshes that extra on an existing matching PendingIntent.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), MainActivity.class).putExtra("wts",1), PendingIntent.FLAG_UPDATE_CURRENT));
        notificationBuilder
                .setContentTitle("مدیریت دانلود یک مووی")
                .setContentText("")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.notif_icon);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(123456, notificationBuilder.build());
        }
        sessionManager = AppController.getInstance().getSessionManager();
        boxStore = AppController.getInstance().getBoxStore();
        downloadBox = boxStore.boxFor(DownloadTable.class);
        downloadManager = AppController.getInstance().getDownloadManager();
    }

    /**
     * Carries no extras, so receivers must re-read the box to see what changed.
     */
    public final void sendUpdateBroadcast(){
        Intent intent = new Intent();
        intent.setAction(CUSTOM_INTENT);
        sendBroadcast(intent);
    }

    /**
     * Gives a client in the same process that binds through onBind direct access to the service's
     * public methods.
     */
    public class LocalBinder extends Binder {
        public DownloadService getServerInstance(){
            return DownloadService.this;
        }
    }

    /**
     * fileId is the row's box id, not the manager id. The manager download is cancelled, the row
     * set to status 3, and the next queued row started. With no matching row, every manager
     * download is cancelled and the queue restarted.
     */
    public void cancelDownload(final long fileId){
        if (downloadManager != null && downloadBox != null) {
            try {
                DownloadTable download_file = downloadBox.query().equal(DownloadTable_.id, fileId).build().findFirst();
                if (download_file != null) {
                    currentDownloadId = -1;
                    downloadManager.cancel(download_file.download_id);
                    download_file.status = 3;
                    download_file.dl_speed = "0 kb/s";
                    downloadBox.put(download_file);
                    sendUpdateBroadcast();
                    notificationManager.cancel(123456);
                    startNextQueued();
                }else{
                    downloadManager.cancelAll();
                    startNextQueued();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // initialize fills the missing fields, then the same call is repeated.
            initialize();
            cancelDownload(fileId);
        }
    }

    /**
     * Removes a row and its completed file, located by func.findEpisodeWithUrl or func.findMovie.
     * An empty path only shows a toast, and the row is still removed and the queue advanced.
     */
    public void deleteFinishedDownload(final long fileId){
        if (downloadManager != null && downloadBox != null) {
            try {
                DownloadTable download_file = downloadBox.query().equal(DownloadTable_.__ID_PROPERTY, fileId).build().findFirst();
                if (download_file != null) {
                    notificationManager.cancel(123456);
                    // The notification and currentDownloadId are cleared whether or not this row
                    // was the one running.
                    currentDownloadId = -1;
                    downloadManager.cancel(download_file.download_id);
                    String file_path = "";
                    if (download_file.post_type.equals("tv")){
                        file_path = func.findEpisodeWithUrl(this,download_file.post_id,download_file.season,download_file.episode,download_file.quality,download_file.url);
                    }else {
                        file_path = func.findMovie(this,download_file.post_id,download_file.quality,download_file.url);
                    }
                    if (file_path.equals("")){
                        Toast.makeText(this, "محل فایل دانلود پیدا نشد", Toast.LENGTH_SHORT).show();
                    }else {
                        File file = new File(file_path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    downloadBox.remove(download_file);
                    sendUpdateBroadcast();
                    startNextQueued();
                }else{
                    downloadManager.cancelAll();
                    startNextQueued();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            initialize();
            deleteFinishedDownload(fileId);
        }
    }

    /**
     * Works like deleteFinishedDownload but deletes the temporary file found by
     * func.findTempEpisode or func.findTempMovie, and first prunes empty extra folders for the
     * post as addDownloadTask does.
     */
    public void deletePendingDownload(final long fileId){
        if (downloadManager != null && downloadBox != null) {
            try {
                DownloadTable download_file = downloadBox.query().equal(DownloadTable_.id, fileId).build().findFirst();
                if (download_file != null) {
                    notificationManager.cancel(123456);
                    currentDownloadId = -1;
                    downloadManager.cancel(download_file.download_id);
                    List<String> folders = func.findMoviefolder(this,download_file.post_id);
                    if (folders != null && folders.size() > 1){
                        func.deleteExtraFolderIfEmpty(this,download_file.post_id);
                    }
                    String file_path = "";
                    if (download_file.post_type.equals("tv")){
                        file_path = func.findTempEpisode(this,download_file.post_id,download_file.season,download_file.episode,download_file.quality,download_file.url);
                    }else {
                        file_path = func.findTempMovie(this,download_file.post_id,download_file.quality,download_file.url);
                    }
                    if (file_path.equals("")){
                        Toast.makeText(this, "محل فایل موقت دانلود پیدا نشد", Toast.LENGTH_SHORT).show();
                    }else {
                        File file = new File(file_path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    downloadBox.remove(download_file);
                    sendUpdateBroadcast();
                    startNextQueued();
                }else{
                    downloadManager.cancelAll();
                    startNextQueued();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            initialize();
            deletePendingDownload(fileId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        initialize();
        return binder;

    }

    @Override public void onCreate() {
        super.onCreate();
        initialize();
    }

    /**
     * Marks the row of the last reported download as status 3 and stores its box id as pending. A
     * later onStartCommand without extras then resumes it through resumeDownload with
     * recreate_max_retries true.
     */
    @Override public void onDestroy() {
        DownloadTable currentDownload = downloadBox.query().equal(DownloadTable_.download_id,currentDownloadId).build().findFirst();
        if (currentDownload != null) {
            currentDownload.status = 3;
            downloadBox.put(currentDownload);
            sessionManager.setPendingDlId(currentDownload.id);
        }
        notificationManager.cancel(123456);
        super.onDestroy();
    }

    /**
     * Retries initialize until both the box and the manager exist; a missing row is skipped.
     */
    public void resumeDownload(final long fileId, boolean recreate_max_retries) {
        if (downloadBox != null) {
            DownloadTable download = downloadBox.query().equal(DownloadTable_.id, fileId).build().findFirst();
            if (downloadManager != null && download != null) {
                // A status 6 row also reaches this call, and addDownloadTask does nothing with it.
                addDownloadTask(download.post_id, download.post_type, download.url, download.quality, download.title,
                        download.genres, download.rate, download.season, download.episode, download.image, recreate_max_retries,download.pass_phrase);
            } else if (download != null) {
                initialize();
                resumeDownload(fileId, recreate_max_retries);
            }
        } else {
            initialize();
            resumeDownload(fileId, recreate_max_retries);
        }
    }

    /**
     * initialize runs first on every command. Extras are checked in the order start, stop,
     * post_id, so one intent triggers only one of them; an intent with none, or a null intent,
     * falls through to the pending-id resume.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initialize();
        if (intent != null && intent.getBooleanExtra("start",false)) {
            if (downloadBox != null) {
                // start: the manager is emptied, every unfinished row becomes status 5 with
                // download_id -30, and startNextQueued launches the first. Since none is left in
                // status 1 or 2, the others follow one by one as each ends.
                List<DownloadTable> attempt = downloadBox.query().notEqual(DownloadTable_.status, 6).build().find();
                if (attempt.size()>0) {
                    if (downloadManager != null) {
                        try {
                            // Cancel all downloads
                            downloadManager.cancelAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (DownloadTable download : attempt) {
                        download.status = 5;
                        download.download_id = -30;
                    }
                    downloadBox.put(attempt);
                    startNextQueued();
                }
            }
        }else if (intent != null && intent.getBooleanExtra("stop",false)) {
            if (downloadBox != null) {
                List<DownloadTable> attempt = downloadBox.query().notEqual(DownloadTable_.status, 6).build().find();
                if (attempt.size()>0) {
                    if (downloadManager != null) {
                        try {
                            // Cancel all downloads
                            downloadManager.cancelAll();
                            downloadManager.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (DownloadTable download : attempt) {
                        download.status = 3;
                        download.download_id = -20;
                    }
                    downloadBox.put(attempt);
                }
            }
            if (notificationManager != null) {
                try {
                    notificationManager.cancelAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sendUpdateBroadcast();
            stopForeground(true);
            stopSelf();
        }else if (intent != null && intent.getIntExtra("post_id",0) != 0) {
            addDownloadTask(intent.getIntExtra("post_id",0),intent.getStringExtra("post_type"),
                    intent.getStringExtra("url"),intent.getStringExtra("quality"),
                    intent.getStringExtra("title"),intent.getStringExtra("genres"),
                    intent.getStringExtra("rate"),intent.getIntExtra("season",0),
                    intent.getStringExtra("episode"),intent.getStringExtra("image"),false,intent.getStringExtra("pass_phrase"));
        }else if (sessionManager.getPendingDlID() != -1){
            resumeDownload(sessionManager.getPendingDlID(),true);
        }
        // Returns the Service default, START_STICKY on current target SDKs, so the system may
        // restart the service with a null intent that reaches the pending-id branch.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only if a download was reported running is its row marked status 3 and saved as pending.
        // currentDownloadId is reset to -1 by success, failure, cancel and both deletes.
        if (currentDownloadId != -1) {
            DownloadTable currentDownload = downloadBox.query().equal(DownloadTable_.download_id, currentDownloadId).build().findFirst();
            if (currentDownload != null) {
                currentDownload.status = 3;
                downloadBox.put(currentDownload);
                sessionManager.setPendingDlId(currentDownload.id);
            }
            notificationManager.cancel(123456);
        }
        stopForeground(true);
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }
}
