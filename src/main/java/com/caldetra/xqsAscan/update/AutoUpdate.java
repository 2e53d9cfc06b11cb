/*
 * Checks a server for a newer app version and, when the reported version number exceeds the
 * installed versionCode, downloads the package through the system DownloadManager and opens the
 * installer. StartWork requests the version info, and Update compares versions and uses the shared
 * DownloadStatus field to refuse a second download. Download enqueues the request and registers a
 * receiver that handles one completion. Install checks the package name and signatures against the
 * installed app before launching the installer. A Context must be set with setmActivity before
 * StartWork, and the singleton keeps downloadId, dir and DownloadStatus between these steps.
 */
package com.caldetra.xqsAscan.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.caldetra.xqsAscan.Constants;
import com.caldetra.xqsAscan.bean.UpdateBean;
import com.caldetra.xqsAscan.http.CheckTicketManager;
import com.caldetra.xqsAscan.util.LogUtil;
import com.caldetra.xqsAscan.util.NetUtils;
import com.caldetra.xqsAscan.util.ToastUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class AutoUpdate {
    /**
     * Used for toasts, system services, package lookups and receiver registration; StartWork and
     * Update return early while it is null.
     */
    private Context mActivity;

    public Context getmActivity() {
        return mActivity;
    }

    public void setmActivity(Context mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Single shared instance, so every caller sees the same DownloadStatus and downloadId.
     */
    public static AutoUpdate update = new AutoUpdate();
    private DownloadManager downloadManager;
    private File dir;
    private BroadcastReceiver receiver;
    /**
     * Id returned by enqueue; the completion receiver compares each broadcast's id against it so
     * that completions of other downloads are ignored.
     */
    private long downloadId;

    /**
     * Zero (UnKnow) until Update starts a download and sets it to Downloading; reset to UnKnow on
     * a failed download, an install attempt, a missing file, a failed check or an exception in
     * Update.
     */
    private int DownloadStatus;

    public int UnKnow = 0;
    public int Downloading = 1;

    private AutoUpdate() {

    }

    public static AutoUpdate getInstance() {
        return update;
    }

    /**
     * Needs a network connection; the response arrives asynchronously, so the version comparison
     * happens after this method returns.
     */
    public void StartWork() {

        if (mActivity == null) {
            return;
        }

        boolean isConnect = NetUtils.isConnected(mActivity);
        if (!isConnect) {
            Toast.makeText(mActivity, "未连接到网络", Toast.LENGTH_SHORT).show();
            return;
        }
        CheckTicketManager manager = CheckTicketManager.init();
        manager.updateVersion(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                Gson gson = new Gson();

                // Re-serialising the JSONObject to text lets Gson bind its fields to UpdateBean.
                UpdateBean bean = gson.fromJson(jsonObject.toString(), UpdateBean.class);

                if (bean != null) {

                    int code = bean.getCode();

                    if (code == 0) {

                        UpdateBean.DataBean dataBean = bean.getData();

                        String downloadUrl = dataBean.getDownloadUrl();
                        LogUtil.d("downloadUrl=" + downloadUrl);
                        // Compared as an integer against the local versionCode, e.g. server 12
                        // against local 11 starts a download, while 11 against 11 does not.
                        int serverVersion = dataBean.getNowVersion();
                        Update(serverVersion, downloadUrl);

                    } else {
                        ToastUtils.showToast(mActivity, "请求自动更新失败");
                        LogUtil.e("请求自动更新失败=" + bean.getMessage());
                    }
                } else {
                    ToastUtils.showToast(mActivity, "请求自动更新失败");
                    LogUtil.e("请求自动更新失败=" + jsonObject);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.showToast(mActivity, "请求自动更新失败");
                LogUtil.e("请求自动更新失败=" + volleyError);
            }
        });
    }

    /**
     * Starts a download only when the server version is newer and none is already running. Any
     * exception here is printed, the status goes back to UnKnow and the flow stops.
     */
    private void Update(int serverVersion, String downloadUrl) {

        if (mActivity == null) {
            return;
        }
        try {
            // Returns 0 if the package lookup fails, so any positive server version then counts as
            // newer.
            int localVersion = getVersionCode();


            boolean isUpdate = Compare(localVersion, serverVersion);
            if (isUpdate) {
                //如果正在下载
                if (getDownloadStatus() == Downloading) {
                    Toast.makeText(mActivity, "正在下载!", Toast.LENGTH_SHORT).show();

                } else {
                    // Set before Download, so a second StartWork during the download shows a toast
                    // instead of enqueuing again.
                    DownloadStatus = Downloading;
                    Download(downloadUrl);
                }
            } else {
                DownloadStatus = UnKnow;
                LogUtil.d("不需要下载新版本");
                Toast.makeText(mActivity, "已经是最新版本", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the status lets a later StartWork try again after an exception, for example
            // one raised while building the request in Download.
            DownloadStatus = UnKnow;
        }
    }

    /**
     * Strictly less than: equal versions return false, so no download happens.
     */
    private boolean Compare(int localVersion, int serverVersion) {
        boolean isUPdate = false;
        if (localVersion < serverVersion) {
            isUPdate = true;
        }
        return isUPdate;
    }

    private void Download(final String downloadUrl) {

        LogUtil.e("下载地址" + downloadUrl);
        downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Install looks for the package in this same dir, which only this method assigns, so
        // Install can run only after a Download.
        dir = new File(Environment.getExternalStorageDirectory() + "/ScanApk/");
        LogUtil.e("dir=" + dir.getAbsolutePath());
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            LogUtil.e("创建目录的状态=" + mkdirs);
        }

        // Any package left from an earlier run at this fixed path is deleted before the new one is
        // requested to the same location.
        File file = new File(dir.getAbsolutePath(), Constants.ApkName);
        LogUtil.e("file=" + file.getPath());

        //删除指定路径的文件
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
        }


        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationUri(Uri.fromFile(file));//设置下载文件存放的路径
        request.setAllowedOverRoaming(false);//漫游时不下载
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // Derived from the URL's extension; for a URL ending in .apk this is the Android package
        // type, and an unknown extension can give null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
        request.setMimeType(mimeString);//设置文件属性
        request.setTitle("检票App");
        request.setDescription("正在下载");//设置推送
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);//通知栏可见
        request.setVisibleInDownloadsUi(true);//设置下载管理界面可见

        // downloadId must hold the new id before the receiver below compares broadcasts against
        // it.
        downloadId = downloadManager.enqueue(request);
        /**
         * 监听下载完成的广播
         */
        IntentFilter intFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //检查是否下载完毕
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // A broadcast without the id extra yields -1, and any non-matching id is ignored
                // while the receiver stays registered.
                if (downloadId == id) {
                    // Unregistering on the first matching broadcast means each Download call
                    // handles one completion for its own id.
                    context.unregisterReceiver(this);

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int status = c.getInt(c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Paused, pending and running states need no action and leave
                        // DownloadStatus at Downloading; success goes to Install, and failure
                        // resets the status, removes the entry from DownloadManager and shows a
                        // toast.
                        switch (status) {
                            case DownloadManager.STATUS_PAUSED:
                            case DownloadManager.STATUS_PENDING:
                            case DownloadManager.STATUS_RUNNING:
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                Install();
                                break;
                            case DownloadManager.STATUS_FAILED:
                                DownloadStatus = UnKnow;
                                downloadManager.remove(downloadId);
                                ToastUtils.showToast(mActivity, "下载失败");
                                break;
                        }

                    }
                    c.close();
                }
            }
        };
        mActivity.registerReceiver(receiver, intFilter);
    }

    /**
     * Runs the signature check before launching the installer; the status returns to UnKnow once
     * the installer is launched or fails to open, or when the file is missing.
     */
    private void Install() {
        // Same dir and name as the destination that Download gave the request.
        File apk = new File(dir, Constants.ApkName);

        if (apk.exists()) {
            LogUtil.e("apk=" + apk.getAbsolutePath());

            // Blocks installation unless the archive parses, names this app's package and carries
            // the same signatures as the installed app.
            if (!isSignedLikeInstalled(apk)) {
                DownloadStatus = UnKnow;
                ToastUtils.showToast(mActivity, "安装包校验失败");
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            try {
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(mActivity, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT);
            }

            // Reset after a launch attempt as well, since the receiver is gone and nothing tracks
            // the installer's outcome.
            DownloadStatus = UnKnow;
        } else {
            DownloadStatus = UnKnow;
            ToastUtils.showToast(mActivity, "文件不存在");
        }
    }

    /**
     * getPackageArchiveInfo gives null for a file it cannot parse; Arrays.equals compares the
     * signature arrays element by element in order, so a different count or order returns false.
     */
    private boolean isSignedLikeInstalled(File apk) {
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !mActivity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 返回APK的MIME类型
     *
     * @param file
     * @return String
     */
    public String getMIMEType(File file) {

        String fileName = file.getName();

        String end = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        // The result depends only on the apk extension, not on the file name read above.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
    }

    /**
     * 根据指定的文件路径删除文件
     *
     * @param path
     * @return boolean
     */
    public static boolean deleteFileWithPath(String path) {
        // 得到系统的安全管理器
        SecurityManager checker = new SecurityManager();
        // 得到关于这个路径的文件对象
        File file = new File(path);
        // checkDelete may throw a SecurityException before any deletion takes place.
        checker.checkDelete(path);
        //File.isFile()方法测试此抽象路径名表示的文件是否是一个标准文件
        if (file.isFile()) {
            //boolean File.delete()删除此抽象路径名表示的文件或目录
            file.delete();
            // Returns true whenever the path is a regular file, whatever delete returned;
            // directories and missing paths give false.
            return true;
        }
        return false;
    }

    /**
     * @方法功能描述 获取当前应用的版本号
     * @入参
     * @return
     */
    private int getVersionCode() {
        // Reads the versionCode of this app's own package; 0 is returned if the lookup throws.
        PackageManager manager = mActivity.getPackageManager();

        int code = 0;

        try {
            PackageInfo appInfo = manager.getPackageInfo(mActivity.getPackageName(), 0);
            code = appInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public int getDownloadStatus() {
        return DownloadStatus;
    }

    /**
     * A Uri without scheme or with the file scheme gives its path, and a content Uri is resolved
     * through the DATA column of a media query. Any other scheme, an empty cursor or a missing
     * column gives null.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

}
