// Stand-in for the phone (the app's host here is Robolectric); it is no test. The start command runs its
// main: it brings the shop stand-in up on 127.0.0.1, points the app's setting shop.api.base at it, mounts
// external storage, launches the manifest's launcher activity (ui.AppWelcome), lets about ten seconds of
// app time run and prints each screen as it comes. As Android would, it starts each activity that the app
// asks for and destroys the ones that finish; the tests drive the app through it too.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	private static final long STEP_MILLIS = 100;

	private ActivityController<? extends Activity> shown;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void use() throws Exception {
		ShopServer shop = new ShopServer(new File("stubs/shop"));
		System.setProperty("shop.api.base", shop.base());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		String last = "";
		for (long time = 0; time <= 10000; time += STEP_MILLIS) {
			String screen = screen();
			if (!screen.equals(last)) {
				System.out.println(String.format("%5d ms  %s", time, screen));
				last = screen;
			}
			Thread.sleep(STEP_MILLIS / 2);
			run(STEP_MILLIS);
		}
		System.out.println("shop stand-in was asked for " + shop.asked);
		shop.stop();
	}

	/** Starts the activity that the intent names, as Android would, and returns it. */
	public Activity start(Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> previous = shown;
		if (previous != null) {
			previous.pause();
		}
		shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
		if (previous != null) {
			previous.stop();
			if (previous.get().isFinishing()) {
				previous.destroy();
			}
		}
		return shown.get();
	}

	/** The activity on the screen. */
	public Activity shown() {
		return shown.get();
	}

	/** Lets millis of app time run in steps, handing on each activity started or finished meanwhile. */
	public Activity run(long millis) throws Exception {
		for (long time = 0; time < millis; time += STEP_MILLIS) {
			step(Duration.ofMillis(STEP_MILLIS));
		}
		return shown();
	}

	/** Idles the main looper without moving the clock until done, giving the network real time (20 s at most). */
	public boolean await(BooleanSupplier done) throws Exception {
		for (int tries = 0; tries < 1000 && !done.getAsBoolean(); tries++) {
			Thread.sleep(20);
			step(Duration.ZERO);
		}
		return done.getAsBoolean();
	}

	private void step(Duration duration) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} else if (shown != null && shown.get().isFinishing() && !shown.get().isDestroyed()) {
			shown.pause().stop().destroy();
		}
	}

	/** The activity, the texts, the ad pages and the page's URL on the screen, and any dialog over it. */
	public String screen() {
		Activity activity = shown();
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
		if (activity.isDestroyed()) {
			return out.append(" closed").toString();
		}
		describe(activity.getWindow().getDecorView(), out);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append(" | dialog: ").append(shadowOf(dialog).getTitle()).append(" / ")
					.append(shadowOf(dialog).getMessage());
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					out.append(" [").append(button.getText()).append("]");
				}
			}
		}
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		} else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
			out.append(" ad pages: ").append(((ViewPager) view).getAdapter().getCount());
		} else if (view instanceof WebView) {
			out.append(" page: ").append(shadowOf((WebView) view).getLastLoadedUrl());
		}
		if (view instanceof ViewGroup && !(view instanceof WebView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
