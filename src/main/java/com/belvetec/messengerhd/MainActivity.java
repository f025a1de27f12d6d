package com.belvetec.messengerhd;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * This Class will check Language from the phone and changes the language
 * based on the phones settings. If No Matches found it sets English as
 * a default.It will Record Your Voice and Sends it. It will also Capture
 * Video and sends it. It also Creates folders based on the language
 * it matches.This Will Also save Recordings, Videos and Pictures to Gallery.
 * Recorded Audio Files are created as .mp3.
 * Videos are saved as .mp4
 * Pictures are saved as .jpg
 */
public class MainActivity extends Activity {
	//Audio Recording Variables.
	private MediaRecorder mediaRecorder;
	private Button btnRecord, btnPlayAudio,btnVideoCapture,btnSendImageIntent;
	private File filesDirectory,mediaFile;
	private MediaPlayer mediaPlayer;
	private String directoryLanguage;
	private Intent sendAudioFileIntent;
	
	//------setting up AdMob variables.
		private AdView mAdView;
	//----end of the AdMob variables.
	
	//Request code for the video capture.
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The camera app can outlive this screen (a turn or a killed process), so the file it
		// writes to, like the last recording, comes back from the saved state.
		if(savedInstanceState != null)
		{
			mediaFile = (File) savedInstanceState.getSerializable("mediaFile");
		}
		//--setting the AdMob settings 
		// Look up the AdView as a resource and load a request.
	    mAdView = findViewById(R.id.adView);
	    mAdView.loadAd(new AdRequest.Builder().build());
	    mAdView.setAdListener(new AdListener() {
	    	@Override
	    	public void onAdLoaded() {
	    	}

	    	@Override
	    	public void onAdFailedToLoad(int errorCode) {
	    	}
	    });
		//--end of the AdMob settings.
		// Take instance of Play Audio.
		btnPlayAudio = findViewById(R.id.btnPlayAudio);
		btnPlayAudio.setOnClickListener(new MyButtonListener());
		//takes instance of capture picture request.
		btnSendImageIntent = findViewById(R.id.btnSendImageIntent);
		btnSendImageIntent.setOnClickListener(new MyButtonListener());
		// Take instance of Record
		btnRecord = findViewById(R.id.btnRecord);
		btnRecord.setOnClickListener(new MyButtonListener());
		//takes instance of video capture request.
		btnVideoCapture = findViewById(R.id.btnVideoCapture);
		btnVideoCapture.setOnClickListener(new MyButtonListener());
		//checking language.
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
		{
			btnVideoCapture.setText("Grabar Video");
			btnRecord.setText("Grabar Audio");
			btnSendImageIntent.setText("Toma Foto");
			btnPlayAudio.setText("Reproducir Audio");
			directoryLanguage = "HD Grabaciones";
		}
		else
		{
			directoryLanguage = "HD Recordings";
		}
		// Create Folder
		filesDirectory=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),directoryLanguage);
		if(!filesDirectory.exists())
		{
		  // mkdir creates only the last folder level, and its result is not checked.
		  filesDirectory.mkdir();	
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mediaFile", mediaFile);
	}
	// A recording still running when the screen goes away is ended so the microphone is freed.
	@Override
	protected void onDestroy() {
		if(mediaRecorder != null)
		{
			try
			{
				mediaRecorder.stop();
			}
			catch (RuntimeException e)
			{
				// Nothing was recorded yet.
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		super.onDestroy();
	}
	// Photos and videos are sent and opened with their own type, recordings as audio.
	private String mediaFileType() {
		return mediaFile.getName().endsWith(".jpg") ? "image/*" : mediaFile.getName().endsWith(".mp4") ? "video/*" : "audio/*";
	}
	
	private void startRecording() {
		 if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
			{
				
				// The date text becomes a file name by turning separators into underscores, e.g.
				// "Jan 5, 2014 3:07:09 PM" becomes "Jan_5__2014_3_07_09_PM.mp3". The Spanish
				// branch also replaces "/" so the name stays a single path segment.
				mediaFile = new File(filesDirectory.getPath()+"/"
		        		+new Date().
		        		toLocaleString().replace(" ", "_").replace(":", "_").replace(",", "_").replace("/", "_")+".mp3");
		        Toast.makeText(getApplicationContext(), "La grabación ha comenzado !!!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				mediaFile = new File(filesDirectory.getPath()+"/"
		        		+new Date().
		        		toLocaleString().replace(",","_").replace(" ", "_").replace(":", "_")+".mp3");
		        Toast.makeText(getApplicationContext(), "Recording has started!!!", Toast.LENGTH_LONG).show();
			}
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
			{
				btnRecord.setText("Detener Grabacion");
			}
			else
			{
				btnRecord.setText("Stop Recording");
			}
		 if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
			{
				Toast.makeText(getApplicationContext(), "La grabación ha comenzado !!!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Recording has started!!!", Toast.LENGTH_SHORT).show();
			}
		        // MediaRecorder needs this order: source before output format, and format before
		        // output file and encoder. Moving a setter earlier throws IllegalStateException.
		        mediaRecorder = new MediaRecorder();
		        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		        // The data is an MPEG-4 container with AAC-ELD audio. The .mp3 ending is only part
		        // of the file name.
		        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mediaRecorder.setOutputFile(mediaFile.getPath());
		        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC_ELD);
		        // Stereo at 48000 Hz with 256000 bits per second is about 32 KB of audio per
		        // second.
		        mediaRecorder.setAudioChannels(2);
		        mediaRecorder.setAudioSamplingRate(48000);
		        mediaRecorder.setAudioEncodingBitRate(256000);
		        
		        try {
		            mediaRecorder.prepare();
		            mediaRecorder.start();
		            return;
		        } catch (IllegalStateException e) {
		            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		        } catch (IOException e) {
		            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		        } catch (Exception es){
		             Toast.makeText(getApplicationContext(), es.getMessage(), Toast.LENGTH_SHORT).show();
		        }
		        // start runs only after prepare succeeded. After an error the toasts show its message,
		        // the recorder and its file are let go, and the button goes back to recording.
		        mediaRecorder.release();
		        mediaRecorder = null;
		        mediaFile.delete();
		        mediaFile = null;
		        btnRecord.setText(Locale.getDefault().getLanguage().equalsIgnoreCase("es") ? "Grabar Audio" : "Record Audio");
	}
	private boolean stopRecording(){
	        // stop and release end the session, and nulling the field means a later call needs a
	        // fresh recorder from startRecording. stop throws when no audio was recorded yet: the
	        // empty file is then deleted and nothing is sent.
	        try
	        {
	        	mediaRecorder.stop();
	        }
	        catch (RuntimeException e)
	        {
	        	Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
	        	mediaFile.delete();
	        	mediaFile = null;
	        }
	        mediaRecorder.release();
	        mediaRecorder = null;
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
			{
				btnRecord.setText("Grabar Audio");
			}
			else
			{
				btnRecord.setText("Record Audio");
			}
			if(mediaFile == null)
			{
				return false;
			}
	        if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
			{
	        	Toast.makeText(getApplicationContext(), "Envío el audio !!!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Sending the audio!!!", Toast.LENGTH_SHORT).show();
			}
	        sendAudioFileIntent = new Intent(Intent.ACTION_SEND);
			sendAudioFileIntent.setType("audio/*");
			// mediaFile still holds the path of the recording just finished, so the share goes out
			// right after stop.
			sendAudioFileIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(mediaFile));
			startActivity(Intent.createChooser(sendAudioFileIntent, null));
	        return true;
	    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The else branch below runs only on cancel. Any other code, including RESULT_OK, goes
		// here.
		if(resultCode!=RESULT_CANCELED){
			//for taking picture
			if (requestCode == 5) {
				Intent sendImageFileIntent = new Intent(Intent.ACTION_SEND);
				sendImageFileIntent.setType("image/*");
				sendImageFileIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(mediaFile));
				startActivity(Intent.createChooser(sendImageFileIntent, null));
			}
		} 
		else
			if (resultCode == RESULT_CANCELED) {
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
			{
				Toast.makeText(getApplicationContext(), "No Paso Nada !!!", Toast.LENGTH_LONG).show();
				// Clearing mediaFile after a cancel stops Re-send and Play from pointing at a file
				// that was never written.
				mediaFile = null;
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Nothing Happened!!!", Toast.LENGTH_LONG).show();
				mediaFile = null;
			}
		}  
		//video capture request code here.
		if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
				{
				Toast.makeText(this, "El envío del vídeo !!!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(this, "Sending the video!!!", Toast.LENGTH_SHORT).show();
				}
				Intent sendVideoFileIntent = new Intent(Intent.ACTION_SEND);
				sendVideoFileIntent.setType("video/*");
				// mediaFile is the .mp4 path handed to the camera at launch, so the sent file is
				// whatever the camera wrote there.
				sendVideoFileIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(mediaFile));
				startActivity(Intent.createChooser(sendVideoFileIntent, null));
			}
		}
	}
	//set up option menu for re-sending the last file, deleting all 
	//and exiting out of the application. 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
		{
			menu.add("Reenviar");
			menu.add("Eliminar Todos");
			menu.add("Salida");
		}
		else
		{
			menu.add("Re-send");
			menu.add("Delete All");
			menu.add("Exit");
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items are matched by their titles, so these strings must stay identical to the ones
		// added in onCreateOptionsMenu for both languages. Re-send does nothing while mediaFile is
		// null, and sends a photo or video with its own type.
		if((item.getTitle().toString().equalsIgnoreCase("Re-send") || item.getTitle().toString().equalsIgnoreCase("Reenviar")) && mediaFile!=null)
		{
	        sendAudioFileIntent = new Intent(Intent.ACTION_SEND);
			sendAudioFileIntent.setType(mediaFileType());
			sendAudioFileIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(mediaFile));
			startActivity(Intent.createChooser(sendAudioFileIntent, null));
		}
		else if(item.getTitle().toString().equalsIgnoreCase("Exit") || item.getTitle().toString().equalsIgnoreCase("Salida"))
			{
			finish();
			}
		else if(item.getTitle().toString().equalsIgnoreCase("Delete All") || item.getTitle().toString().equalsIgnoreCase("Eliminar Todos"))
		{
			// listFiles returns null when the folder is missing or unreadable, which falls into
			// the "No Files Found" branch. Only direct entries are deleted.
			File[] deleteFiles = filesDirectory.listFiles(); 
			if(deleteFiles != null && deleteFiles.length>0)
			{
						for(int i=0;i<deleteFiles.length;i++)
						{
							deleteFiles[i].delete();
						}
						if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
						{
							Toast.makeText(this, "Eliminados todos los archivos con éxito !!!", Toast.LENGTH_SHORT).show();
							// Once the files are gone, mediaFile is cleared so Re-send and Play
							// have nothing left to point at.
							mediaFile = null;
							}
						else
						{
							Toast.makeText(this, "Deleted All Files Successfully!!!", Toast.LENGTH_LONG).show();
							mediaFile = null;
						}
			}
			else{
				if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
					{
						Toast.makeText(this, "No se han encontrado !!!", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(this, "No Files Found!!!", Toast.LENGTH_LONG).show();
					}
			
			}
		}
		else
			{
				// Any other title, including Re-send with no current file, shows the "No Files
				// Found" message.
				if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
				{
					Toast.makeText(this, "No se han encontrado !!!", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(this, "No Files Found!!!", Toast.LENGTH_LONG).show();
				}
			
			}
		// The superclass result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}
	private class MyButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The record button's label is the recording state: "Record Audio" or "Grabar Audio"
			// means idle and starts a recording, and any other label stops it. The labels set in
			// startRecording and stopRecording must match these strings exactly, or the toggle
			// calls the wrong method.
			if(v==btnRecord){
					if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
					{
						if(btnRecord.getText().toString().equalsIgnoreCase("Grabar Audio"))
						{
							startRecording();
						}
						else
						{
							stopRecording();	
						}
					}
					else
					{
						if(btnRecord.getText().toString().equalsIgnoreCase("Record Audio"))
						{
						startRecording();
						}
						else
						{
						stopRecording();	
						}
					}
			}
			else
				if(v==btnVideoCapture)
				{
					Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				        if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
				        {
				        	
				        	 mediaFile = new File(filesDirectory.getPath()+"/"
				        		+new Date().
				        		toLocaleString().replace(" ", "_").replace(":", "_").replace(",", "_").replace("/", "_")+".mp4");
				        }	
				        else
				        {
				        	mediaFile = new File(filesDirectory.getPath()+"/"
				        		+new Date().
				        		toLocaleString().replace(",","_").replace(" ", "_").replace(":", "_")+".mp4");
				        }	
				    // The capture app writes the video to this path, and onActivityResult shares
				    // the same file.
				    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile)); 
					
					// set the video image quality to high
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

					// start the Video Capture Intent
					startActivityForResult(intent,CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
				}
				else
						if(v==btnSendImageIntent)
						{
							Intent intentImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
					        {
					        	
					        	mediaFile = new File(filesDirectory.getPath()+"/"
					        		+new Date().
					        		toLocaleString().replace(" ", "_").replace(":", "_").replace(",", "_").replace("/", "_")+".jpg");
					        }	
					        else
					        {
					        	mediaFile = new File(filesDirectory.getPath()+"/"
					        		+new Date().
					        		toLocaleString().replace(",","_").replace(" ", "_").replace(":", "_")+".jpg");
					        }	
							intentImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));  
							// The request code 5 must match the picture check in onActivityResult.
							startActivityForResult(intentImage, 5);
						}
						else
							if(v==btnPlayAudio)
										if (mediaFile == null) {
										    if(Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
										    {
										    	Toast.makeText(getApplicationContext(), "Usted no ha grabado nada.", Toast.LENGTH_SHORT).show();		
										    }
										    else
										    {
										    	Toast.makeText(getApplicationContext(), "You have not recorded anything.", Toast.LENGTH_SHORT).show();
										    }
										   
							        	} 
										else{
											Intent playMusic = new Intent(Intent.ACTION_VIEW);
											playMusic.setDataAndType(Uri.fromFile(mediaFile),mediaFileType());
											startActivity(playMusic);
										}
					}
	}
}
