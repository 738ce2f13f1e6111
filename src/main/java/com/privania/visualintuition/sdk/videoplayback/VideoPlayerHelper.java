/*
 * Wraps one MediaPlayer that decodes a video file into a SurfaceTexture bound to a GL texture, and
 * tracks playback in MEDIA_STATE. init creates the two locks and must come first.
 * setupSurfaceTexture must then create the texture before load can start a player. load prepares
 * asynchronously, and onPrepared marks READY and plays if asked to. The render side calls
 * updateVideoData each frame to take the newest frame and getSurfaceTextureTransformMatrix for
 * sampling coordinates. One lock guards the player and the other the texture, and play takes its
 * seek position from the shared VIPreferencesSession.
 */
package com.privania.visualintuition.sdk.videoplayback;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.apis.campaign.models.Target;
import com.privania.visualintuition.sdk.utils.VIPreferencesSession;

import java.util.concurrent.locks.ReentrantLock;

public class VideoPlayerHelper implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
    /**
     * getVideoWidth, getVideoHeight and getCurrentPosition treat NOT_READY and ERROR as having no
     * usable player and return -1 in those states.
     */
    public static enum MEDIA_STATE
    {
        PAUSED, STOPPED, PLAYING, READY, NOT_READY, ERROR, LOADING
    }

    boolean flag = true;

    private MediaPlayer mediaPlayer = null;
    private SurfaceTexture mSurfaceTexture = null;
    private byte mTextureID = 0;
    private VICameraActivity activity=null;
    private MEDIA_STATE mCurrentState = MEDIA_STATE.NOT_READY;
    /**
     * Kept by load until onPrepared runs, because prepareAsync returns before the player can
     * start.
     */
    private boolean mShouldPlayImmediately = false;
    private int mSeekPosition = -1;
    private ReentrantLock mMediaPlayerLock = null;
    private ReentrantLock mSurfaceTextureLock = null;


    /**
     * Every other method locks one of these locks, so calling any of them before init fails on a
     * null lock. Always returns true.
     */
    public boolean init(VICameraActivity activity)
    {
        mMediaPlayerLock = new ReentrantLock();
        mSurfaceTextureLock = new ReentrantLock();
        this.activity = activity;
        return true;
    }
    

    /**
     * The player is released first, then the texture under its own lock. After this, load only
     * logs until setupSurfaceTexture runs again.
     */
    boolean deinit()
    {
        unload();
        mSurfaceTextureLock.lock();
        if (mSurfaceTexture != null)
            mSurfaceTexture.release();
        mSurfaceTexture = null;
        mSurfaceTextureLock.unlock();
        
        return true;
    }

    
    /**
     * Starts a player only when none exists and the state is not READY. Without a surface texture
     * it just logs, yet result stays true and the seek position is still stored.
     */
    @SuppressLint("NewApi")
    boolean load(String filename, boolean playImmediately, int seekPosition)
    {
        boolean result = true;
        
        // The player lock is taken before the texture lock, and they are released in reverse order
        // at the end.
        mMediaPlayerLock.lock();
        mSurfaceTextureLock.lock();
        
        if (mCurrentState != MEDIA_STATE.READY && mediaPlayer == null)
        {
            // INIT
            if (mSurfaceTexture == null)
            {
                Log.d("VideoPlayerHelper", "Can't load file to ON_TEXTURE because the Surface Texture is not ready");
            }
            else
            {
                // LOAD
                mCurrentState = MEDIA_STATE.LOADING;
                try
                {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(filename);


                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnErrorListener(this);

                    // Needs the activity's renderer to have a current trackable target. Targets
                    // with isWwEnabled play once and show their view when done; all others loop.
                    if (activity.getMoviesHandler().getRenderer().getTrackableTarget().getTarget().isWwEnabled()) {
                        mediaPlayer.setLooping(false);
                        // When playback ends, both fullscreen icons are hidden and the WonderWoman
                        // view is set up with the target that is current at that moment.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {

                                Target target = activity.getMoviesHandler().getRenderer().getTrackableTarget().getTarget();
                                activity.getViCameraActivityView().getWonderWomanView().setAccessoriesFlag(true);
                                activity.getViCameraActivityView().getOpenFullScreenIV().setVisibility(View.GONE);
                                activity.getViCameraActivityView().getCloseFullScreenIV().setVisibility(View.GONE);
                                activity.getViCameraActivityView().getWonderWomanView().setTarget(target);
                                activity.getViCameraActivityView().getWonderWomanView().setupWwView(target);

                            }
                        });

                    } else {
                        mediaPlayer.setLooping(true);
                    }

                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    Surface surface = new Surface(mSurfaceTexture);
                    mediaPlayer.setSurface(surface);
                    surface.release();
                                        
                    mShouldPlayImmediately = playImmediately;

                    // Returns at once and the state stays LOADING until onPrepared sets READY or
                    // onError sets ERROR.
                    mediaPlayer.prepareAsync();
                }
                catch (Exception e)
                {
                    // The partly built player is released, the state becomes ERROR, and both locks
                    // are freed here because this path returns early.
                    Log.e("VideoPlayerHelper", "Error while creating the MediaPlayer: " + e.toString());
                    if (mediaPlayer != null)
                    {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mCurrentState = MEDIA_STATE.ERROR;
                    result = false;
                    
                    mMediaPlayerLock.unlock();
                    mSurfaceTextureLock.unlock();
                    
                    return result;
                }
            }
            
            // Store the seek position
            mSeekPosition = seekPosition;
        }
        else
        {
            // Reached when a player already exists or the state is READY; nothing is reloaded and
            // false is returned.
            Log.d("VideoPlayerHelper", "Already loaded");
            result = false;
        }
        
        mSurfaceTextureLock.unlock();
        mMediaPlayerLock.unlock();
        
        return result;
    }


    /**
     * The player is stopped only if it is playing, and it is released even if stop throws. The
     * state becomes NOT_READY even when there was no player. Always returns true.
     */
    boolean unload()
    {
        boolean res = true;

        mMediaPlayerLock.lock();

        if (mediaPlayer != null)
        {
            try
            {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                Log.i("VideoPlayerHelper", "stop media player");
            }
            catch (Exception e)
            {
                Log.e("VideoPlayerHelper", "Could not start playback", e);
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }

        mMediaPlayerLock.unlock();

        mCurrentState = MEDIA_STATE.NOT_READY;

        return res;
    }


    MEDIA_STATE getStatus()
    {
        return mCurrentState;
    }


    /**
     * Returns -1 when the state is NOT_READY or ERROR, when no player exists, or when the player
     * throws IllegalStateException.
     */
    int getVideoWidth()
    {
        int result = -1;
        
        if (mCurrentState == MEDIA_STATE.NOT_READY || mCurrentState == MEDIA_STATE.ERROR) {
            return -1;
        }
        
        mMediaPlayerLock.lock();
        if (mediaPlayer != null)
        	try {
                result =  mediaPlayer.getVideoWidth();
            } catch (IllegalStateException e) {
                Log.e("VideoPlayerHelper", "Unable to get video width", e);
                e.printStackTrace();
            }
        
        mMediaPlayerLock.unlock();

        
        return result;
    }


    int getVideoHeight()
    {
        int result = -1;
        
        if (mCurrentState == MEDIA_STATE.NOT_READY || mCurrentState == MEDIA_STATE.ERROR)
        {
            return -1;
        }
        
        mMediaPlayerLock.lock();
        if (mediaPlayer != null)
            try {
				result = mediaPlayer.getVideoHeight();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
        mMediaPlayerLock.unlock();
        
        return result;

    }


    /**
     * The state check applies only while the session's videoShouldBeResumed flag is set. A session
     * position other than -1 causes a seek first: if pauseMovie saved 4200 ms, reloadAllVideos
     * stores it and play seeks to 4200 before starting, while a first load stored 0 and starts
     * from the beginning.
     */
    boolean play()
    {
        if (VIPreferencesSession.getInstance().getVideoShouldBeResumed() && (mCurrentState == MEDIA_STATE.NOT_READY || mCurrentState == MEDIA_STATE.ERROR)) {
            return false;
        }
        
        mMediaPlayerLock.lock();
        
        // Play or resume the MediaPlayer instance and adjust the state of the
        // player
        if (VIPreferencesSession.getInstance().getSeekPosition() != -1)
        {
            // Seek the video
            try {
    			mediaPlayer.seekTo(VIPreferencesSession.getInstance().getSeekPosition());
    		} catch (Exception e) {
                mMediaPlayerLock.unlock();
    			Log.e("VideoPlayerHelper", "Could not seek to position");
    		}
        }

        try
        {
            mediaPlayer.start();
            Log.i("VideoPlayerHelper", "start media player");
        }
        catch (Exception e)
        {
        	try
        	{
                mMediaPlayerLock.unlock();
        		Log.e("VideoPlayerHelper", "Could not start playback");
        	}
        	catch(IllegalMonitorStateException imse)
        	{
        		imse.printStackTrace();
        	}
        	return false;
        }

        // PLAYING is set only after start has returned without an exception.
        mCurrentState = MEDIA_STATE.PLAYING;
        
        try
        {
        	mMediaPlayerLock.unlock();
        }
        catch(IllegalMonitorStateException e)
        {
        	e.printStackTrace();
        }
        
        return true;
    }


    /**
     * Returns true only when the player was actually playing. The state becomes PAUSED even if
     * pause threw.
     */
    boolean pause()
    {
        boolean result = false;
        
        if (mCurrentState == MEDIA_STATE.NOT_READY || mCurrentState == MEDIA_STATE.ERROR) {
            Log.d("VideoPlayerHelper", "Cannot pause this video if it is not ready");
            return result;
        }
        
        mMediaPlayerLock.lock();
        
        // If the player is valid and is playing then pause it
        // and adjust the state of the player
        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            try
            {
                mediaPlayer.pause();
                Log.i("VideoPlayerHelper", "pause media player");
            }
            catch (Exception e)
            {
                Log.e("VideoPlayerHelper", "Could not pause playback");
            }
            
            mCurrentState = MEDIA_STATE.PAUSED;
            
            result = true;
        }
        
        mMediaPlayerLock.unlock();
        
        return result;
    }


    /**
     * Returns the stored texture id whenever a surface texture exists, otherwise -1. A new frame
     * is taken only in PLAYING, so a paused video keeps showing its last frame. updateTexImage has
     * to run on the thread whose GL context owns the texture.
     */
    @SuppressLint("NewApi")
    byte updateVideoData()
    {
        byte result = -1;
        
        mSurfaceTextureLock.lock();
        if (mSurfaceTexture != null)
        {
            // Only update the video texture while playing
            if (mCurrentState == MEDIA_STATE.PLAYING)
                mSurfaceTexture.updateTexImage();
            result = mTextureID;
        }

        mSurfaceTextureLock.unlock();
        
        return result;
    }


    /**
     * Position in milliseconds, or -1 when the state is NOT_READY or ERROR, no player exists, or
     * the player throws IllegalStateException.
     */
    int getCurrentPosition()
    {
        int result = -1;
        
        if (mCurrentState == MEDIA_STATE.NOT_READY || mCurrentState == MEDIA_STATE.ERROR)
        {
            return -1;
        }
        
        mMediaPlayerLock.lock();
        if (mediaPlayer != null)
			try {
				result = mediaPlayer.getCurrentPosition();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
        
        mMediaPlayerLock.unlock();

        return result;
    }

    public void setActivity(VICameraActivity VICameraActivity) {
        this.activity = VICameraActivity;
    }


    /**
     * Binds a new SurfaceTexture to the given GL texture name; this must run before load can
     * attach a player. A previous texture is replaced without being released here.
     */
    @SuppressLint("NewApi")
    void setupSurfaceTexture(int textureID)
    {
        mSurfaceTextureLock.lock();
        mSurfaceTexture = new SurfaceTexture(textureID);
        mTextureID = (byte) textureID;
        mSurfaceTextureLock.unlock();
    }


    /**
     * mtx must hold 16 floats for the 4x4 transform and is left untouched when there is no surface
     * texture.
     */
    @SuppressLint("NewApi")
    void getSurfaceTextureTransformMatrix(float[] mtx)
    {
        mSurfaceTextureLock.lock();
        if (mSurfaceTexture != null)
        	{
                mSurfaceTexture.getTransformMatrix(mtx);
        	}
        mSurfaceTextureLock.unlock();
    }

    /**
     * READY is set before play so play's state check passes. The stored seek position is reset to
     * 0 after preparation.
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        mCurrentState = MEDIA_STATE.READY;
        if (mShouldPlayImmediately)
            play();
        mSeekPosition = 0;
    }

    /**
     * Only errors from the current player are handled. The code is mapped to a readable message,
     * the player is unloaded, and the activity returns to searching. Returning true marks the
     * error as handled for MediaPlayer, so no completion callback follows.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        if (mp == mediaPlayer)
        {
            String errorMessage = "";
            switch (what)
            {
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                {
                    errorMessage = "The video is streamed and its container is not valid for progressive "
                                   + "playback";
                }
                break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                {
                    errorMessage = "Media server died";
                }
                break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                {
                    errorMessage = "Unspecified media player error";
                }
                break;
                default:
                {
                    errorMessage = "Unknown error " + what;
                }
            }
            
            Log.e("VideoPlayerHelper", "Error while opening the file. Unloading the media player (" + errorMessage
                                       + ", " + extra + ")");
            unload();

            // Set after unload because unload sets NOT_READY, which would otherwise overwrite
            // ERROR.
            mCurrentState = MEDIA_STATE.ERROR;
            activity.changeToSearching();
            return true;
        }
        
        return false;
    }

    /**
     * Does nothing without a player. It pauses, seeks to 0 and starts, without taking the lock or
     * changing mCurrentState.
     */
    void replayMovie()
    {
        if (mediaPlayer == null)
            return;
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
    }
}
