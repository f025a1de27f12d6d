/*
 * Drives MainActivity through Robolectric the way a user would, and plays the camera app by
 * feeding results back. It taps buttons by id and picks options-menu items by title, then checks
 * labels, toasts, the recorder's state and the intents the activity starts. Each test gets a fresh
 * activity from start(), and every helper reads the same shadow's queues, so a helper that causes
 * extra starts clears them before the next assertion reads them. FailingRecorder replaces
 * MediaRecorder's shadow only in the test whose Config names it.
 */
package com.belvetec.messengerhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Each job of MainActivity, as Robolectric starts it and a user sees it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Kept so a test can recreate the screen; recreate yields a new instance, so activity and
	 * phone must be reassigned after it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Shadow of the current activity, holding the queues of started activities and pending results
	 * that the assertions pop in order.
	 */
	private ShadowActivity phone;

	/** A recorder that fails as a phone's does: prepare when its file can't be made, and stop
	 * before any audio was recorded. */
	@Implements(MediaRecorder.class)
	public static class FailingRecorder extends ShadowMediaRecorder
	{
		/**
		 * Opening the output path for writing fails when the folder is gone, and that failure is
		 * turned into the IllegalStateException a real prepare throws; on success the file exists
		 * and the shadow's own prepare runs.
		 */
		@Implementation
		protected void prepare()
		{
			try
			{
				new FileOutputStream(getOutputPath()).close();
			}
			catch (IOException e)
			{
				// The IOException's message carries the path, which is how the activity's toast
				// can name the folder in the test that checks for it.
				throw new IllegalStateException(e.getMessage());
			}
			super.prepare();
		}

		@Implementation
		protected void stop()
		{
			// Throws on every call, whatever the state, so the second tap of Record always hits
			// this message.
			throw new RuntimeException("stop failed.");
		}
	}

	@Before
	public void start()
	{
		// setup runs the activity through create, start and resume, so whatever the activity does
		// on start-up has happened before any test body.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		phone = shadowOf(activity);
	}

	private File folder(String name)
	{
		// Recordings are expected in a folder under the public DCIM directory, whose name follows
		// the locale.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
	}

	private String label(int id)
	{
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	private void tap(int id)
	{
		activity.findViewById(id).performClick();
	}

	/** Picks the options-menu item with this title, as the activity builds the menu. */
	private void pick(String title)
	{
		// A fresh menu is built on each call so its titles match the current resources; no match
		// throws, so a renamed item fails the test.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
		{
			if (menu.getItem(i).getTitle().toString().equals(title))
			{
				activity.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Checks that the newest started activity is a chooser sharing this file as this type. */
	private void assertShared(String type, File file)
	{
		// Pops the oldest started activity; the chooser wraps the real send intent in
		// EXTRA_INTENT.
		Intent chooser = phone.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(type, send.getType());
		// The stream is compared as a file Uri, so the shared path must equal the recorded or
		// captured path exactly.
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Starts the camera app with this button and checks the request; returns the file it is to write. */
	private File capture(int button, String action, int requestCode, String ending)
	{
		tap(button);
		IntentForResult started = phone.getNextStartedActivityForResult();
		// The request also lands in the plain started-activities queue; clearing it keeps the
		// camera intent from coming before the chooser that assertShared pops later.
		phone.clearNextStartedActivities();
		assertEquals(action, started.intent.getAction());
		assertEquals(requestCode, started.requestCode);
		// The target file is the EXTRA_OUTPUT Uri the camera app is asked to write into.
		File file = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(folder("HD Recordings"), file.getParentFile());
		assertTrue(file.getName().endsWith(ending));
		return file;
	}

	private File record()
	{
		tap(R.id.btnRecord);
		// The private field is read between the two taps, while the activity holds a live
		// recorder.
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mediaRecorder"));
		tap(R.id.btnRecord);
		// Drops the chooser the second tap started, so the caller's next check sees only what it
		// triggers.
		phone.clearNextStartedActivities();
		return new File(recorder.getOutputPath());
	}

	@Test
	public void startsWithTheEnglishLabelsAndTheFolder()
	{
		assertEquals(Arrays.asList("Record Audio", "Play Audio", "Record Video", "Take Photo"), Arrays.asList(
				label(R.id.btnRecord), label(R.id.btnPlayAudio), label(R.id.btnVideoCapture), label(R.id.btnSendImageIntent)));
		// The folder must exist right after setup, before any tap.
		assertTrue(folder("HD Recordings").isDirectory());
	}

	@Test
	public void recordAudioStartsFromTheMicAndSharesTheFileOnStop()
	{
		tap(R.id.btnRecord);
		assertEquals("Stop Recording", label(R.id.btnRecord));
		assertEquals("Recording has started!!!", ShadowToast.getTextOfLatestToast());
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mediaRecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		File file = new File(recorder.getOutputPath());
		assertEquals(folder("HD Recordings"), file.getParentFile());
		assertTrue(file.getName().endsWith(".mp3"));

		tap(R.id.btnRecord);
		assertEquals("Record Audio", label(R.id.btnRecord));
		assertEquals("Sending the audio!!!", ShadowToast.getTextOfLatestToast());
		// Stopping must also release the recorder.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertShared("audio/*", file);
	}

	@Test
	@Config(shadows = FailingRecorder.class)
	public void recordAudioGoesBackToRecordWhenTheRecorderFails()
	{
		// Each test starts from a fresh folder, so delete succeeds only because it is empty;
		// without it FailingRecorder's prepare fails.
		assertTrue(folder("HD Recordings").delete());
		tap(R.id.btnRecord);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("HD Recordings"));
		assertEquals("Record Audio", label(R.id.btnRecord));

		// With the folder back, the first tap prepares and records and the second reaches the
		// failing stop.
		assertTrue(folder("HD Recordings").mkdir());
		tap(R.id.btnRecord);
		tap(R.id.btnRecord);
		assertEquals("stop failed.", ShadowToast.getTextOfLatestToast());
		assertEquals("Record Audio", label(R.id.btnRecord));
		// The failed stop must leave no file behind and share nothing.
		assertEquals(0, folder("HD Recordings").list().length);
		assertNull(phone.getNextStartedActivity());
	}

	@Test
	public void recreatingTheScreenReleasesTheRecorderAndKeepsTheLastFile()
	{
		tap(R.id.btnRecord);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mediaRecorder"));
		// Recreating destroys the old instance, which must release its recorder.
		activity = controller.recreate().get();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

		phone = shadowOf(activity);
		File file = capture(R.id.btnVideoCapture, MediaStore.ACTION_VIDEO_CAPTURE, 200, ".mp4");
		activity = controller.recreate().get();
		phone = shadowOf(activity);
		// The result reaches the new instance directly, with null data, yet it must still share
		// the file requested by the instance before it.
		activity.onActivityResult(200, Activity.RESULT_OK, null);
		assertShared("video/*", file);
	}

	@Test
	public void playAudioSaysNothingWasRecordedThenPlaysTheRecording()
	{
		tap(R.id.btnPlayAudio);
		assertEquals("You have not recorded anything.", ShadowToast.getTextOfLatestToast());
		assertNull(phone.getNextStartedActivity());

		File file = record();
		tap(R.id.btnPlayAudio);
		Intent play = phone.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(file), play.getData());
		assertEquals("audio/*", play.getType());
	}

	@Test
	public void recordVideoSharesTheCameraFileOrForgetsItOnCancel()
	{
		File file = capture(R.id.btnVideoCapture, MediaStore.ACTION_VIDEO_CAPTURE, 200, ".mp4");
		// receiveResult finds the pending request by matching intents, which ignores extras, so a
		// fresh intent with the same action answers request 200.
		phone.receiveResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), Activity.RESULT_OK, null);
		assertEquals("Sending the video!!!", ShadowToast.getTextOfLatestToast());
		assertShared("video/*", file);

		capture(R.id.btnVideoCapture, MediaStore.ACTION_VIDEO_CAPTURE, 200, ".mp4");
		phone.receiveResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), Activity.RESULT_CANCELED, null);
		assertEquals("Nothing Happened!!!", ShadowToast.getTextOfLatestToast());
		assertNull(phone.getNextStartedActivity());
		tap(R.id.btnPlayAudio);
		// A cancelled capture clears the last file, so Play Audio reports nothing recorded again.
		assertEquals("You have not recorded anything.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takePhotoSharesTheCameraFile()
	{
		File file = capture(R.id.btnSendImageIntent, MediaStore.ACTION_IMAGE_CAPTURE, 5, ".jpg");
		phone.receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		assertShared("image/*", file);
	}

	@Test
	public void resendSharesTheLastFileOrFindsNone()
	{
		pick("Re-send");
		assertEquals("No Files Found!!!", ShadowToast.getTextOfLatestToast());
		assertNull(phone.getNextStartedActivity());

		File file = record();
		pick("Re-send");
		assertShared("audio/*", file);
	}

	@Test
	public void deleteAllEmptiesTheFolderOrFindsNothing() throws Exception
	{
		pick("Delete All");
		assertEquals("No Files Found!!!", ShadowToast.getTextOfLatestToast());

		File file = capture(R.id.btnSendImageIntent, MediaStore.ACTION_IMAGE_CAPTURE, 5, ".jpg");
		// The test plays the camera app, so it must create the file itself to give Delete All
		// something to remove.
		assertTrue(file.createNewFile());
		phone.receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		pick("Delete All");
		assertEquals("Deleted All Files Successfully!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, folder("HD Recordings").list().length);
		// Drops the chooser from the photo result so the Re-send check below sees only its own
		// starts.
		phone.clearNextStartedActivities();
		pick("Re-send");
		assertEquals("No Files Found!!!", ShadowToast.getTextOfLatestToast());
		assertNull(phone.getNextStartedActivity());
	}

	@Test
	public void exitFinishesTheActivity()
	{
		assertFalse(activity.isFinishing());
		pick("Exit");
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "es")
	public void spanishLabelsFolderToggleAndMenu()
	{
		// The button labels come from the "es" resources when the qualifier is set.
		assertEquals(Arrays.asList("Grabar Audio", "Reproducir Audio", "Grabar Video", "Toma Foto"), Arrays.asList(
				label(R.id.btnRecord), label(R.id.btnPlayAudio), label(R.id.btnVideoCapture), label(R.id.btnSendImageIntent)));
		assertTrue(folder("HD Grabaciones").isDirectory());
		tap(R.id.btnRecord);
		assertEquals("Detener Grabacion", label(R.id.btnRecord));
		tap(R.id.btnRecord);
		assertEquals("Grabar Audio", label(R.id.btnRecord));
		// The titles are checked by position, so the menu's order is part of what is tested.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(Arrays.asList("Reenviar", "Eliminar Todos", "Salida"), Arrays.asList(
				menu.getItem(0).getTitle(), menu.getItem(1).getTitle(), menu.getItem(2).getTitle()));
	}
}
