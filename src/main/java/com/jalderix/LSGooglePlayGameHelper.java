/*
 * Wraps one GoogleApiClient for the game's Google Play sign-in. setup builds that client and must
 * run before onStart, onStop or any sign-in call, since each of them uses it. The requestedClients
 * bit flags choose the Games and AppState APIs. Results come back to onConnected and
 * onConnectionFailed on this object, which update mSignInFailureReason, mInvitationId and
 * mUserInitiatedSignIn before telling the listener. The owning activity must forward its activity
 * results to onActivityResult, or a resolution screen's answer is lost.
 */
package com.jalderix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play: connects the client for the requested services on start,
 * disconnects on stop, and reports the outcome to its GameHelperListener. A failed sign-in that
 * the user started, and that has a resolution, has its resolution screen started; coming back
 * with RESULT_OK connects again.
 */
public class LSGooglePlayGameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public interface GameHelperListener
	{
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/** Why sign-in failed: the service's error code and, after a resolution screen, its result code. */
	public static class SignInFailureReason
	{
		/**
		 * Used as the activity result code when the failure came straight from onConnectionFailed
		 * and no resolution screen returned a result.
		 */
		public static final int NO_ACTIVITY_RESULT_CODE = -100;

		int mServiceErrorCode;
		int mActivityResultCode;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode)
		{
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		public int getServiceErrorCode()
		{
			return mServiceErrorCode;
		}

		public int getActivityResultCode()
		{
			return mActivityResultCode;
		}
	}

	final static String TAG = "LSGooglePlayGameHelper";
	/**
	 * The request code the resolution screen is started with; onActivityResult ignores results
	 * that carry any other code.
	 */
	static final int RC_RESOLVE = 9001;

	Activity mActivity;
	/**
	 * A bit mask that setup tests against LSGooglePlayBase.CLIENT_GAMES and CLIENT_APPSTATE to
	 * pick which APIs to add.
	 */
	int mRequestedClients;
	boolean mDebugLog = false;
	GoogleApiClient mGoogleApiClient;
	GameHelperListener mListener;
	/**
	 * Set only by beginUserInitiatedSignIn and cleared by onConnected and signInFailed; while it
	 * is true, a failed connection that has a resolution opens its screen instead of failing at
	 * once.
	 */
	boolean mUserInitiatedSignIn = false;
	/**
	 * Holds the last failure seen, so that signInFailed can still report the service error that
	 * started a resolution, even after the screen returns.
	 */
	ConnectionResult mConnectionResult;
	SignInFailureReason mSignInFailureReason;
	/**
	 * Read from the connection hint in onConnected; null when there was no hint or the hint had no
	 * invitation_id.
	 */
	String mInvitationId;

	public LSGooglePlayGameHelper(Activity activity, int requestedClients)
	{
		mActivity = activity;
		mRequestedClients = requestedClients;
	}

	public void enableDebugLog(boolean enabled)
	{
		mDebugLog = enabled;
	}

	void debugLog(String message)
	{
		if (mDebugLog)
			Log.d(TAG, message);
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
		// The helper serves as both the connection callbacks and the failure listener, so connect
		// results come back to onConnected and onConnectionFailed here.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		// For example, a requestedClients with both bits set adds Games.API and
		// AppStateManager.API; with neither bit set, no API is added to the client.
		if ((mRequestedClients & LSGooglePlayBase.CLIENT_GAMES) != 0)
			builder.addApi(Games.API);
		if ((mRequestedClients & LSGooglePlayBase.CLIENT_APPSTATE) != 0)
			builder.addApi(AppStateManager.API);
		mGoogleApiClient = builder.build();
	}

	public GoogleApiClient getApiClient()
	{
		return mGoogleApiClient;
	}

	public void onStart(Activity activity)
	{
		// Replaces the activity given to the constructor, so dialogs and resolution screens use
		// the current activity.
		mActivity = activity;
		debugLog("onStart: connecting");
		mGoogleApiClient.connect();
	}

	public void onStop()
	{
		debugLog("onStop: disconnecting");
		mGoogleApiClient.disconnect();
	}

	public boolean isSignedIn()
	{
		// Also false before setup, because the client is still null then.
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		debugLog("beginUserInitiatedSignIn");
		// Set before connecting so that a failure from this attempt may open its resolution
		// screen.
		mUserInitiatedSignIn = true;
		mGoogleApiClient.connect();
	}

	public void signOut()
	{
		debugLog("signOut");
		// Only disconnects; the stored failure reason stays as it is and no listener callback is
		// made.
		mGoogleApiClient.disconnect();
	}

	public void reconnectClient()
	{
		debugLog("reconnectClient");
		mGoogleApiClient.reconnect();
	}

	public String getInvitationId()
	{
		return mInvitationId;
	}

	public boolean hasSignInError()
	{
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError()
	{
		return mSignInFailureReason;
	}

	public Dialog makeSimpleDialog(String text)
	{
		return new AlertDialog.Builder(mActivity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}

	public Dialog makeSimpleDialog(String title, String text)
	{
		return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}

	public void onConnected(Bundle connectionHint)
	{
		debugLog("onConnected");
		// Clearing both means hasSignInError turns false after a success, and a later failure
		// starts from a clean state.
		mUserInitiatedSignIn = false;
		mSignInFailureReason = null;
		mInvitationId = connectionHint == null ? null : connectionHint.getString("invitation_id");
		mListener.onSignInSucceeded();
	}

	public void onConnectionSuspended(int cause)
	{
		debugLog("onConnectionSuspended: " + cause);
	}

	public void onConnectionFailed(ConnectionResult result)
	{
		debugLog("onConnectionFailed: " + result.getErrorCode());
		mConnectionResult = result;
		// A failure the user did not start, or one without a resolution, is reported as a failure
		// at once.
		if (mUserInitiatedSignIn && result.hasResolution())
		{
			try
			{
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				// Returns without reporting failure; the outcome arrives later through
				// onActivityResult.
				return;
			}
			catch (IntentSender.SendIntentException e)
			{
				// Falls through and reports the failure as if no resolution existed.
				debugLog("resolution could not be started: " + e);
			}
		}
		signInFailed(SignInFailureReason.NO_ACTIVITY_RESULT_CODE);
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		// Results with other request codes belong to other parts of the activity and are ignored.
		if (requestCode != RC_RESOLVE)
			return;
		debugLog("onActivityResult: resolution result " + responseCode);
		// RESULT_OK connects again and leaves mUserInitiatedSignIn set, so a new failure that has
		// a resolution opens its screen again. Any other code, such as RESULT_CANCELED, becomes
		// the activity result code in the failure reason.
		if (responseCode == Activity.RESULT_OK)
			mGoogleApiClient.connect();
		else
			signInFailed(responseCode);
	}

	void signInFailed(int activityResultCode)
	{
		mUserInitiatedSignIn = false;
		// Pairs the last connection error with the activity code; for example, a cancelled screen
		// after error 4 gives a reason of (4, RESULT_CANCELED).
		mSignInFailureReason = new SignInFailureReason(mConnectionResult.getErrorCode(), activityResultCode);
		mListener.onSignInFailed();
	}
}
