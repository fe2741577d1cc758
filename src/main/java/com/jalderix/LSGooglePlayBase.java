/*
 * Adds Play Games sign-in and cloud save on top of the in-app billing activity it extends. On
 * devices whose manufacturer is "Amazon" no game helper is created, so every wrapper below falls
 * back to a no-op or default value; elsewhere onCreate builds the helper and registers this
 * activity as its listener. Lifecycle calls and activity results are forwarded to the helper. A
 * successful sign-in loads the state under key 0, and one shared result callback either hands
 * loaded bytes to native code or passes a conflict there, which native code settles through
 * resolveCloudConflict.
 */
package com.jalderix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;

public abstract class LSGooglePlayBase extends LSGoogleIABHelper implements LSGooglePlayGameHelper.GameHelperListener 
{
	
	private final static String TAG = "GooglePlayBase";
	/**
	 * The single cloud-save slot used by load, save and conflict reporting.
	 */
	private final static int OUR_STATE_KEY  = 0;

	/** Request codes used to show the achievements and leaderboards screens. */
	public static final int REQUEST_ACHIEVEMENTS = 1001;
	public static final int REQUEST_LEADERBOARDS = 1002;

	/**
	 * Bit flags for the requested clients; CLIENT_ALL is 0x01|0x02|0x04 = 0x07.
	 */
	public static final int CLIENT_GAMES = 0x01;
	public static final int CLIENT_PLUS = 0x02;
	public static final int CLIENT_APPSTATE = 0x04;
	public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE;

	protected LSGooglePlayGameHelper mHelper = null;
	/**
	 * Defaults to games plus app state, 0x01|0x04 = 0x05; only the first construction of the
	 * helper reads it, so changes after that have no effect.
	 */
	protected int mRequestedClients = CLIENT_GAMES | CLIENT_APPSTATE;
	/**
	 * Kept here so a debug setting made before the helper exists is applied when it is created.
	 */
	protected boolean mDebugLog = true;

	protected LSGooglePlayBase() 
	{
		super();
	}

	protected LSGooglePlayBase(int requestedClients) 
	{
		super();
		setRequestedClients(requestedClients);
	}

	protected void setRequestedClients(int requestedClients)
	{
		mRequestedClients = requestedClients;
	}
	
	
	
    public LSGooglePlayGameHelper getLSGooglePlayGameHelper()
    {
    	// Creates the helper on the first call and returns the same instance afterwards; on
    	// manufacturer "Amazon" it returns null without creating one.
    	if (android.os.Build.MANUFACTURER.equals("Amazon"))
    	{
    	    return null;
    	}
    	
    	Log.v(TAG, "getLSGooglePlayGameHelper");
    	if(this == null)
    	{
        	Log.v(TAG, "getLSGooglePlayGameHelper this is NULL");
    	}
    	
    	if (mHelper == null) 
		{
        	Log.v(TAG, "getLSGooglePlayGameHelper new LSGooglePlayGameHelper 1");
        	mHelper = new LSGooglePlayGameHelper(this, mRequestedClients);
    		Log.v(TAG, "getLSGooglePlayGameHelper new LSGooglePlayGameHelper 2");
    		mHelper.enableDebugLog(mDebugLog);
    		Log.v(TAG, "getLSGooglePlayGameHelper new LSGooglePlayGameHelper 3");
    	}
    	
    	return mHelper;
    }
    
	@Override
	protected void onCreate(Bundle b) 
	{
		Log.v(TAG, "onCreate");
		super.onCreate(b);
		
    	if (android.os.Build.MANUFACTURER.equals("Amazon"))
    	{
    	    // Amazon Tablet - do nothing
    	}
    	else
    	{
    		if(mHelper == null)
    		{
    			getLSGooglePlayGameHelper();
    		}
    		
    		// setup registers this activity as the listener for sign-in callbacks; it runs after
    		// super.onCreate, so the billing helper is already constructed.
    		mHelper.setup(this);
    	}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		if(mHelper != null)
		{
			mHelper.onStart(this);
		}
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		
		if(mHelper != null)
		{
			mHelper.onStop();
		}
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) 
	{
		// Billing sees the result first through the superclass, then the game helper receives
		// every result as well, billing ones included.
		super.onActivityResult(request, response, data);
		if(mHelper != null)
			mHelper.onActivityResult(request, response, data);
	}

	/**
	 * These wrappers return null, false or an empty string, or do nothing, when no helper exists.
	 */
	protected GoogleApiClient getApiClient() 
	{
		return mHelper == null ? null : mHelper.getApiClient();
	}

	protected boolean isSignedIn() 
	{
		return mHelper == null ? false : mHelper.isSignedIn();
	}

	protected void beginUserInitiatedSignIn() 
	{
		if(mHelper != null)
		{
			mHelper.beginUserInitiatedSignIn();
		}
	}

	protected void signOut() 
	{
		if(mHelper != null)
		{
			mHelper.signOut();
		}
	}

	protected void showAlert(String message) 
	{
		if(mHelper != null)
			(mHelper.makeSimpleDialog(message)).show();
	}

	protected void showAlert(String title, String message) 
	{
		if(mHelper != null)
			(mHelper.makeSimpleDialog(title, message)).show();
	}

	protected void enableDebugLog(boolean enabled) 
	{
		mDebugLog = enabled;
		
		if(mHelper != null)
			mHelper.enableDebugLog(enabled);
	}

	@Deprecated
	protected void enableDebugLog(boolean enabled, String tag) 
	{
		// The tag is ignored and the call delegates to the one-argument form.
		Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is " + "deprecated. Use enableDebugLog(boolean)");
		enableDebugLog(enabled);
	}
	
	protected String getInvitationId() 
	{
		return mHelper != null ? mHelper.getInvitationId() : "";
	}

	protected void reconnectClient() 
	{
		if(mHelper != null)
			mHelper.reconnectClient();
	}

	protected boolean hasSignInError() 
	{
		return mHelper != null ? mHelper.hasSignInError() : false;
	}

	protected LSGooglePlayGameHelper.SignInFailureReason getSignInError() 
	{
		return mHelper != null ? mHelper.getSignInError() : null;
	}


	
	
	
	
	/**
	 * Each viewer does nothing unless signed in; results come back tagged with
	 * REQUEST_ACHIEVEMENTS or REQUEST_LEADERBOARDS.
	 */
	public void showAchievements()
	{
		Log.v(TAG, "showAchievements");
		if(isSignedIn())
		{
			Log.v(TAG, "showAchievements call startActivityForResult");
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), REQUEST_ACHIEVEMENTS);			
		}
	}

	public void showLeaderboards()
	{
		Log.v(TAG, "showLeaderboards");
		if(isSignedIn())
		{
			Log.v(TAG, "showLeaderboards "+" call startActivityForResult");
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), REQUEST_LEADERBOARDS);
		}
	}

	public void showLeaderboardByName(String leaderboardName)
	{
		Log.v(TAG, "showLeaderboardByName");
		if(isSignedIn())
		{
			Log.v(TAG, "showLeaderboardByName "+" call startActivityForResult");
			// The argument is passed as the leaderboard identifier, and the result shares
			// REQUEST_LEADERBOARDS with the all-leaderboards screen.
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboardName), REQUEST_LEADERBOARDS);
		}
	}

	
	
	public void loadFromCloud()
	{
		if(isSignedIn())
		{
			Log.v(TAG, "loadFromCloud");
			// The load is posted to the UI thread and its outcome goes to mResultCallback; nothing
			// happens when not signed in.
			runOnUiThread(new Runnable() {public void run() {AppStateManager.load(getApiClient(), OUR_STATE_KEY).setResultCallback(mResultCallback); } });
		}
	}

	public void saveToCloud(final byte[] data)
	{
		if(isSignedIn())
		{
			Log.v(TAG, "saveToCloud");
			// No result callback is attached, so the outcome of the save is not reported back.
			runOnUiThread(new Runnable() {public void run() {AppStateManager.update(getApiClient(), OUR_STATE_KEY, data); } });
		}
	}

	private void processStateConflict(AppStateManager.StateConflictResult r) 
	{
		int key = r.getStateKey();
		byte[] serverData = r.getServerData();
		byte[] localData = r.getLocalData();

		// Native code receives both copies plus the resolved version it must pass back to
		// resolveCloudConflict.
		GooglePlayOnCloudConflict(key, r.getResolvedVersion(), localData, serverData);
	}
	
	public void resolveCloudConflict(int key, String resolvedVersion, byte[] resolvedData)
	{
		// Unlike load and save, this neither checks sign-in nor posts to the UI thread; its result
		// feeds the same callback, so a further conflict is reported again.
		AppStateManager.resolve(getApiClient(), key, resolvedVersion, resolvedData).setResultCallback(mResultCallback);
	}

	ResultCallback<AppStateManager.StateResult> mResultCallback = new ResultCallback<AppStateManager.StateResult>() 
	{
		@Override
		public void onResult(AppStateManager.StateResult result) 
		{
			// A loaded result is handled in preference to a conflict, and a result carrying
			// neither is dropped.
			AppStateManager.StateConflictResult conflictResult = result.getConflictResult();
			AppStateManager.StateLoadedResult loadedResult = result.getLoadedResult();

			if(loadedResult != null)
			{
				processStateLoaded(loadedResult);
			}
			else if(conflictResult != null)
			{
				processStateConflict(conflictResult);
			}
		}
	};

	private void processStateLoaded(AppStateManager.StateLoadedResult result) 
	{
		Log.v(TAG, "processStateLoaded");
		
		// Only the OK and stale-data statuses forward bytes to native code; reconnect-required
		// reconnects the client, and the rest are only logged.
		switch(result.getStatus().getStatusCode()) 
		{
			case 0: // STATUS_OK
			{
				Log.v(TAG, "processStateLoaded STATUS_OK");
				
				byte[] data = result.getLocalData();
				if(data != null)
				{
					// Process the state data here
					GooglePlayOnCloudLoadedData(data);
				}
				else
				{
					// Maybe no data has been saved yet?
				}
				break;
			}
			case 2002: // STATUS_STATE_KEY_NOT_FOUND
			{
				Log.v(TAG, "processStateLoaded STATUS_STATE_KEY_NOT_FOUND");
				break;
			}
			case 2: // STATUS_CLIENT_RECONNECT_REQUIRED
			{
				Log.v(TAG, "processStateLoaded STATUS_CLIENT_RECONNECT_REQUIRED");
				reconnectClient();
				break;
			}
			case 4: // STATUS_NETWORK_ERROR_NO_DATA
			{
				Log.v(TAG, "processStateLoaded STATUS_NETWORK_ERROR_NO_DATA");
				break;
			}
			case 3: // STATUS_NETWORK_ERROR_STALE_DATA
			{
				Log.v(TAG, "processStateLoaded STATUS_NETWORK_ERROR_STALE_DATA");
				
				byte[] data = result.getLocalData();
				if(data != null)
				{
					// Process the state data here
					GooglePlayOnCloudLoadedData(data);
				}
				else
				{
					// Maybe no data has been saved yet?
				}
				break;
			}
			default:
			{
				Log.v(TAG, "processStateLoaded default errr???");
				
				// Unknown status code
				break;
			}
		}
	}        
	
	/**
	 * Implemented in native code: sign-in and focus notifications, loaded cloud bytes, and
	 * conflict data.
	 */
	public static native void OnGooglePlaySignedIn();
	public static native void OnGooglePlayLostFocus();
	public static native void OnGooglePlayGainedFocus();
	public static native void GooglePlayOnCloudLoadedData(byte[] data);
	public static native void GooglePlayOnCloudConflict(int key, String version, byte[] localData, byte[] serverData);
	
	
	
	

	@Override
	public void onSignInFailed() 
	{
		// A failed sign-in is only logged; native code is not notified.
		Log.v("bah", "onSignInFailed");
	}

	@Override
	public void onSignInSucceeded() 
	{
		// The cloud load starts before native code hears of the sign-in, and its result arrives
		// later on the callback.
		loadFromCloud();
		OnGooglePlaySignedIn();
		Log.v("bah", "onSignInSucceeded");
	}

}
