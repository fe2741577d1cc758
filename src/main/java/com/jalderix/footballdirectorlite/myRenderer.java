/*
 * Connects a native OpenGL engine to Android services. GLSurfaceView callbacks go to native init,
 * resize and render, and after each frame the renderer lets native code process its queued sound,
 * rate-me and contact-us requests. Sound effects (type 0) go through a lazily created SoundPool,
 * and every stream ID that plays is recorded so the effects can be stopped together. Music (type
 * 1) uses a single looping MediaPlayer. OnPause releases both players, so sounds must be loaded
 * again before they can be played. Other methods return file paths, open URLs and report the
 * device language.
 */
package com.jalderix.footballdirectorlite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class myRenderer implements GLSurfaceView.Renderer
{
	
	// Class-level variables
	private Context				m_context = null; 
	/**
	 * Roll, pitch and yaw, stored by SetRPY and copied out by GetRPY.
	 */
	private float[] 			m_fRPY = new float[3];
	private String				m_strAPKPath = new String();
	private SoundPool	        m_SoundPool = null;
	private MediaPlayer			m_MusicPlayer = null;
	/**
	 * Stream IDs returned by SoundPool.play since the last StopAllFX; StopAllFX uses them to stop
	 * every effect.
	 */
	private List<Integer>		m_FXStreams = new ArrayList<Integer>();
	/**
	 * Set only by the constructor; onSurfaceChanged passes its size to native code and does not
	 * update these.
	 */
	private int				 	m_nScreenWidth, m_nScreenHeight;
	
	// Consts
	static final int			enumPRESSTYPE_Down		= 0;
	static final int			enumPRESSTYPE_Up		= 1;
	static final int			enumPRESSTYPE_Move		= 2;
	/**
	 * Maximum number of simultaneous SoundPool streams, passed to the SoundPool constructor.
	 */
	static final int			m_nSoundpoolStreams     = 20;
	
	// Native methods 
	private native void nativeInit();
	private native void nativeResize(int w, int h);
	private native void nativeRender();
	private native void nativeSetAuthenticated();
	private native void nativeProcessPendingSounds();
	private native void nativeProcessPendingRateMe();
	private native void nativeProcessPendingContactUs();
	
	public myRenderer(Context c, int nWidth, int nHeight) 
	{
		m_context = c;
		m_nScreenWidth = nWidth;
		m_nScreenHeight = nHeight;
	}
	
	/**
	 * Music is stopped and released before the effects are stopped. StopAllFX must run before
	 * UnloadSoundpool because it needs the pool to stop the recorded streams.
	 */
	public void OnPause()
	{
        if (m_MusicPlayer != null)
        {
        	if (m_MusicPlayer.isPlaying() == true)
        		m_MusicPlayer.stop();
        	m_MusicPlayer.release();
        	m_MusicPlayer = null;
        }
        
   	    StopAllFX();		
        UnloadSoundpool();
        
	}
	
	public void OnResume()
	{

	}
	
	public void Destroy()
	{
		if (m_MusicPlayer != null)
		{
			m_MusicPlayer.release();
			m_MusicPlayer = null;
		}
		
		UnloadSoundpool();
	}
	
	public void SetRPY(float fRoll, float fPitch, float fYaw)
	{
		m_fRPY[0] = fRoll;
		m_fRPY[1] = fPitch;
		m_fRPY[2] = fYaw;
	}
	
	/**
	 * Copies three floats into the caller's array, so it must have a length of at least 3.
	 */
	public void GetRPY(float []fRPY)
	{
		System.arraycopy(m_fRPY, 0, fRPY, 0, 3);
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		nativeInit();
	}
	
	public void onSurfaceChanged(GL10 gl, int w, int h) 
	{
		nativeResize(w, h);
	}
	
	/**
	 * Runs on the GL thread each frame: native rendering first, then the three pending-request
	 * queues, in this order.
	 */
	public void onDrawFrame(GL10 gl) 
	{
		nativeRender();
		nativeProcessPendingSounds();
		nativeProcessPendingRateMe();
		nativeProcessPendingContactUs();	
	}
	
	public int GetScreenWidth()
	{
		return m_nScreenWidth;
	}
	
	public int GetScreenHeight()
	{
		return m_nScreenHeight;
	}

	//*****************************************************************************
	// LoadSound()
	//
	// Loads a sound of the specified type and returns an ID, or -1 if failure.
	//*****************************************************************************
	public int LoadSound(String strSound, int nType)
	{
		
		// The name is looked up as a raw resource in this class's Java package. getIdentifier
		// returns 0 when no such resource exists.
		Log.d("FDAM", "Loading sound " + strSound);
		
		// Look up the raw resource for the sound
		int nResourceID=m_context.getResources().getIdentifier(strSound, 
			      "raw",
			      this.getClass().getPackage().getName());
		
		if(0==nResourceID)
		{
			Log.d("FDAM", "Failed to get sound resource "+this.getClass().getPackage().getName() );
			return -1;
		}
		
		int ret = -1;
		// Any type other than 0 or 1 falls through and returns -1.
		switch (nType)
		{	    
		    case 0:
		    {

		    	// Load the sound
		    	if (m_SoundPool == null)
		    		m_SoundPool = new SoundPool(m_nSoundpoolStreams, AudioManager.STREAM_MUSIC, 0);
		    	
				// Returns the SoundPool sound ID, which is later passed to PlaySound, StopSound
				// and FreeSound. Loading is asynchronous with priority 1.
				ret = m_SoundPool.load(m_context, nResourceID, 1);			
				Log.d("FDAM", "Loaded sound, ID is " + ret);
		    	break;
		    }	    

		    // Music is played through a single looping MediaPlayer
		    case 1:
		    {

		    	// If a music player already exists, it is kept and the call returns -1 without
		    	// loading the new track.
		    	if (m_MusicPlayer == null)
		    	{
		    		m_MusicPlayer = MediaPlayer.create(m_context, nResourceID);
		    		m_MusicPlayer.setLooping(true);
		    		// Music has no per-sound ID, so 0 only signals success.
		    		ret = 0;
		    	}
		    	break;
		    }
		}		
		return ret;
	}

	//*****************************************************************************
	// PlaySound()
	//
	// Plays a sound of the specified type, and returns some form of identifier.
	//*****************************************************************************
	public int PlaySound(int nSoundID, int nType, int nLoop, float fVolume)
	{

		int ret = -1;
		switch (nType)
		{	    
			case 0:
		    {

		    	if (m_SoundPool != null)
		    		ret = m_SoundPool.play(nSoundID, fVolume, fVolume, 1, nLoop, 1.0f);
		    	// play returns 0 on failure, so only real stream IDs are recorded.
		    	if (ret > 0)
		    		m_FXStreams.add(ret);
		    	break;
		    }	    
		    
		    case 1:
		    {
		    	if (m_MusicPlayer != null)
		    	{
		    		// Rewinding first makes each PlaySound start the track from the beginning,
		    		// even if it was already playing.
		    		m_MusicPlayer.seekTo(0);
		    		m_MusicPlayer.start();
		    		// Always 1 for music, whichever track it is.
		    		ret = 1;
		    	}
		    	break;
		    }
		}
		return ret;
	}

	//*****************************************************************************
	// StopSound()
	//
	// Stops a sound from playing.
	//*****************************************************************************
	public void StopSound(int nSoundID, int nType)
	{
		
		switch (nType)
		{	
		    case 0:
		    {
		    	// For effects, the ID passed here must be a stream ID from PlaySound, not the
		    	// sound ID from LoadSound.
		    	m_SoundPool.stop(nSoundID);
		    	break;
		    }
		    case 1:
		    {
		    	if (m_MusicPlayer != null)
		    	{
			    	if (m_MusicPlayer.isPlaying()==true)
			    	{
			    		m_MusicPlayer.stop();
						try
						{
							// A stopped MediaPlayer cannot start again until it has been prepared,
							// so it is prepared here so that a later PlaySound can seekTo and
							// start.
							m_MusicPlayer.prepare();
						}
						catch (IllegalStateException | IOException e)
						{
							Log.e("JAVADEBUG", "Error while preparing music source.");
						}
			    	}
		    	}
		    	break;
		    }
		}		
	}
	
	//*****************************************************************************
	//	StopAllFX()
	//	
	// Stops all sound FX from playing.
	//*****************************************************************************
	public void StopAllFX()
	{
		if (m_SoundPool != null)
		{
		    // Every stream played since the last StopAllFX is stopped; stop on a stream that has
		    // already ended has no effect.
		    for(int nStream : m_FXStreams)
		    	m_SoundPool.stop(nStream);
		    // Clearing the list keeps it from growing with streams that have already been stopped.
		    m_FXStreams.clear();
		}
	}

	//*****************************************************************************
	// FreeSound()
	//
	// Deletes a sound file from memory.
	//*****************************************************************************
	public void FreeSound(int nSoundID, int nType)
	{
		
		switch (nType)
		{	    
		    case 0:
		    {				
		    	// Takes the sound ID from LoadSound.
		    	m_SoundPool.unload(nSoundID); 
		    	break;
		    }	    
		    
		    case 1:
		    {
		    	if (m_MusicPlayer != null)
		    	{
		    		// After release, music plays again only once LoadSound type 1 has created a
		    		// new player.
		    		m_MusicPlayer.release();
		    		m_MusicPlayer = null;
		    	}
		    	break;
		    }
		}		
	}
	
	//*****************************************************************************
	// UnloadSoundpool()
	//
	// Called at cleanup time to get rid of the soundpool instance.
	//*****************************************************************************
	public void UnloadSoundpool()
	{
		if (m_SoundPool != null)
		{
			m_SoundPool.release();
			m_SoundPool = null;
		}
	}
	
	//*****************************************************************************
	// GetAPKPath()
	//
	// Returns the path to the APK file.  
	//*****************************************************************************
	public String GetAPKPath()
	{
        PackageManager packMgmr = m_context.getPackageManager();
    	ApplicationInfo applicationInfo = null;
		try
		{
			// Uses the Java package name of this class as the application package name.
			applicationInfo = packMgmr.getApplicationInfo(this.getClass().getPackage().getName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			// A missing package is treated as fatal: it is rethrown unchecked instead of returning
			// null.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		
		// sourceDir is the path of the installed APK. It is also cached in m_strAPKPath.
		m_strAPKPath = applicationInfo.sourceDir;
		return m_strAPKPath;
	}
	
	//*****************************************************************************
	// GetSDCardPath()
	//
	// Returns the path used for the SD files (the app's files directory).  
	//*****************************************************************************
	public String GetSDCardPath()
	{
		// Despite the name, this returns the app's internal files directory, the same path as
		// GetAppPath.
		return m_context.getFilesDir().toString();
	}
	
	//*****************************************************************************
	// GetAppPath()
	//
	// Returns the path to the application data files.  
	//*****************************************************************************
	public String GetAppPath()
	{
		return m_context.getFilesDir().toString();
	}	

	//*****************************************************************************
	// LaunchBrowser()
	//
	// Opens the given URL in the browser.  
	//*****************************************************************************
	public void LaunchBrowser(String url)
	{		
		Uri uriUrl = Uri.parse(url);
	    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
	    // Started from m_context. If no activity can handle the URI, startActivity throws.
	    m_context.startActivity(launchBrowser); 	
	}
	
	//*****************************************************************************
	// OpenRateMe()
	//
	// Opens the web site to rate the game.  
	//*****************************************************************************
	public void OpenRateMe()
	{
		// Opens the game's store listing in the browser.
		LaunchBrowser("https://market.android.com/details?id=com.jalderix.footballdirectorlite");
	}
	
	//*****************************************************************************
	// OpenContactUs()
	//
	// Opens the web site to contact us.  
	//*****************************************************************************
	public void OpenContactUs()
	{
		// Opens the support page in the browser.
		LaunchBrowser("http://www.gamestudio.example/support/");
	}
	
	//*****************************************************************************
	// GetLocale()
	//
	// Returns the locale of this Android device. 
	//*****************************************************************************
	public String GetLocale()
	{
		
		// Default locale
		String strLocale = "en";
		
		Locale locale = Locale.getDefault();
		
		// Only English, French, German, Italian and Spanish are passed through. Any other
		// language, for example "pt", falls back to the default "en".
		String strLang = locale.getLanguage();
		
		if (strLang.equals("en"))
			strLocale = "en";			
		else if (strLang.equals("fr"))
			strLocale = "fr";
		else if (strLang.equals("de"))
			strLocale = "de";
		else if (strLang.equals("it"))
			strLocale = "it";
		else if (strLang.equals("es"))
			strLocale = "es";
		
		// Returns the 2-character language code
		return strLocale;
	}
	
}
