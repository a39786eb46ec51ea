/*
 * Plays one media item at a time through a MediaPlayer that prepares asynchronously, and holds
 * audio focus while playing. load swaps in a new player. play either starts it after a granted
 * focus request or, when it can't start yet, sets playWhenPrepared, which onPrepared acts on.
 * startPlayback runs a Handler loop that pushes the position to the SeekBar and the MediaListener.
 * The activity's pause, the activity's destroy and focus changes go through pause, pausePlayback
 * and release, sharing the prepared, completed, userSeeking and resumeOnFocusGain flags with the
 * loop.
 */
package com.zenrirex.modules;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.zenrirex.app.modular.LifecycleActivityModule;

import app.core.RBActivity;
import app.util.RbLogger;

import java.io.IOException;

/**
 * Module that plays media with a MediaPlayer, reports its progress to a listener and SeekBar,
 * handles audio focus and releases the MediaPlayer when the Activity dies.
 */
public class ActivityModuleMedia extends LifecycleActivityModule implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
  AudioManager.OnAudioFocusChangeListener {
  private MediaPlayer player;
  /**
   * Duration in milliseconds, taken in onPrepared and used as the SeekBar's max, so SeekBar
   * progress is a position in milliseconds.
   */
  private int duration;
  /**
   * Set by play whenever it can't start at once, including when the player is already playing.
   * Only pausePlayback clears it.
   */
  private boolean playWhenPrepared;
  private boolean prepared;
  private boolean completed;
  private MediaListener listener;
  private SeekBar seekBar;
  private boolean userSeeking;
  /**
   * Set when focus is lost with ducking allowed while playing, so that a later focus gain resumes
   * playback.
   */
  private boolean resumeOnFocusGain;
  private AudioManager audioManager;
  private Handler progressHandler;

  public ActivityModuleMedia(RBActivity activity) {
    super(activity);
    audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
  }

  /**
   * Releases the current player and prepares the media at uri in a new one, asynchronously;
   * play() called before it is prepared starts it once it is.
   */
  public void load(Uri uri) throws IOException {
    // Releasing first notifies onReleased and abandons focus before the new player exists.
    if (player != null) {
      release();
    }
    player = new MediaPlayer();
    player.setOnPreparedListener(this);
    player.setOnCompletionListener(this);
    player.setDataSource(getContext(), uri);
    // onPrepared fires later. If setDataSource throws, the new player stays unprepared and play
    // only sets playWhenPrepared.
    player.prepareAsync();
  }

  public void setMediaListener(MediaListener listener) {
    this.listener = listener;
  }

  /**
   * The SeekBar shows the progress; while the user drags it the progress isn't moved, and on
   * release the player seeks to the chosen position.
   */
  public void setSeekBar(SeekBar seekBar) {
    this.seekBar = seekBar;
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar bar) {
        userSeeking = true;
      }

      @Override
      public void onStopTrackingTouch(SeekBar bar) {
        userSeeking = false;
        if (prepared && player != null) {
          // Progress is in milliseconds because setMax used the duration.
          player.seekTo(bar.getProgress());
        }
      }
    });
  }

  @Override
  public void onDestroy(@NonNull LifecycleOwner owner) {
    super.onDestroy(owner);
    release();
  }

  @Override
  public void onPause(@NonNull LifecycleOwner owner) {
    super.onPause(owner);
    pause();
  }

  public static interface MediaListener {
    public void onPrepared();

    public void onPlaybackCompleted();

    public void onProgress(int progress, int duration);

    public void onReleased();

    void onPaused();

    void onStarted(int duration);
  }


  @Override
  public void onCompletion(MediaPlayer mp) {
    // completed stops the progress loop from moving the SeekBar after it is reset to 0 here.
    completed = true;
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    if (listener != null) {
      listener.onPlaybackCompleted();
    }
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    prepared = true;
    this.duration = mp.getDuration();
    
    if (seekBar != null) {
      seekBar.setMax(duration);
    }

    if (listener != null) {
      listener.onPrepared();
    }

    if (playWhenPrepared) {
      // Playback was requested before the media was prepared
      play();
    }
  }
  
  public void release() {
    // Cleared first so play and seek ignore a player that is being torn down.
    prepared = false;
    if (player != null) {
      try {
        if (player.isPlaying()) {
          player.stop();
        }
      } catch(Exception e) {}
      try {
        player.release();
        // player is nulled only if release() didn't throw.
        player = null;
      } catch(Exception e) {}
    }
    if (listener != null) {
      listener.onReleased();
    }

    if (audioManager != null) {
      audioManager.abandonAudioFocus(this);
    }
  }

  public void pause() {
    pausePlayback(true);
  }

  private void pausePlayback(boolean notifyFocusManager) {
    // Clearing this stops a pending onPrepared from auto-starting playback.
    playWhenPrepared = false;
    if (player != null) {
      player.pause();
    }
    if (listener != null) {
      listener.onPaused();
    }

    // With false, audio focus is kept so that a later focus gain can still be delivered.
    if (notifyFocusManager && audioManager != null) {
      audioManager.abandonAudioFocus(this);
    }
  }

  public boolean isPlaying() {
    try {
      return player != null && player.isPlaying();
    } catch (Exception ex) {
      // Treated as playing when the state can't be queried
      return true;
    }
  }

  public void play() {
     // Starts only when prepared, with a player that is idle. A denied focus request or a missing
     // AudioManager does nothing and leaves playWhenPrepared untouched.
     if (prepared && player != null && !player.isPlaying()) {
      if (audioManager != null) {
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
          startPlayback();
        }
      }
    } else {
       // Start once the media is prepared
       playWhenPrepared = true;
     }
  }

  private void startPlayback() {
    completed = false;
    player.start();
    if (listener != null) {
      listener.onStarted(duration);
    }

    // Report progress
    if (progressHandler != null) {
      // The old loop is removed before the Handler is replaced, so two loops never tick together.
      progressHandler.removeCallbacksAndMessages(null);
    }

    progressHandler = new Handler();
    // First tick after 1000 ms, then every 100 ms. The loop ends itself once isPlaying is false,
    // so each start begins a fresh loop.
    final Runnable r = new Runnable() {
      public void run() {
        if (isPlaying()) {
          if (seekBar != null && !userSeeking && !completed) {
            seekBar.setProgress(player.getCurrentPosition());
          }

          if (listener != null) {
            listener.onProgress(player.getCurrentPosition(), duration);
          }

          if (progressHandler != null) {
            progressHandler.postDelayed(this, 100);
          }
        }
      }
    };
    progressHandler.postDelayed(r, 1000);

  }

  @Override
  public void onAudioFocusChange(int focusChange) {


    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        if (resumeOnFocusGain) {
          RbLogger.logDebug("RBActivityHelperMedia", "onAudioFocusChange: AUDIOFOCUS_GAIN");
          // Resume playback
          resumeOnFocusGain = false;
          play();
        } else {
          RbLogger.logDebug("RBActivityHelperMedia", "onAudioFocusChange: " + focusChange);
          resumeOnFocusGain = false;
        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
      // Both losses pause and abandon focus, and no resume is scheduled.
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        RbLogger.logDebug("RBActivityHelperMedia", "onAudioFocusChange: AUDIOFOCUS_LOSS: " + focusChange);
        // Pause on focus loss
        resumeOnFocusGain = false;
        pause();
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        RbLogger.logDebug("RBActivityHelperMedia", "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
        // Remembers whether playback was running, so a focus gain resumes only in that case.
        resumeOnFocusGain = isPlaying();
        // Keep audio focus so playback can resume when focus is regained
        pausePlayback(false);
        break;
      default:
        RbLogger.logDebug("RBActivityHelperMedia", "onAudioFocusChange: " + focusChange);
        resumeOnFocusGain = false;
        break;
    }
  }

}
