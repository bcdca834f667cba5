/*
 * Base background task for the app's server requests. doInBackground fetches JSON through the
 * shared session cookie manager, and onPostExecute, on the UI thread, sends exceptions and server
 * error objects to an error dialog plus onErrorCleanup, or otherwise shows a success toast and
 * then calls handleSuccessSpecific. Subclasses override doInBackground, the success message or
 * these hooks. The calling activity is held through a weak reference, and each UI step first
 * checks that it is still alive, so a finishing or collected activity gets no toast or dialog.
 */
package com.jb.hive.bga;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.jb.hive.android.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.simple.JSONObject;

public class AsyncHttpGet extends AsyncTask<String, Void, AsyncTaskResult<JSONObject>> {

	/**
	 * When true, confirming the error dialog also finishes the calling activity.
	 */
	private final boolean finishCallingActivityInErrorCase;
	private final WeakReference<Activity> callingActivityWeakReference;
	/**
	 * Null means no post parameters; the map is passed as is to ConnectionUtils.requestJson.
	 */
	private final Map<String, String> postParams;

	public AsyncHttpGet(Activity callingActivity) {
		this(callingActivity, false);
	}
	
	/**
	 * Returns null when the activity has been collected or is finishing, which callers treat as
	 * having no UI to update.
	 */
	static Activity getActivityIfAlive(WeakReference<Activity> activityWeakReference) {
		if (activityWeakReference.get() != null && ! activityWeakReference.get().isFinishing()) {
			return activityWeakReference.get();
		}
		return null;
	}

	private void displaySuccessMessage() {
		Activity callingActivity = getCallingActivity();
		if (callingActivity != null) {
			String successMessage = getSuccessMessage();
			if (successMessage != null) {
				ToastUtils.shortToast(callingActivityWeakReference.get(), successMessage);
			}
		}
	}

	private void handleError(String message) {
		showError(message);
		onErrorCleanup();
	}

	private void showError(String message) {
		final Activity activity = getCallingActivity();
		if (activity != null) {
			new AlertDialog.Builder(callingActivityWeakReference.get())
					.setTitle("BGA Error")
				    .setMessage(message)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
							if (finishCallingActivityInErrorCase) {
								activity.finish();
							}
				        }
				    }).show();
		}
	}

	@Override
	protected AsyncTaskResult<JSONObject> doInBackground(String... params) {
		// Only the first execute argument is used. A null URL is thrown, while request failures
		// are wrapped as an error result for onPostExecute.
		String url = params[0];
		if (url == null) {
			throw new IllegalArgumentException("Given url should not be null.");
		}
		try {
			return new AsyncTaskResult<>(ConnectionUtils.requestJson(url, ConnectionHandler.msCookieManager, postParams));
		} catch (Exception e) {
			return new AsyncTaskResult<>(e);
		}
	}

	protected Activity getCallingActivity() {
		return getActivityIfAlive(this.callingActivityWeakReference);
	}

	/**
	 * Subclasses can override this, the activity-not-null variant, or only getSuccessMessageResId;
	 * null at any level means no toast.
	 */
	String getSuccessMessage() {
		Activity callingActivity = getCallingActivity();

		if (callingActivity == null) {
			return null;
		}

		return getSuccessMessage_callingActivityNotNull(callingActivity);
	}
	
	Integer getSuccessMessageResId() {
		return null;
	}
	
	void onErrorCleanup() {
		//Designed to be overridden
	}

	@Nullable
	public String getSuccessMessage_callingActivityNotNull(Activity callingActivity) {
		Integer successMessageResId = getSuccessMessageResId();
		if (successMessageResId == null) {
			return null;
		} else {
			return callingActivity.getString(successMessageResId);
		}
	}

	@Override
	protected void onPostExecute(AsyncTaskResult<JSONObject> result) {
		// A request exception takes precedence; otherwise a response that arrived can still hold a
		// server error, which is checked before success handling runs.
		if (result.getError() != null) {
			handleError(result.getError().getMessage());
		} else {
			JSONObject jsonContent = result.getResult();
			BgaError bgaError = BgaError.isError(jsonContent);
			if (bgaError != null) {
				handleError(bgaError.getMessage());
			} else {
				handleSuccess(jsonContent);
			}
		}
	}
	
	/**
	 * The toast comes before the subclass hook, because the hook may finish the activity or start
	 * another screen.
	 */
	public void handleSuccess(JSONObject jsonObject) {
		displaySuccessMessage();
		handleSuccessSpecific();
	}

	public void handleSuccessSpecific() {
		//Designed to be overridden
	}

	public AsyncHttpGet(Activity callingActivity, boolean finishCallingActivityInErrorCase) {
		this(callingActivity, finishCallingActivityInErrorCase, null);
	}

	public AsyncHttpGet(Activity callingActivity, Map<String, String> postParams) {
		this(callingActivity, false, postParams);
	}
	public AsyncHttpGet(Activity callingActivity, boolean finishCallingActivityInErrorCase, Map<String, String> postParams) {
		this.callingActivityWeakReference = new WeakReference<>(callingActivity);
		this.finishCallingActivityInErrorCase = finishCallingActivityInErrorCase;
		this.postParams = postParams;
	}
	
}
