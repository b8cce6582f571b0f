/*
 * Shows a dialog listing every app that accepts a plain-text ACTION_SEND intent and shares the
 * text with the app the user picks. Any app other than Facebook gets the intent directly. Picking
 * the Facebook app opens an editable text dialog instead, then a publish session, then a POST to
 * the user's feed through the Graph API. Each outcome goes to the optional ShareResultListener.
 * For a direct app, success is reported as soon as its activity is started. The Facebook path
 * casts the context to Activity, so it needs an Activity context.
 */
package de.mellevio.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

public class FacebookAgnosticTextSharer {

	protected static final String LOGTAG = "TextSharer";
	/**
	 * Package of the Facebook app; a chooser entry from this package is sent down the Graph API
	 * path instead of receiving the intent.
	 */
	public static final String PACKAGENAME_FACEBOOK = "com.facebook.katana";
	
	protected final Context context;
	/**
	 * Optional; while null, outcomes are silently dropped by the two helpers below.
	 */
	protected ShareResultListener resultListener;
	/**
	 * Row layout id for the chooser list, passed through to ResolveInfoListAdapter.
	 */
	protected int listitemResource;
	
	public ShareResultListener getResultListener() {
		return resultListener;
	}

	public void setResultListener(ShareResultListener resultListener) {
		this.resultListener = resultListener;
	}

	private void successfullySharedText(String usedPackageName) {
		if (this.resultListener != null) this.resultListener.onSuccessfullySharedText(usedPackageName);
	}
	
	private void failedToShareText(String usedPackageName, String reason) {
		if (this.resultListener != null) this.resultListener.onFailedToShareText(usedPackageName, reason);
	}
	
	public FacebookAgnosticTextSharer(Context context, int listitemResource) {
		this.context = context;
		this.listitemResource = listitemResource;
	}
	
	public void shareText(final String text) {
		// Passing a null title leaves the chooser dialog untitled.
		shareText(text, null);
	}
	
	public void shareText(final String text, String title) {
		final Intent sendIntent = createSendIntent(text);
		
		// The same intent object is later given a package and launched, so the query and the
		// launch share its action, type and text. If no app matches, the dialog shows an empty
		// list.
		List<ResolveInfo> interestedActivities = context.getPackageManager().queryIntentActivities( sendIntent, 0 );
		
		final ResolveInfoListAdapter adapter = new ResolveInfoListAdapter(context, listitemResource, interestedActivities);
		
		// show dialog
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(list);
		if (title != null) builder.setTitle(title);
		final Dialog dialog = builder.create();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chooser is closed before any follow-up dialog or activity is started.
				dialog.cancel();

				ResolveInfo info = adapter.getItem(position);
				// The entry's label, for example the app name, becomes the title of the Facebook
				// edit dialog.
				if (info.activityInfo.packageName.equals(PACKAGENAME_FACEBOOK)) {
					shareTextViaFacebook(text, info.loadLabel(context.getPackageManager()));
				}
				else {
					// Restricts the shared intent to the chosen package so it is not resolved to
					// some other app.
					sendIntent.setPackage(info.activityInfo.packageName);
					context.startActivity(sendIntent);
					
					// No result comes back from the target app, so launching counts as success.
					successfullySharedText(info.activityInfo.packageName);
				}
				
			}
		});
		
		dialog.show();
	}
	
	public void shareTextViaFacebook(String text, CharSequence title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		final EditText editText = new EditText(context);
		editText.setText(text);
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK posts the possibly edited text; Cancel only closes the dialog and reports
				// nothing to the listener.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					shareTextWithFacebookUsingGraphApi(editText.getText().toString());
				}
				dialog.cancel();
			}
		};
		
		if (title != null) builder.setTitle(title);
		builder.setView(editText);
		builder.setPositiveButton(android.R.string.ok, listener);
		builder.setNegativeButton(android.R.string.cancel, listener);
		
		builder.create().show();
		
	}

	/**
	 * Opens a Facebook session for publishing and posts the given text to the user's feed.
	 * 
	 * @param text the text to publish
	 */
	public void shareTextWithFacebookUsingGraphApi(final String text) {
		
		// The spinner stays up until the session callback reports an error or the feed post
		// completes.
		final Dialog dialog = newLoadingIndicator();
		dialog.show();
		
		// Reuses the active session unless there is none or it is closed; a new one becomes the
		// active session, which postTextToGraphApi closes after posting.
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			session = openNewFacebookSession();
			Session.setActiveSession(session);
		}
		
		// Throws ClassCastException if the context is not an Activity. Login tries single sign-on
		// with fallback and asks for the publish_actions permission.
		session.openForPublish(new Session.OpenRequest((Activity)context)
			.setCallback(new Session.StatusCallback() {
				
				// check for state change
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// The callback can run for several state changes; states that are neither open
					// nor carry an exception are ignored.
					if (state.isOpened()) {
						// succeeded
						postTextToGraphApi(session, text, dialog);
					}
					else if (exception != null) {
						// failed, log error
						Log.d(LOGTAG,"ERROR: " + exception);
						
						dialog.cancel();
						
						failedToShareText(PACKAGENAME_FACEBOOK, "Got an error from facebook while opening session for publish: " + exception.getMessage());
					}
				}
			})
			.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK)
			.setPermissions(Arrays.asList("publish_actions"))
			);
	}
	
	/**
	 * Subclasses override this to configure the session differently; the base creates a plain
	 * Session for the context.
	 */
	protected Session openNewFacebookSession() {
		return new Session(context);
	}

	/**
	 * Posts the given String as a message for the user, via the Graph Api.
	 * @param text
	 * @param dialog 
	 */
	public void postTextToGraphApi(Session session, String text, final Dialog dialog) {
		Bundle params = new Bundle();
		// The "message" parameter of a POST to /me/feed becomes the text of the post.
		params.putString("message", text);
		
		Request request = new Request(
				session, 
				"/me/feed", 
				params,
				HttpMethod.POST,
				new Request.Callback() {
					
					// Did we succeed?
					@Override
					public void onCompleted(Response response) {
						FacebookRequestError error = response.getError();
						if (error != null) {
							Log.e(LOGTAG, "Failed to send request: " + error.getErrorMessage());
							
							failedToShareText(PACKAGENAME_FACEBOOK, "Failed to send request to facebook api: " + error.getErrorMessage());
						} else {
							successfullySharedText(PACKAGENAME_FACEBOOK);
						}
						
						// The active session is closed after every post, whether it succeeded or
						// failed, so the next share opens a fresh one.
						Session.getActiveSession().close();
						dialog.cancel();
					}
				}
				
		);
		
		request.executeAsync();
	}

	/**
	 * The send intent has action ACTION_SEND, MIME type text/plain and the text as EXTRA_TEXT.
	 */
	protected Intent createSendIntent(final String text) {
		Intent sendIntent = new Intent();
		sendIntent.setAction( Intent.ACTION_SEND );
		sendIntent.setType( "text/plain" );
		
		sendIntent.putExtra( android.content.Intent.EXTRA_TEXT,  text );

		return sendIntent;
	}
	
	/**
	 * Indeterminate spinner with 20 pixels of vertical padding, in a dialog with no buttons.
	 */
	protected Dialog newLoadingIndicator() {
		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		progress.setPadding(0, 20, 0, 20);
		
		return new AlertDialog.Builder(context).setView(progress).create();
	}
	
	/**
	 * A callback interface that gets called with the result of the share operation.
	 */
	public static interface ShareResultListener {
		
		/**
		 * Called when the text has been successfully shared
		 * @param usedPackageName
		 */
		void onSuccessfullySharedText(String usedPackageName);
		
		/**
		 * Called when an error occurs
		 * @param usedPackageName
		 * @param reason
		 */
		void onFailedToShareText(String usedPackageName, String reason);
	}
}
