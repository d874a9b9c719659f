/*
 * Runs a bug-report form with an email field, a comment field and a checkbox for extra usage infos
 * taken from the launching intent. The request runs in ServiceSendRequest, which is bound in
 * onResume and unbound in onPause. The activity listens for the outcome through onResult. If the
 * request ends while the activity is detached, the outcome is picked up on the next connection.
 * Success shows an image dialog that dismisses itself after 3000 ms, returns RESULT_OK and
 * finishes the activity. Failure shows an error dialog and lets the user send again. Back returns
 * RESULT_CANCELED if no request finished, or RESULT_ERROR with the message if the last one failed.
 */
package com.ixdalio.bugreport;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivityReport extends FragmentActivity implements View.OnClickListener, ServiceSendRequest.ServiceSendRequestListener, TextWatcher {

	/**
	 * Extras key for the usage-infos JSON string sent by the caller, as in ActivityLaunch.
	 */
	public final static String KEY_ARGUMENTS_DEV = "usage_infos"; 
	/**
	 * Custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0); it comes with
	 * KEY_ERROR in the result intent.
	 */
	public static final int RESULT_ERROR = 2;
	public static final String KEY_ERROR = "message_error";
	
	private final String baseURL = "http://reports.example/add_bugreport.php?";
	
	private final String STATE_ARGUMENTS_DEV = "bug_report_arguments";
	private final String STATE_COMMENTS = "bug_report_comment";
	private final String STATE_EMAIL = "bug_report_email";
	private final String STATE_RESULT_REQUEST = "bug_report_result_request";
	private final String STATE_RESULT_MESSAGE = "bug_report_error_message_request";
	private final String TAG_SUCCESS = "tag_dialog_success";
	private final String TAG_FAIL = "tag_dialog_failed";
	
	private Button buttonSend;
	private EditText editEmailView;
	private EditText editCommentView;
	private ProgressBar progressBar;
	private CheckBox toggleExtraInfo;
	private TextView textInvalidEmail;
	private Bundle arguments;
	private ServiceSendRequest service;
	private ServiceConnection mConnection;
	/**
	 * Set only when a request fails; it is returned as the KEY_ERROR extra.
	 */
	private String errorLastRequest;
	/**
	 * Three states: null means no request has finished, true means success and false means
	 * failure; activitySendBackResult maps them to result codes.
	 */
	private Boolean resultLastRequest; 
	
	/**
	 * Dialog shown on success. Dismissing it, whether by its own timer or by the user, returns the
	 * result to the caller and finishes the activity.
	 */
	public static class RequestDoneDialogFragment extends DialogFragment {
		private boolean shouldActivityFinishOnDismiss;
		
		public void setFinishOnDismiss(boolean set) {
			shouldActivityFinishOnDismiss = set;
		}
		
		@Override
	    public void onDismiss(DialogInterface dialog) {
			// Null when the fragment is already detached; result and finish are then skipped.
			if (getActivity()!=null) {
				((ActivityReport) getActivity()).activitySendBackResult();
				getActivity().finish();
			}
			super.onDismiss(dialog);
		}
		
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Log.d("REPORT", "on Create dialog fragment");
		}
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        Dialog dialog = new Dialog(getActivity());
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.dialog_request_done);
	        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_text);
	        image.setImageResource(R.drawable.bug_report_sent);
	        // A null background removes the window's default frame, so only the image shows.
	        dialog.getWindow().setBackgroundDrawable(null);
	        // Runs the dismissal on the thread that created the dialog 3000 ms later; the
	        // getDialog check skips it if the dialog is already gone.
	        Handler h = new Handler();
	        h.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (getDialog() != null) {
						dismiss();
					}
				}
			}, 3000);
	        
	        return dialog;
	    }
		
		@Override
	    public void onSaveInstanceState(Bundle savedInstanceState) {
			super.onSaveInstanceState(savedInstanceState);
	        savedInstanceState.putBoolean("shouldFinishActivity", shouldActivityFinishOnDismiss);
	    }
		
	}
	
	/**
	 * Shows the send-failed message with no buttons; dismissing it does not finish the activity,
	 * so the user can send again.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
        
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getResources().getString(R.string.bgr_send_failed))
					.setTitle(getString(R.string.bgr_alert_error));
			return builder.create();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		buttonSend = (Button)findViewById(R.id.button_send);
		editEmailView = (EditText)findViewById(R.id.email);
		editCommentView = (EditText)findViewById(R.id.comment);
		progressBar = (ProgressBar)findViewById(R.id.progress_request);
		toggleExtraInfo = (CheckBox)findViewById(R.id.toggle_extra_info);
		textInvalidEmail = (TextView)findViewById(R.id.email_invalid);
		// Intent extras win; the saved arguments are used only when the intent carries none.
		if (getIntent() != null && getIntent().getExtras() != null) {
			arguments = getIntent().getExtras();
		} else if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ARGUMENTS_DEV)) {
			arguments = savedInstanceState.getBundle(STATE_ARGUMENTS_DEV);
		}
		// Restores only when both comment and email were saved. A missing result key restores
		// null, because onSaveInstanceState omits it while the result is null.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_COMMENTS) 
				&& savedInstanceState.containsKey(STATE_EMAIL)) {
			editCommentView.setText(savedInstanceState.getString(STATE_COMMENTS));
			editEmailView.setText(savedInstanceState.getString(STATE_EMAIL));
			resultLastRequest = savedInstanceState.containsKey(STATE_RESULT_REQUEST)
					? Boolean.valueOf(savedInstanceState.getBoolean(STATE_RESULT_REQUEST)) : null;
			errorLastRequest = savedInstanceState.getString(STATE_RESULT_MESSAGE);
		}
		
		// An empty email is accepted. A non-empty invalid one such as "abc" hides Send and shows
		// the warning.
		if (!Patterns.EMAIL_ADDRESS.matcher(editEmailView.getText().toString()).matches()
				&& !editEmailView.getText().toString().equals("")) {
				buttonSend.setVisibility(View.INVISIBLE);
				textInvalidEmail.setVisibility(View.VISIBLE);
		} else {
			buttonSend.setVisibility(View.VISIBLE);
			textInvalidEmail.setVisibility(View.INVISIBLE);
		}
		
		editEmailView.addTextChangedListener(this);
		buttonSend.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A new connection is made on each resume and dropped in onPause, so the service reference
		// stays null until onServiceConnected runs.
		mConnection = new ServiceConnection() {
			  public void onServiceConnected(ComponentName className, IBinder binder) {
			    service = ((ServiceSendRequest.LocalBinder) binder).getService();
			    service.setListener(ActivityReport.this);
			    // A request is still running, so its outcome will arrive through onResult; this
			    // only restores the busy UI.
			    if (service.isRequestActive()) {
			    	progressBar.setVisibility(View.VISIBLE);
			    	buttonSend.setVisibility(View.GONE);
			    } else if (service.getResult() != null) {
			    	resultLastRequest = service.getResult();
			    	if (!resultLastRequest) {
			    		errorLastRequest = service.getMessageError(); 
			    	}
			    	// Flushes pending transactions so a dialog just added under the outcome's tag is
			    	// found and not shown a second time. As in onResult, success shows the sent
			    	// dialog and failure the error dialog.
			    	getSupportFragmentManager().executePendingTransactions();
					if (getSupportFragmentManager().findFragmentByTag(resultLastRequest ? TAG_SUCCESS : TAG_FAIL) == null) {
						if (resultLastRequest) {
							RequestDoneDialogFragment dialogFragment = new RequestDoneDialogFragment();
							dialogFragment.setFinishOnDismiss(resultLastRequest);
							dialogFragment.show(getSupportFragmentManager(), TAG_SUCCESS);
						} else {
							new ErrorDialogFragment().show(getSupportFragmentManager(), TAG_FAIL);
						}
					}
				    progressBar.setVisibility(View.GONE);
				    service.notifyResultConsumed();
			    }
			  }

			  public void onServiceDisconnected(ComponentName arg0) {
			    service = null;
			  }
			};
		// BIND_AUTO_CREATE creates the service if needed; the connection callback arrives
		// asynchronously.
		bindService(new Intent(this, ServiceSendRequest.class),
		        mConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onPause() {
		Log.d("REPORT", "Activity : onPause");
		// The listener is removed so the service does not call back into a paused activity. onKill
		// is sent only when the activity is finishing, not when it is only being recreated or
		// covered.
		if (mConnection != null){
 			this.unbindService(mConnection);
 			mConnection = null;
 		}
 		if (service != null) {
			service.removeListener();
 			Log.d("REPORT", "Activity : remove Listener");
 			if (isFinishing()) {
 				service.onKill();
 				service = null;
 			}
 		}
		super.onPause();
	}
	
	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Kept so the arguments survive when the activity is recreated without intent extras.
	    savedInstanceState.putBundle(STATE_ARGUMENTS_DEV, arguments);
	    savedInstanceState.putString(STATE_COMMENTS, editCommentView.getText().toString());
	    savedInstanceState.putString(STATE_EMAIL, editEmailView.getText().toString());
	    // Left out when null, so onCreate restores "no request finished".
	    if (resultLastRequest != null) {
	    	savedInstanceState.putBoolean(STATE_RESULT_REQUEST, resultLastRequest);
	    }
	    if (errorLastRequest != null) {
	    	savedInstanceState.putString(STATE_RESULT_MESSAGE, errorLastRequest);
	    }
	}
	
	@Override
	public void onClick(View v) {
		// Clicks do nothing until the service is bound.
		if (v.equals(buttonSend) && service != null) {
			buttonSend.setVisibility(View.GONE);
			Intent intent = new Intent(this, ServiceSendRequest.class);
			// Starting the service, besides binding it, keeps it running after onPause unbinds, so
			// the request can finish while the activity is away.
			startService(intent);
			// Prevents a second concurrent request.
			if (!service.isRequestActive()) {
				service.startRequest(constructURL());
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until the service is bound; once it is, the result is set before the
		// activity closes.
		if (service != null) {
			activitySendBackResult();
			super.onBackPressed();
		}
	}
	
	@Override
	public void onResult(Boolean results) {
		resultLastRequest = results;
		buttonSend.setVisibility(View.VISIBLE);
		if (!resultLastRequest) {
			errorLastRequest = service.getMessageError();
		}
		
		if (results) {
			RequestDoneDialogFragment dialogFragment = new RequestDoneDialogFragment();
			dialogFragment.setFinishOnDismiss(results);
			dialogFragment.show(getSupportFragmentManager(), TAG_SUCCESS);
		} else {
			ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), TAG_FAIL);
		}
		progressBar.setVisibility(View.GONE);
		service.notifyResultConsumed();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!Patterns.EMAIL_ADDRESS.matcher(editEmailView.getText().toString()).matches()
			&& !editEmailView.getText().toString().equals("")) {
			buttonSend.setVisibility(View.INVISIBLE);
			textInvalidEmail.setVisibility(View.VISIBLE);
		} else {
			buttonSend.setVisibility(View.VISIBLE);
			textInvalidEmail.setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void activitySendBackResult() {
		// No finished request gives RESULT_CANCELED, success gives RESULT_OK, and failure gives
		// RESULT_ERROR with the message.
		if (resultLastRequest == null) {
			setResult(RESULT_CANCELED);
		} else if (resultLastRequest) {
			setResult(RESULT_OK);
		} else {
			Intent intent = new Intent();
			intent.putExtra(KEY_ERROR, errorLastRequest);
			setResult(RESULT_ERROR, intent);
		}
	}
	
	/**
	 * Starts from the service's default URL and appends &message, &email and &usageInfos, each
	 * only when non-empty and each URL-encoded. For example, the comment "a b" adds
	 * "&message=a+b". Usage infos are sent only when the box is checked. If encoding throws, the
	 * trace is printed and the URL built so far is returned.
	 */
	private String constructURL() {
		String url = service.getDefaultUrl();
		
		try {
			if (editCommentView.getText().toString() != null && !editCommentView.getText().toString().equals("")) {
				String urlEncodedMessage = URLEncoder.encode(editCommentView.getText().toString(), "utf-8");
				url = url + "&message=" + urlEncodedMessage;
			} 
			if (editEmailView.getText().toString() != null && !editEmailView.getText().toString().equals("")) {
				String urlEncodedEmail = URLEncoder.encode(editEmailView.getText().toString(), "utf-8");
				url = url + "&email=" + urlEncodedEmail;
			}
			if (toggleExtraInfo.isChecked() && arguments != null) {
				String jsonArguments = arguments.getString(KEY_ARGUMENTS_DEV);
				if (jsonArguments != null) {
					// Base64.DEFAULT output can hold '+', '/', '=' and line breaks, so it is
					// URL-encoded as well.
					String base64URL = URLEncoder.encode(Base64.encodeToString(jsonArguments.getBytes("UTF-8"), Base64.DEFAULT), "utf-8");
					url = url + "&usageInfos=" + base64URL;
				} 
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return url;
	}
}
