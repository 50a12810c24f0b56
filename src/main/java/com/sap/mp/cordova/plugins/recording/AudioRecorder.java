package com.sap.mp.cordova.plugins.recording;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.FileObserver;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.sap.mp.cordova.plugins.storage.EncryptedStorage;
import com.sap.smp.client.supportability.ClientLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one MediaRecorder and one MediaPlayer around a single audio file, moving through
 * StateEnum. Every public action throws IllegalStateException("invalid") when called from a state
 * it does not accept.
 */
class AudioRecorder {
	
	/**
	 * Enumeration of available states. 
	 */
	private enum StateEnum {
		/**
		 * This is the initial state of the recorder.
		 */
		INITIALIZED, 
		/**
		 * Audio is being captured from the mic.
		 */
		RECORDING, 
		/**
		 * Audio recording is paused.
		 */
		RECORDING_PAUSED, 
		/**
		 * The recording/s made are being played.
		 */
		PLAYING,
		/**
		 * The playback is paused.
		 */
		PLAYING_PAUSED, 
		/**
		 * The maximum length for the recording is exceeded and the content is being played.
		 */
		MAX_LENGTH_PLAYING,
		/**
		 * The maximum length for the recording is exceeded and the playback is paused.
		 */
		MAX_LENGTH_PLAYING_PAUSED, 
		/**
		 * The recorded file has been closed.
		 */
		CLOSED
	}

	/**
	 * Listener to check when the playback has been completed.
	 */
	interface PlayCompletionListener {
		/**
		 * Receive the state to which recorder was set.
		 * @param state String
		 */
		void finished(String state);
	}

	/**
	 * Listener to check if the maximum length has been exceeded for a recording.
	 */
	interface MaxLengthExceededListener {
		/**
		 * Receive the state to which recorder was set.
		 * @param state String
		 */
		void maxLengthExceeded(String state);
	}

	/**
	 * Client logger.
	 */
	private ClientLogger clientLogger = null;
	/**
	 * Media recorder.
	 */
	private MediaRecorder mediaRecorder = null;
	/**
	 * Media player.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Combine recording into this file.
	 */
	private String filePath = null;
	/**
	 * Current state.
	 */
	private StateEnum currentState = null;
	/**
	 * For how long to record in milliseconds or -1.
	 */
	private long maxLength = -1;
	/**
	 * Location to start playing from in milliseconds, or -1 if none is given.
	 */
	private long playPosition = -1;
	/**
	 * Sum of the durations of all recordings added to the final file.
	 */
	private long recordingDuration = 0;
	/**
	 * Paths to the temporary files created while recording.
	 */
	private ArrayList<String> tempFilePaths = null;
	/**
	 * Path to the file being currently recorded.
	 */
	private String currentRecordingPath = null;
	/**
	 * Whether the recording was changed.
	 */
	private boolean changed = false;
	/**
	 * Key for encrypting the file.
	 */
	private String encryptionKey = null;
	
	/**
	 * Lock for the handoff of canRecordStop from the FileObserver thread to pause().
	 */
	private Object recorderSyncObj = new Object();
	/**
	 * False from startRecord() until the output file has been modified three times. pause() waits
	 * up to 5000 ms for this before it stops the recorder.
	 */
	private boolean canRecordStop;
	private AudioManager audioManager = null;

	/**
	 * Constructor.
	 * @param logger ClientLogger
	 * @param args JSONArray
	 * @param ctx Context
	 * @throws JSONException
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws SecurityException
	 * @throws IOException
	 */
	AudioRecorder(ClientLogger logger, JSONArray args,
			Context ctx) throws JSONException, IllegalArgumentException,
			IllegalStateException, SecurityException, IOException {
		clientLogger = logger;
		
		// Used in startRecord() to refuse recording while the microphone is muted.
		audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		
		// Validations
		JSONObject arg_object = args.optJSONObject(0);
		if (arg_object == null)
			throw new JSONException("missing init options");

		// An empty path is treated the same as a missing one, and a generated path is used
		// instead.
		if (!arg_object.isNull("path")
				&& arg_object.getString("path").length() != 0) {
			// if a path is given use as final file to combine into
			filePath = arg_object.getString("path");
		} else {
			// otherwise generate it
			filePath = AudioRecorder.generateFilePath(ctx);
		}

		if (arg_object.has("maxLength"))
			maxLength = arg_object.getLong("maxLength");

		if (arg_object.has("playPosition"))
			playPosition = arg_object.getLong("playPosition");

		// encryptionKey is required, even when the file is never encrypted.
		if (!arg_object.has("encryptionKey"))
			throw new JSONException("missing encryptionKey");
		encryptionKey = arg_object.getString("encryptionKey");
		
		// If file exists (so it contains recordings)
		if (new File(filePath).exists()) {
			// create a MediaPlayer and retrieve its Duration, create a media player from the final file
			createMediaPlayer(filePath);
			recordingDuration = mediaPlayer.getDuration();
			// Without a playPosition, the recorder opens in RECORDING_PAUSED so the next recording
			// appends.
			if (playPosition == -1) {
				//No position, start recording paused
				currentState = StateEnum.RECORDING_PAUSED;
			} else {
				//Get position to play paused from.
				mediaPlayer.seekTo((int)playPosition);
				// The file already meets maxLength, so only playback states remain reachable.
				if ((maxLength != -1) && (recordingDuration >= maxLength)) {
					//If max length is reached and there is a recording get the state accordingly
					currentState = StateEnum.MAX_LENGTH_PLAYING_PAUSED;
				} else {
					//Play paused from position 
					currentState = StateEnum.PLAYING_PAUSED;
				}
			}
		} else {
			// no file existing
			currentState = StateEnum.INITIALIZED;
		}
	}

	/**
	 * Retrieve the file path of the audio.
	 * @return String
	 */
	String getFilePath() {
		return filePath;
	}

	/**
	 * Retrieve the current state of the recorder.
	 * @return String
	 */
	String getState() {
		return currentState.name();
	}

	/**
	 * Retrieve the position of the playback.
	 * @return long
	 * @throws IllegalStateException
	 */
	long getPlayPosition() {
		// Only valid in playback states, where mediaPlayer is known to exist.
		if (currentState == StateEnum.PLAYING
				|| currentState == StateEnum.PLAYING_PAUSED
				|| currentState == StateEnum.MAX_LENGTH_PLAYING
				|| currentState == StateEnum.MAX_LENGTH_PLAYING_PAUSED) {
			return mediaPlayer.getCurrentPosition();
		}
		throw new IllegalStateException("invalid");
	}

	/**
	 * Retrieve the duration of the recording.
	 * @return long
	 */
	long getRecordDuration() {
		return recordingDuration;
	}

	/**
	 * Start to record using the microphone.
	 * @param maxLengthExceededListener MaxLengthExceededListener
	 * @return String
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	String startRecord(final MaxLengthExceededListener maxLengthExceededListener) throws IllegalStateException, IOException {
		if ((currentState == StateEnum.INITIALIZED)
				|| currentState == StateEnum.RECORDING_PAUSED
				|| currentState == StateEnum.PLAYING_PAUSED) {
			
			if(audioManager.isMicrophoneMute()){
				throw new IllegalStateException("muted");
			}
			
			canRecordStop = false;
			
			// The player is dropped before recording, so that startPlay() sees null and rebuilds
			// it from the combined file.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}		

			// checked for max length exceeded if max length is set
			if (maxLength != -1 && maxLength < recordingDuration) {
				throw new IllegalStateException("Max length exceeded");
			}

			// The first recording is written straight into filePath. Later segments go to temp
			// files beside it, which combineTempRecordingFiles() appends in order.
			File mainFile = new File(filePath);
			if (mainFile.exists()) {
				currentRecordingPath = createTempFilePath(mainFile);
			} else {
				currentRecordingPath = filePath;
			}


			// create MediaRecorder and make the necessary settings
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setOutputFile(currentRecordingPath);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			if (maxLength != -1) {
				// Limits the new segment to the remaining budget. For example, maxLength 60000
				// with 45000 ms already recorded gives 15000 ms.
				mediaRecorder.setMaxDuration((int)(maxLength - recordingDuration));
			}
			mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					// Reaching the limit ends the segment without stop(). Its duration is read
					// through a temporary player, and the state goes straight to
					// MAX_LENGTH_PLAYING_PAUSED.
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						//The maximum length has been reached - just pause the recording
						currentState = StateEnum.MAX_LENGTH_PLAYING_PAUSED;
						mediaRecorder.release();
						mediaRecorder = null;
						
						try {
							//To get the precise recording duration, it needs to be a MediaPlayer with prepare.
							createMediaPlayer(currentRecordingPath);
						} catch (IllegalArgumentException e) {
							clientLogger.logError("createMediaPlayer error",  e);
						} catch (IllegalStateException e) {
							clientLogger.logError("createMediaPlayer error",  e);
						} catch (SecurityException e) {
							clientLogger.logError("createMediaPlayer error",  e);
						} catch (IOException e) {
							clientLogger.logError("createMediaPlayer error",  e);
						}
						// mediaPlayer is released again afterwards, so the next startPlay()
						// combines the segments first.
						recordingDuration += mediaPlayer.getDuration();
						mediaPlayer.release();
						mediaPlayer = null;
						
						maxLengthExceededListener.maxLengthExceeded(currentState.name());
					}
				}});
			
			// prepare the recorder, start it and set the state to "recording"
			try {
				mediaRecorder.prepare();
			} catch (IOException e) {
				releaseFailedRecorder();
				throw e;
			} catch (RuntimeException e) {
				releaseFailedRecorder();
				throw e;
			}
			
			// Watches the output file so that pause() can wait until the recorder has actually
			// written data. Watching starts after mediaRecorder.start(), and the observer stops
			// itself once it has signalled.
			FileObserver myFileObserver = new FileObserver(currentRecordingPath, FileObserver.MODIFY){
				private int fileEventCounter = 0;
				
				@Override
				public void onEvent(int event, String path) {
					
					// The counter is tested before it is incremented, so this fires on the third
					// MODIFY event (counter values 0 and 1 pass, value 2 triggers). Until then
					// pause() waits before it stops the recorder, because
					// MediaRecorder.stop() throws when no valid audio has been written yet.
					if (fileEventCounter++ >= 2){ //file has been modified more than twice
						stopWatching();						
						synchronized(recorderSyncObj) {
							canRecordStop = true;							
							recorderSyncObj.notify();							
						}
					}
				}
			};
						
			try {
				mediaRecorder.start();
			} catch (RuntimeException e) {
				releaseFailedRecorder();
				throw e;
			}
			myFileObserver.startWatching();
			currentState = StateEnum.RECORDING;
			// Set on any recording and never reset. onSuspend() uses it to decide on encryption.
			changed = true;
			return currentState.name();
		} else {
			throw new IllegalStateException("invalid");
		}
	}

	/**
	 * Start playback.
	 * @param playCompletionListener PlayCompletionListener
	 * @return String
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IOException
	 */
	String startPlay(final PlayCompletionListener playCompletionListener) throws IllegalStateException, IllegalArgumentException, SecurityException, IOException {
		if ((currentState == StateEnum.RECORDING_PAUSED
				|| currentState == StateEnum.PLAYING_PAUSED
				|| currentState == StateEnum.MAX_LENGTH_PLAYING_PAUSED
				|| currentState == StateEnum.INITIALIZED)) {
			// A null player means new segments may exist. They are merged into filePath before
			// playback.
			if (mediaPlayer == null) {
				// no MediaPlayer or media - happens after recording
				// create MediaPlayer and set as prepared 
				combineTempRecordingFiles();
				createMediaPlayer(filePath);
			}

			// start playback and set the state to "playing"
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the state returns to the paused form of whichever playing
					// state was active.
					currentState = currentState == StateEnum.MAX_LENGTH_PLAYING ? StateEnum.MAX_LENGTH_PLAYING_PAUSED : StateEnum.PLAYING_PAUSED;
					playCompletionListener.finished(currentState.name());
				}});
			
			mediaPlayer.start();
			currentState = currentState == StateEnum.MAX_LENGTH_PLAYING_PAUSED ? StateEnum.MAX_LENGTH_PLAYING : StateEnum.PLAYING;
			return currentState.name();
		} else {
			throw new IllegalStateException("invalid");
		}
	}

	/**
	 * Position to start the playback from.
	 * @param args JSONArray
	 * @return String
	 * @throws IllegalStateException
	 * @throws JSONException
	 */
	String seekPlay(JSONArray args) throws IllegalStateException, JSONException {
		if (currentState == StateEnum.PLAYING
				|| currentState == StateEnum.PLAYING_PAUSED
				|| currentState == StateEnum.MAX_LENGTH_PLAYING
				|| currentState == StateEnum.MAX_LENGTH_PLAYING_PAUSED) {
			// set position in relation to playback start
			int position = (int) args.getLong(0);
			mediaPlayer.seekTo(position);
			return currentState.name();
		} else {
			throw new IllegalStateException("invalid");
		}
	}

	/**
	 * Pause the recording/playback.
	 * @return String
	 * @throws IOException 
	 * @throws IllegalStateException 
	 */
	String pause() throws IllegalStateException, IOException {
		if ((currentState == StateEnum.RECORDING
				|| currentState == StateEnum.PLAYING || currentState == StateEnum.MAX_LENGTH_PLAYING)) {
			if (currentState == StateEnum.RECORDING) {
				// Fast path: the observer has already signalled, so no waiting is needed.
				if(canRecordStop){
					pauseRecord();
				}
				else {					
					// canRecordStop is checked again under the lock, because the observer may set
					// it and call notify between the unlocked check and this block.
					synchronized(recorderSyncObj) {						
						if (canRecordStop) {
							pauseRecord();
						}
						else {							
							// A single timed wait of at most 5000 ms. If no notify arrives in
							// time, the recorder is stopped anyway; if stop() finds no valid
							// audio, the recorder is released and its segment dropped, as for a
							// failed start.
							boolean forceTimeout = true;
							try {
								while(forceTimeout) {
									recorderSyncObj.wait(5000);
									forceTimeout = false;
								}
								if (canRecordStop){
									pauseRecord();
								} else {
									clientLogger.logError("pauseRecord -timeout");
									try {
										pauseRecord();
									} catch (RuntimeException e) {
										releaseFailedRecorder();
										currentState = new File(filePath).exists() ? StateEnum.RECORDING_PAUSED : StateEnum.INITIALIZED;
									}
								}
							} catch (InterruptedException ie) {							
								clientLogger.logError("pauseRecord -interrupt exception", ie);
							}
						}
					}
				}
			} else {
				pausePlay();
			}
			return currentState.name();
		} else {
			throw new IllegalStateException("invalid");
		}
	}

	private void releaseFailedRecorder() {
		mediaRecorder.release();
		mediaRecorder = null;
		if (tempFilePaths != null && tempFilePaths.remove(currentRecordingPath) && tempFilePaths.isEmpty()) {
			tempFilePaths = null;
		}
		new File(currentRecordingPath).delete();
	}

	private void pausePlay() {
		mediaPlayer.pause();
		if (currentState == StateEnum.PLAYING) {
			currentState = StateEnum.PLAYING_PAUSED;
		} else if (currentState == StateEnum.MAX_LENGTH_PLAYING) {
			currentState = StateEnum.MAX_LENGTH_PLAYING_PAUSED;
		}
	}

	private void pauseRecord() throws IOException {
		mediaRecorder.stop();
		currentState = StateEnum.RECORDING_PAUSED;
		mediaRecorder.release();
		mediaRecorder = null;

		// create MediaPlayer to retrieve record duration
		createMediaPlayer(currentRecordingPath);

		// add current duration to previous ones and release the player
		recordingDuration += mediaPlayer.getDuration();
		mediaPlayer.release();
		mediaPlayer = null;
	}

	/**
	 * Retrieve the playback position.
	 * @return long
	 */
	long getPauseTime() {
		// In RECORDING_PAUSED this returns the total recorded length. In any other non-paused
		// state it returns 0.
		if (currentState == StateEnum.PLAYING_PAUSED || currentState == StateEnum.MAX_LENGTH_PLAYING_PAUSED) {
			return mediaPlayer.getCurrentPosition();
		} else if (currentState == StateEnum.RECORDING_PAUSED) {
			return recordingDuration;
		}
		return 0;
	}

	/**
	 * Check whether the state has been changed or not.
	 * @return boolean
	 */
	boolean isChanged() {
		return changed;
	}

	/**
	 * Close the recording and output the content.
	 * @return String
	 * @throws IOException 
	 * @throws IllegalStateException 
	 */
	String close() throws IllegalStateException, IOException {
		// Closing is allowed only while nothing is recording or playing.
		if (this.currentState == StateEnum.INITIALIZED || this.currentState == StateEnum.RECORDING_PAUSED || this.currentState == StateEnum.PLAYING_PAUSED || this.currentState == StateEnum.MAX_LENGTH_PLAYING_PAUSED) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			combineTempRecordingFiles();
			this.currentState = StateEnum.CLOSED;
			return this.currentState.name();
		} else {
			throw new IllegalStateException("invalid");
		}
	}

	private String createTempFilePath(File mainFile) {
		if (tempFilePaths == null) {
			tempFilePaths = new ArrayList<String>();
		}
		// The index is the list size before adding, so names run temp_0.mp4, temp_1.mp4 and so on.
		// Numbering restarts after a combine sets the list back to null.
		String path = mainFile.getParentFile().getAbsolutePath() + "/temp_" + tempFilePaths.size() + ".mp4";
		tempFilePaths.add(path);
		return path;		
	}

	private static String generateFilePath(Context context) {
		String parentPath = context.getFilesDir().getAbsolutePath();
		// Each generated file name carries the current time in milliseconds.
		return parentPath  + "/VoiceRecordingPluginData/recording-" + new Date().getTime() + ".mp4";
	}

	private void combineTempRecordingFiles() throws IOException {
		if (tempFilePaths != null) {
			File recordingFile = new File(filePath);
			List<Track> audioTracks = new LinkedList<Track>();

			// Get tracks from first file (recording)
			Movie audio = MovieCreator.build(filePath);
			for (Track t : audio.getTracks()) {
				// Only sound tracks are kept, with the main file first, then temp files in
				// creation order.
				if (t.getHandler().equals("soun")) {
					audioTracks.add(t);
				}
			}

			// Get tracks from temp files
			for (String tempPath : tempFilePaths) {
				audio = MovieCreator.build(tempPath);
				List<Track> tracks = audio.getTracks();
				for (Track t : tracks) {
					if (t.getHandler().equals("soun")) {
						audioTracks.add(t);
					}
				}
			}
			Movie result = new Movie();
			// With no sound tracks, an empty movie is still written and replaces the original
			// file.
			if (audioTracks.size() > 0) {
				result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
			}

			Container basicContainer = new DefaultMp4Builder().build(result);	
			FileOutputStream fos = null;
			try {
				// The output is built as out.mp4 in the same directory. Only after it is written
				// are the temp files and the original deleted, and out.mp4 renamed to filePath.
				String outPath = recordingFile.getParentFile().getAbsolutePath() + "/out.mp4";
				File outFile = new File(outPath);
				fos = new FileOutputStream(outFile);

				basicContainer.writeContainer(fos.getChannel());
				
				//delete all temp files
				for (String tempPath : tempFilePaths) {
					File tempFile = new File(tempPath);
					if (!tempFile.delete()) {
						throw new IOException("Can't delete temp file: " + tempFile.getAbsolutePath());
					}
				}
				// Cleared once the temp files are gone, so a later failure on the original file
				// does not retry deleting them.
				tempFilePaths = null;
				
				// delete original file and rename out file
				if (!recordingFile.delete()) {
					throw new IOException("Can't delete orig file: "  + recordingFile.getAbsolutePath());
				}
				if (!outFile.renameTo(recordingFile)) {
					throw new IOException("Can't rename out file to orig file: " + outFile.getAbsolutePath() + "->" + recordingFile);
				}
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e){
						clientLogger.logWarning("IOException closing FileOutputStream: " + e.getLocalizedMessage());
					}
				}
			}
		}
	}	

	/**
	 * On any setup failure the player is released, the field is reset to null, and the exception
	 * is rethrown.
	 */
	private void createMediaPlayer(String path) throws IOException, IllegalArgumentException, IllegalStateException, SecurityException {
		// create MediaPlayer with given source and set it to "prepared"
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			mediaPlayer.release();
			mediaPlayer = null;
			throw e;
		} catch (IllegalStateException e) {
			mediaPlayer.release();
			mediaPlayer = null;
			throw e;
		} catch (SecurityException e) {
			mediaPlayer.release();
			mediaPlayer = null;
			throw e;
		} catch (IOException e) {
			mediaPlayer.release();
			mediaPlayer = null;
			throw e;
		}
	}

	/**
	 * Pause and close the content (recording/playback) when changing application.
	 * @param ctx Context
	 */
	void onSuspend(Context ctx) {
		if (currentState == StateEnum.RECORDING
				|| currentState == StateEnum.PLAYING
				|| currentState == StateEnum.MAX_LENGTH_PLAYING) {
			try {
				pause();
			} catch (IllegalStateException e) {
				clientLogger.logError("onResume - pause - error", e);
			} catch (IOException e) {
				clientLogger.logError("onResume -pause - error", e);
			}
		}
		// close() runs even if pause() failed. It throws, and the error is logged, while the state
		// is still RECORDING or PLAYING.
		try {
			close();
		} catch (IllegalStateException e) {
			clientLogger.logError("onResume - close - error", e);
		} catch (IOException e) {
			clientLogger.logError("onResume - close - error", e);
		}
		// Encryption happens only when no playPosition was given and something was recorded in
		// this session.
		if (playPosition == -1 && this.changed) {
			// only encrypt on a complete recording
			EncryptedStorage.encryptFileNative(filePath, encryptionKey);
		}
		// The file at filePath is deleted in every case, whether or not it was encrypted.
		File decryptedFile = new File(filePath);
		decryptedFile.delete();
	}
}
