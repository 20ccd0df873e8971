/*
 * Collects one piece of advice text, sends it to a feedback endpoint and reports whether it
 * arrived. As the user types, the text watcher updates a count of characters left out of 200. It
 * enables submit only when the text is not blank. onClick form-encodes the text with a fixed
 * category and type, sends the UTF-8 bytes through a new ByteListenerHub with this activity as
 * listener, and shows a cancellable progress dialog. The reply comes back in onData, which closes
 * the progress dialog and shows either a success dialog or a retry/cancel dialog. Pressing Back,
 * or cancelling the dialog, while the progress dialog is up closes it and removes this activity
 * from the hub's listeners.
 */
package qunar.platform.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import qunar.platform.app.ByteCallback;
import qunar.platform.app.ByteListenerHub;

public class FeedbackActivity extends Activity implements TextWatcher, View.OnClickListener, ByteCallback, DialogInterface.OnCancelListener {

	private EditText contentEdit;

	private Button submitButton;
	private TextView counterView;

	/**
	 * A new hub is created on every submit; onKeyDown uses it only while progressDialog is
	 * non-null, and both are set by the same onClick.
	 */
	private ByteListenerHub feedbackSender = null;
	/**
	 * Non-null only while a submission waits for its reply: set at the end of onClick, cleared in
	 * onData or on Back.
	 */
	private Dialog progressDialog = null;

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.a.SessionAnalytics.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.SessionAnalytics.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setTitle(R.string.feedback_title);

		counterView = (TextView) findViewById(R.id.left_char);
		contentEdit = (EditText) findViewById(R.id.content);
		contentEdit.addTextChangedListener(this);

		submitButton = (Button) findViewById(R.id.submit);
		if (submitButton != null) {
			// Submit stays disabled until onTextChanged sees text that is not blank.
			submitButton.setEnabled(false);
			submitButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		if (contentEdit == null)
			return;

		String selectedType = getString(R.string.feedback_type_advice);
		String msg = contentEdit.getText().toString().trim();

		feedbackSender = new ByteListenerHub();
		feedbackSender.addListener(this);

		// Builds a body such as "&content=hi+there&categories=...&type=advice" for the input "hi
		// there". URLEncoder turns spaces into '+', and the body starts with an ampersand.
		StringBuffer sBuffer = new StringBuffer();

		// UTF-8 is a charset every Java platform must support, so this catch and the one below are
		// not reached in practice.
		try {
			sBuffer.append("&content=").append(URLEncoder.encode(msg.trim(), "utf-8"));
			sBuffer.append("&categories=").append(URLEncoder.encode(selectedType.trim(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sBuffer.append("&type=").append("advice");

		String encodeMsg = sBuffer.toString();

		byte[] data = null;
		try {
			data = encodeMsg.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The reply goes to onData through the listener added above; onData treats a null reply as
		// a failure.
		feedbackSender.sendTo("http://www.travelhub.example/bookingFeedback/interface/feedback/advice.jsp", data);

		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.progress_content, null);
		progressDialog = new Dialog(this, R.style.style_dialog_overlay);
		progressDialog.setContentView(R.layout.progress_content);
		// Cancelling the dialog, for example with Back, goes to onCancel, which runs the Back
		// branch of onKeyDown.
		progressDialog.setOnCancelListener(this);
		progressDialog.show();
	}

	/**
	 * The progress dialog takes the Back key itself; its cancel runs the Back branch of onKeyDown.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean willReturn;

		// Back while a send is pending: close the dialog, clear the flag and leave the hub's
		// listeners, then consume the key. Any other key, or Back with no pending send, gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			feedbackSender.removeListener(this);
			willReturn = true;
		} else {
			willReturn = super.onKeyDown(keyCode, event);
		}
		return willReturn;
	}

	@Override
	public void onData(byte[] data) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Any non-null reply, even an empty array, counts as success; the reply's content is not
		// inspected.
		boolean success = data != null;
		String msg;
		if (data != null) {
			msg = getString(R.string.feedback_success);
			// clear
			contentEdit.getText().clear();
		} else {
			msg = getString(R.string.feedback_failed);
		}

		builder.setMessage(msg);
		builder.setTitle(R.string.msg_dialog_title);
		// On success the dialog has one dismiss button. On failure it has a retry button and a
		// cancel button, each with its own listener that is given this activity.
		if (success) {
			builder.setPositiveButton(R.string.feedback_confirm_tag, new FeedbackDismissListener(this));
		} else {
			builder.setPositiveButton(R.string.button_ok, new FeedbackRetryListener(this));
			builder.setNegativeButton(R.string.button_cancel, new FeedbackCancelListener(this));
		}

		builder.create().show();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = contentEdit.getText().toString();
		// Counts the raw length, spaces included: "  hi " leaves 195. Nothing here caps the
		// length, so the value goes negative past 200 characters.
		int left = 200 - text.length();
		// Text made only of whitespace keeps submit disabled.
		boolean accept = text.trim().length() > 0;

		submitButton.setEnabled(accept);
		String leftHint = getString(R.string.feedback_left_chars, left);
		counterView.setText(leftHint);
	}
}
