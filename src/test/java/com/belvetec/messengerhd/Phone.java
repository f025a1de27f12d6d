/*
 * Runs MainActivity as a scripted session from the command line. main hands the arguments to the
 * single JUnit test; for each argument, that test taps the button or menu item whose current label
 * equals it and answers any camera request. It then prints what the screen, the new toasts, the
 * started intents, the finishing flag and every DCIM folder show afterwards. An optional "lang"
 * system property sets the resource qualifiers before the activity is built.
 */
package com.belvetec.messengerhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: Robolectric plays the phone, creates MainActivity and taps it by the words on its
 * screen, given as arguments. It also plays the camera app, which writes a few bytes and answers
 * OK, or answers cancelled when the next argument is "Cancel". It is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone
{
	public static void main(String[] args)
	{
		// The test runs in Robolectric's own class loader, so the taps go across as a property.
		System.setProperty("taps", String.join("\n", args));
		// The exit code is 0 only when use() passed; each failure's stack trace is printed first.
		Result result = JUnitCore.runClasses(Phone.class);
		for (Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void use() throws Exception
	{
		// Qualifiers must be set before buildActivity, or the labels load in the default language.
		if (System.getProperty("lang") != null)
		{
			RuntimeEnvironment.setQualifiers(System.getProperty("lang"));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The empty check matters because "".split("\n") gives one empty string, which would be
		// looked up as a tap.
		String[] taps = System.getProperty("taps", "").isEmpty() ? new String[0] : System.getProperty("taps").split("\n");
		ShadowActivity phone = shadowOf(activity);
		// The application's toast list only grows, so seen marks where each tap's toasts begin.
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		Button[] buttons = {activity.findViewById(R.id.btnRecord), activity.findViewById(R.id.btnPlayAudio),
				activity.findViewById(R.id.btnVideoCapture), activity.findViewById(R.id.btnSendImageIntent)};
		show(buttons);
		for (int i = 0; i < taps.length; i++)
		{
			System.out.println("> " + taps[i]);
			int seen = toasts.size();
			// Rebuilt on each tap so its titles match the current locale and state.
			RoboMenu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			Button button = null;
			MenuItem item = null;
			for (Button each : buttons)
			{
				// The last match wins; a label found among both buttons and menu items is tapped
				// as the button, since the button is tried first.
				button = each.getText().toString().equals(taps[i]) ? each : button;
			}
			for (int j = 0; j < menu.size(); j++)
			{
				item = menu.getItem(j).getTitle().toString().equals(taps[i]) ? menu.getItem(j) : item;
			}
			if (button != null)
			{
				button.performClick();
			}
			else if (item != null)
			{
				activity.onOptionsItemSelected(item);
			}
			else
			{
				System.out.println("not on the screen");
				// An unknown word skips the intent handling and the state dump for that step.
				continue;
			}
			// Drains every start, including a chooser that a camera result below starts during
			// this same loop.
			for (Intent started = phone.getNextStartedActivity(); started != null; started = phone.getNextStartedActivity())
			{
				Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
				Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				System.out.println("started: " + started.getAction() + (shared == null ? "" : " of " + shared.getAction()
						+ " " + shared.getType() + " " + shared.getParcelableExtra(Intent.EXTRA_STREAM))
						+ (started.getData() == null ? "" : " " + started.getData() + " " + started.getType()));
				if (output != null)
				{
					// A following "Cancel" is taken as the camera's answer and skipped as a tap;
					// for taps "Take Photo", "Cancel", i moves past "Cancel".
					boolean cancel = i + 1 < taps.length && taps[i + 1].equals("Cancel");
					i += cancel ? 1 : 0;
					if (!cancel)
					{
						// Three bytes give the requested file real content, so later listings and
						// deletes see it.
						Files.write(new File(output.getPath()).toPath(), new byte[] {1, 2, 3});
					}
					System.out.println("camera app: " + (cancel ? "cancelled" : "wrote " + output.getPath()));
					phone.receiveResult(started, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
				}
			}
			for (Toast toast : toasts.subList(seen, toasts.size()))
			{
				// The toast's text is read from the shadow's private "text" field.
				System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
			}
			show(buttons);
			System.out.println("finishing: " + activity.isFinishing());
			// Every folder under DCIM is listed after each step, showing each file the app created
			// or deleted.
			for (File folder : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles())
			{
				System.out.println("files in " + folder + ": " + Arrays.toString(folder.list()));
			}
		}
	}

	/**
	 * Prints the four button labels in screen order, which shows changes such as Record becoming
	 * Stop.
	 */
	private static void show(Button[] buttons)
	{
		List<String> labels = new ArrayList<>();
		for (Button button : buttons)
		{
			labels.add(button.getText().toString());
		}
		System.out.println("screen: " + labels);
	}
}
