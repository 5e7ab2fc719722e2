/*
 * Checks the update flow against served version data: the offer at start, the DownloadManager
 * request filed on accept and the preference keys it records, the three answers of a manual check,
 * and the install after a download-complete broadcast. phoneState marks storage mounted, maps the
 * apk extension to the package-archive MIME type and clears the app's preferences, so no recorded
 * download survives from another test.
 */
package com.ixvetor.plugin.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.ixvetor.plugin.shop.ui.MainActivity;
import com.ixvetor.plugin.shop.update.UpdateManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The update check against the shop stand-in, and the install when the download completes. */
public class UpdateTest extends ShopAppTest {

	/**
	 * Version data with verCode 2, which the tests expect to be offered as newer; with verCode
	 * lowered to 1, the app must call itself current.
	 */
	private static final String NEWER = "{\"verCode\":2,\"verName\":\"1.1\",\"pathAndroid\":\"http://shop.example:5019/app/Shop.apk\"}";

	private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	private final SharedPreferences prefs = AppContext.getSharedPreferences(app);

	@Before
	public void phoneState() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
		prefs.edit().clear().commit();
	}

	/**
	 * With the default stubs/shop data, accepting the offer must file exactly one download with
	 * the shown title, description, visible notification and apk MIME type, and record its id and
	 * destination path in the preferences. A second accept with storage unmounted only toasts.
	 */
	@Test
	public void newerVersionAtStartIsDownloadedInTheBackgroundWhenStorageIsMounted() throws Exception {
		serve();
		Activity main = phone.start(new Intent(app, MainActivity.class));
		assertTrue(phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现软件有新版本", shadowOf(dialog).getTitle());
		assertEquals("发现新版本,是否下载更新？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the request is read back.
		shadowOf(Looper.getMainLooper()).idle();

		// The request is found by the id saved under DOWNAPKID, with 0 as the fallback when none
		// was saved.
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(prefs.getLong(UpdateManager.DOWNAPKID, 0)));
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals(Uri.parse("http://shop.example:5019/Storage/app/Shop.apk"), request.getUri());
		assertEquals("示例商城版本更新…", request.getTitle());
		assertEquals("PS：下载完成会自动跳出安装界面！", request.getDescription());
		assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE, request.getNotificationVisibility());
		assertEquals("application/vnd.android.package-archive", request.getMimeType());
		String path = prefs.getString(UpdateManager.DOWNAPKPATH, "");
		assertEquals(new File(request.getDestination().getPath()).getAbsolutePath(), path);
		// For example, a path ending in /Demo_Shop/Shop12.apk matches.
		assertTrue(path, path.matches(".*/Demo_Shop/Shop\\d+\\.apk"));

		ShadowAlertDialog.reset();
		UpdateManager.getUpdateManager(main).checkAppUpdate(false);
		assertTrue(phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Storage is unmounted only after the offer appears, so the mounted check must be made
		// when the button is clicked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("无法下载安装文件，请检查SD卡是否挂载", ShadowToast.getTextOfLatestToast());
		// Still 1, so the unmounted case filed no second request.
		assertEquals(1, shadowOf(downloads).getRequestCount());
	}

	/**
	 * Declining a newer version must close the offer. verCode 1 must report the app as current,
	 * and a server with no version file must report that no update data could be had.
	 */
	@Test
	public void updateCheckBranches() throws Exception {
		serve("API/GetVersion.ashx", NEWER);
		Activity main = phone.start(new Intent(app, MainActivity.class));
		assertTrue(phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		ShadowAlertDialog.reset();
		serve("API/GetVersion.ashx", NEWER.replace("\"verCode\":2", "\"verCode\":1"));
		UpdateManager.getUpdateManager(main).checkAppUpdate(true);
		// checkAppUpdate(true) shows a waiting message at once, and then the latest dialog's
		// message turns into the result.
		assertEquals("正在检测，请稍后...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(phone.await(() -> !"正在检测，请稍后...".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("您当前已经是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		ShadowAlertDialog.reset();
		// Only API/none is served, so GetVersion.ashx is absent.
		serve("API/none", "");
		UpdateManager.getUpdateManager(main).checkAppUpdate(true);
		assertTrue(phone.await(() -> !"正在检测，请稍后...".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("无法获取版本更新信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * A download-complete broadcast must open the recorded archive with a VIEW intent of the
	 * package-archive type in a new task, when its package name and signature match the installed
	 * app's.
	 */
	@Test
	public void downloadCompleteInstallsTheSameAppsPackage() throws Exception {
		File apk = archive(app.getPackageName(), "3082");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("3082") };
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file://" + apk.getAbsolutePath()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/**
	 * Four refusals: with no recorded path installApk toasts, while a missing file, another
	 * package name or another signature starts nothing.
	 */
	@Test
	public void installRefusesMissingForeignOrOtherwiseSignedPackages() throws Exception {
		UpdateManager.getUpdateManager(app).installApk();
		assertEquals("apk安装路径为空！", ShadowToast.getTextOfLatestToast());

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("3082") };
		File[] refused = { new File(folder.getRoot(), "missing.apk"), archive("com.example.other", "3082"),
				archive(app.getPackageName(), "4096") };
		for (File apk : refused) {
			prefs.edit().putString(UpdateManager.DOWNAPKPATH, apk.getAbsolutePath()).commit();
			UpdateManager.getUpdateManager(app).installApk();
			// The file name is the assertion message, naming the case that started an install.
			assertNull(apk.getName(), shadowOf(app).getNextStartedActivity());
		}
	}

	/** A downloaded archive of the given package and signer, as the package manager reads it, saved as the download. */
	private File archive(String packageName, String signature) throws Exception {
		// The file stays empty; only the shadow's archive info gives it a package name and
		// signature.
		File apk = folder.newFile();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] { new Signature(signature) };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
		prefs.edit().putString(UpdateManager.DOWNAPKPATH, apk.getAbsolutePath()).commit();
		return apk;
	}
}
