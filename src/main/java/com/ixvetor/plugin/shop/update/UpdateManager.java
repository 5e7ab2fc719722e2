/*
 * Checks a server endpoint for a newer version code, offers the update in a dialog, downloads the
 * package with the system DownloadManager, and later opens the installer after verifying the file.
 * The download path and download id are kept in shared preferences rather than in fields, because
 * getUpdateManager builds a new instance on every call and the install step runs on a separate
 * instance created by the broadcast receiver. The order is checkAppUpdate, then showNoticeDialog
 * when a newer version exists, then installApk. queryDownloadStatus runs before each new download
 * to drop a previously failed one.
 */
package com.ixvetor.plugin.shop.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixvetor.plugin.shop.AppContext;
import com.ixvetor.plugin.shop.api.ApiHttpClient;
import com.ixvetor.plugin.shop.api.OperationResponseHandler;

import java.io.File;
import java.util.Arrays;

/**
 * 应用程序更新工具包
 */
public class UpdateManager {

  private Context mContext;

  // 返回的安装包url
  private String updateMsg = "";
  /**
   * Filled from the server reply only when a newer version is found; otherwise it stays empty.
   */
  private String apkUrl = "";

  private Dialog noticeDialog;

  private ProgressDialog mProDialog;

  /* 下载包安装路径 */
  private String apkFilePath = "";

  /**
   * Download folder with a trailing slash; apkFilePath is built from it in the download click
   * handler.
   */
  private String savePath = "";

  public final static String DOWNLOAD_FOLDER_NAME = "Demo_Shop";

  private static final int DIALOG_TYPE_LATEST = 0;
  private static final int DIALOG_TYPE_FAIL = 1;

  /**
   * Shared preferences key for the absolute path of the file being downloaded, which installApk
   * reads back.
   */
  public static final String DOWNAPKPATH = "DOWNAPKPATH";

  /**
   * Stays 0 if the package lookup fails, so any positive server version code then counts as newer.
   */
  private int curVersionCode;
 
  /**
   * Shared preferences key for the DownloadManager id of the latest enqueued download.
   */
  public static final String DOWNAPKID = "downloadId";

  /**
   * Overwritten by every getUpdateManager call, so only the most recent instance is referenced
   * here.
   */
  private static UpdateManager updateManager;

  private Dialog latestOrFailDialog;

  /**
   * 返回一个新的UpdateManager对象
   */
  public static UpdateManager getUpdateManager(Context context) {
    /**
     * 每次进来都重新创建一个updateManager，目的是清除一些
     * 固有变量。
     */
    updateManager = new UpdateManager();

    // Dialogs, toasts, preferences and the download service all use this context.
    updateManager.mContext = context;
    return updateManager;
  }

  /**
   * 检测软件更新
   */
  public void checkAppUpdate(final boolean isShowMsg) {
    // Read first so the comparison in onSuccess uses the installed version code.
    getCurrentVersion();
    // Only interactive checks show progress. On a fresh instance mProDialog is null, so the dialog
    // is shown. A repeat call on an instance with a visible progress or result dialog returns
    // without sending a second request.
    if (isShowMsg) {
      // 进度条显示
      if (mProDialog == null) {
        mProDialog = ProgressDialog.show(mContext, null, "正在检测，请稍后...", true, true);
      } else if (mProDialog.isShowing() || (latestOrFailDialog != null && latestOrFailDialog.isShowing())) {
        return;
      }
    }

    ApiHttpClient.get("/API/GetVersion.ashx", new OperationResponseHandler() {

      @Override
      public void onSuccess(int statusCode, String Json, Object[] objects) throws Exception {
        // E.g. installed code 5 and server code 6 opens the update prompt. Equal or lower codes
        // show the "latest" dialog only when isShowMsg is true, and a null parse result does
        // nothing.
        Update mUpdate = JSON.parseObject(Json, Update.class);
        if (mUpdate != null) {
          // 是否更新版本
          if (curVersionCode < mUpdate.verCode) {
            apkUrl = mUpdate.pathAndroid;
            updateMsg = "发现新版本,是否下载更新？";
            // 显示提示对话框
            showNoticeDialog();
          } else {
            if (isShowMsg) {
              showLatestOrFailDialog(DIALOG_TYPE_LATEST);
            }
          }
        }
      }

      @Override
      public void onFailure(int statusCode, String Msg, Object[] objects) {
        if (isShowMsg) {
          showLatestOrFailDialog(DIALOG_TYPE_FAIL);
        }
      }

      @Override
      public void onResponseEnd() {
        // The progress dialog is cancelable; if it exists but is no longer showing, nothing is
        // done here.
        if (mProDialog != null && !mProDialog.isShowing()) {
          return;
        }
        if (isShowMsg && mProDialog != null) {
          mProDialog.dismiss();
          mProDialog = null;
        }
      }
    });

  }

  /**
   * 显示'已经是最新'或者'无法获取版本信息'对话框
   */
  private void showLatestOrFailDialog(int dialogType) {
    // Only one result dialog is kept at a time; the previous one is dismissed before the new one
    // is built.
    if (latestOrFailDialog != null) {
      //关闭并释放之前的对话框
      latestOrFailDialog.dismiss();
      latestOrFailDialog = null;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle("系统提示");
    if (dialogType == DIALOG_TYPE_LATEST) {
      builder.setMessage("您当前已经是最新版本");
    } else if (dialogType == DIALOG_TYPE_FAIL) {
      builder.setMessage("无法获取版本更新信息");
    }
    builder.setPositiveButton("确定", null);
    latestOrFailDialog = builder.create();
    latestOrFailDialog.show();
  }

  /**
   * 获取当前客户端版本信息
   */
  private void getCurrentVersion() {
    try {
      // Flag 0 asks for basic package info only, which already includes versionCode.
      PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
      curVersionCode = info.versionCode;

    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace(System.err);
    }
  }

  /**
   * 显示更新对话框
   */
  private void showNoticeDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle("发现软件有新版本");
    builder.setMessage(updateMsg);
    builder.setPositiveButton("后台下载", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Clears a previously failed download before a new one is enqueued.
        queryDownloadStatus();
        // The millisecond timestamp gives each download its own file name, e.g. Shop<millis>.apk.
        String apkName = "Shop" + System.currentTimeMillis() + ".apk";
        // If external storage is not mounted, apkFilePath and savePath are not set here.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          File sdDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_FOLDER_NAME);
          if (!sdDir.exists()) {
            sdDir.mkdirs();
          }
          savePath = sdDir.getAbsolutePath() + "/";
          apkFilePath = savePath + apkName;
        }

        if ((apkFilePath == null) || ("" == apkFilePath)) {
          Toast.makeText(mContext, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_LONG).show();
          return;
        }
        // 后台下载
        AppContext.getSharedPreferences(mContext).edit().putString(DOWNAPKPATH, apkFilePath).commit();
        // The path was stored before enqueueing so the receiver's separate instance can find the
        // file; the destination below uses the same folder and file name.
        try {
          Uri resource = Uri.parse(apkUrl);
          DownloadManager.Request request = new DownloadManager.Request(resource);
          request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FOLDER_NAME + "/" + apkName);
          request.setTitle("示例商城版本更新…");
          request.setDescription("PS：下载完成会自动跳出安装界面！");
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
          }

          /**
           * 设置文件类型，可以在下载结束后自动打开该文件
           */
          MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
          // The type is looked up from the URL's file extension, so a URL ending in .apk yields
          // the package-archive type.
          String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(apkUrl));
          request.setMimeType(mimeString);
          // The returned id is saved so the next download attempt can check this download's
          // status.
          long id = AppContext.getDownloadManager(mContext).enqueue(request);
          AppContext.getSharedPreferences(mContext).edit().putLong(DOWNAPKID, id).commit();
        } catch (Exception e) {
          // Any exception from parsing the URL or enqueueing the request ends here with a toast,
          // and the dialog is still dismissed below.
          Toast.makeText(mContext, "请允许示例商城进行后台下载！", Toast.LENGTH_SHORT).show();
          e.printStackTrace();
        }

        dialog.dismiss();
      }
    });
    builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    noticeDialog = builder.create();
    noticeDialog.show();
  }

  /**
   * 异常管理—当下载失败时，删除已下载的数据，释放下载Id
   */
  private void queryDownloadStatus() {
    try {
      DownloadManager.Query query = new DownloadManager.Query();
      // With no saved id, the default 0 is used as the filter.
      query.setFilterById(AppContext.getSharedPreferences(mContext).getLong(DOWNAPKID, 0));
      Cursor c = AppContext.getDownloadManager(mContext).query(query);
      // Only a failed download is acted on; the paused, pending, running and successful statuses
      // leave everything as is.
      if (c.moveToFirst()) {
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        switch (status) {
          case DownloadManager.STATUS_PAUSED:
            break;
          case DownloadManager.STATUS_PENDING:
            break;
          case DownloadManager.STATUS_RUNNING:
            break;
          case DownloadManager.STATUS_SUCCESSFUL:
            break;
          case DownloadManager.STATUS_FAILED:
            // Removes the failed entry, then clears every entry in these shared preferences,
            // including the saved path and id.
            AppContext.getDownloadManager(mContext).remove(AppContext.getSharedPreferences(mContext).getLong(DOWNAPKID, 0));
            AppContext.getSharedPreferences(mContext).edit().clear().commit();
            break;
        }
      }
      c.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 安装APK内容
   */
  public void installApk() {
    // Read from preferences rather than the field, because the receiver calls this on a new
    // instance whose fields are empty.
    String apkFilePath = AppContext.getSharedPreferences(mContext).getString(UpdateManager.DOWNAPKPATH, "");
    if (TextUtils.isEmpty(apkFilePath)) {
      Toast.makeText(mContext, "apk安装路径为空！", Toast.LENGTH_LONG).show();
      return;
    }
    File apkfile = new File(apkFilePath);
    // A missing file, or one that fails the signer check, is skipped without a message.
    if (!apkfile.exists()) {
      return;
    }
    if (!hasSameSigner(apkfile)) {
      return;
    }
    Intent i = new Intent(Intent.ACTION_VIEW);
    // The NEW_TASK flag is needed when mContext is not an activity, as with the context passed to
    // the receiver.
    i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(i);
  }

  /**
   * 校验安装包与当前应用包名及签名一致
   */
  private boolean hasSameSigner(File apkfile) {
    try {
      PackageManager pm = mContext.getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
      // The archive must parse and carry this app's package name; otherwise the result is false.
      if (archive == null || !mContext.getPackageName().equals(archive.packageName)) {
        return false;
      }
      PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
      // Accepted only when the archive has at least one signature and both arrays are equal
      // element by element in the same order.
      return archive.signatures != null && archive.signatures.length > 0 && installed.signatures != null
          && Arrays.equals(archive.signatures, installed.signatures);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * 在这里处理监听事件
   */
  class RunningDisDialog implements DialogInterface.OnClickListener {
    /**
     * Dismisses the dialog only when the positive button is clicked.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
      // 点击“确定”之后关闭对话框
      if (i == DialogInterface.BUTTON_POSITIVE) {
        dialogInterface.dismiss();
      }
    }
  }


}
