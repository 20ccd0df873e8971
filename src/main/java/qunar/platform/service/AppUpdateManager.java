/*
 * Keeps a map from package name to the update details the server reported, always loaded from a
 * JSON file in app-private storage. checkUpdates either reloads that file directly or posts the
 * installed packages through a ByteListenerHub. The reply reaches onData, which overwrites the
 * file and reloads it, so both paths fill the map the same way. isUpdatable and applyUpdateInfo
 * compare map entries with installed version codes and copy download details into a task before
 * queuing it. init must supply a Context before checkUpdates, because refreshData and onData
 * resolve the file through it.
 */
package qunar.platform.service;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qunar.platform.app.ByteCallback;
import qunar.platform.app.ByteListenerHub;
import qunar.platform.app.FileUtil;

/**
 * App 升级管理
 * <p/>
 * 本地升级数据更新时间在24小时内时，直接读取本地记录，不再向服务器请求更新。<br/>
 * 如果更新时间超过24小时，向服务器发送请求。<br/>
 * <p/>
 * 发送请求时，需要把当前已安装的所有包名及其版本号一起发给服务器。<br/>
 * <p/>
 * 返回数据保存到本地文件后重新加载。<br/>
 */
public class AppUpdateManager implements ByteCallback {
    private boolean initialized = false;
    /**
     * Package name to ItemInfo, rebuilt by loadLocalData; a failure before "body" is read leaves
     * the previous entries, while one later in the loop leaves only the entries put so far.
     */
    private HashMap updateInfos = new HashMap();

    private Context context;

    private static AppUpdateManager instance;

    public static synchronized AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    /**
     * Only the first call takes effect; a Context passed later is ignored.
     */
    public void init(Context context) {
        if (!initialized) {
            initialized = true;
            this.context = context;
        }
    }

    public void checkUpdates() {
        refreshData();
    }

    /**
     * True only when the package is installed, the server listed it, and the server versionCode is
     * strictly higher: installed 12 with server 13 gives true, 13 with 13 gives false.
     */
    public boolean isUpdatable(DownloadTaskItem task) {
        String pname = task.packageName;
        PackageInfo info = AppPackageManager.getInstance().getPackageInfo(pname);
        ItemInfo uinfo = (ItemInfo) updateInfos.get(pname);
        return uinfo != null && info != null &&
                info.versionCode < uinfo.versionCode;
    }

    /**
     * Tasks already waiting or downloading are left untouched so their URL and version are not
     * swapped mid-download.
     */
    public static void applyUpdateInfo(DownloadTaskItem item) {
        DownloadState state = item.checkDownloadState();
        boolean downloading = (state == DownloadState.Down_Ing0)
                || (state == DownloadState.Down_Waiting)
                || (state == DownloadState.Down_Ing);
        if (downloading) return;

        PackageInfo pinfo = AppPackageManager.getInstance().getPackageInfo(item.packageName);

        boolean installed = pinfo != null;

        // 已安装，且不是已下载完的更高版本
        boolean eligible = installed && (state != DownloadState.Down_OK || item.versionCode <= pinfo.versionCode);
        if (eligible) {
            if (AppUpdateManager.getInstance().isUpdatable(item)) {
                ItemInfo uinfo = AppUpdateManager.getInstance().getUpdateInfo(item.packageName);
                // Server values overwrite the task's download fields before it is handed to
                // tryAddTask.
                item.apkUrl = uinfo.apkUrl;
                item.versionCode = uinfo.versionCode;
                item.md5 = uinfo.md5;
                item.appSize = uinfo.appSize;
                DownloadAppService.getInstance().tryAddTask(item);
            }
        }
    }

    public ItemInfo getUpdateInfo(String pname) {
        ItemInfo info = (ItemInfo) updateInfos.get(pname);
        return info != null ? info : null;
    }

    /**
     * Expects an object whose "body" is a string holding a JSON array, so the array is parsed a
     * second time; each field is cast to String, so a numeric JSON value throws
     * ClassCastException, which the catch below swallows.
     */
    private void loadLocalData() {
        try {
            String data = FileUtil.readFile(context.getFileStreamPath("updateapps.data").getAbsolutePath());
            JSONObject result = new JSONObject(data);
            // A missing "needUpgrade" key throws here and aborts the load before the map is
            // cleared.
            result.getString("needUpgrade");
            String body = result.getString("body");
            updateInfos.clear();
            JSONArray datas = new JSONArray(body);
            for (int i = 0; i < datas.length(); i++) {
                JSONObject loop = (JSONObject) (datas.get(i));
                String packageName = (String) loop.get("pkgName");
                String pkgSize = (String) loop.get("pkgSize");
                String md5 = (String) loop.get("md5");
                String pkgVerCode = (String) loop.get("pkgVerCode");
                String apk = (String) loop.get("apk");
                updateInfos.put(packageName, new ItemInfo(this, pkgVerCode, apk, pkgSize, md5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshData() {
        File localUpdateFile = context.getFileStreamPath("updateapps.data");
        // File.lastModified returns 0 for a missing file, so the first run always counts as stale
        // (over 86,400,000 ms) and contacts the server.
        boolean checkTime = (System.currentTimeMillis() - localUpdateFile.lastModified()) > (24 * 3600 * 1000);
        if (!checkTime) {
            loadLocalData();
        } else {
            String requestJson = buildRequestJson();
            // Null means no installed packages were reported; nothing is sent and the current map
            // stays.
            if (requestJson == null) {
                return;
            }
            if (uploader == null) {
                uploader = new ByteListenerHub();
            }
            uploader.addListener(this);
            byte[] data = null;
            try {
                data = requestJson.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            uploader.sendTo("http://client.appstore.example/app/appupgrade", data);
        }
    }

    /**
     * Builds a JSON array with one {pkgName, pkgVerCode} object per installed package, or returns
     * null when the package map is null or empty.
     */
    String buildRequestJson() {
        HashMap allInstalledPackages = AppPackageManager.getInstance().getInstalledPackages();

        Iterator iter = null;
        JSONArray array = null;
        if (allInstalledPackages != null && allInstalledPackages.size() > 0) {
            iter = allInstalledPackages.entrySet().iterator();
            array = new JSONArray();
            while (iter.hasNext()) {
                Map.Entry entry = (HashMap.Entry) iter.next();
                String key = (String) entry.getKey();
                PackageInfo info = (PackageInfo) entry.getValue();
                JSONObject item = new JSONObject();
                try {
                    item.put("pkgName", info.packageName);
                    item.put("pkgVerCode", info.versionCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(item);
            }
        }
        return array == null ? null : array.toString();
    }

    private ByteListenerHub uploader = null;

    @Override
    public void onData(byte[] data) {
        // A null reply leaves both the file and the map unchanged.
        if (data == null) return;

        File localFile = context.getFileStreamPath("updateapps.data");
        FileOutputStream fos = null;
        try {
            // false truncates, so the file holds only the newest reply, and its modification time
            // restarts the 24-hour window.
            fos = new FileOutputStream(localFile.getAbsolutePath(), false);
            fos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reloads even if the write failed, in which case whatever the file already held is
        // parsed.
        loadLocalData();
    }

}
