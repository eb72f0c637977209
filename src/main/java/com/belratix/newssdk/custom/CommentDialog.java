/*
 * Builds its form in code as a vertical stack: the title at child 0, the input at child 1 and the
 * submit button at child 2. The tests reach the input and the button by these indexes. Pressing
 * submit disables the button and hands the text to the listener. The caller re-enables the button
 * with afterSubmit once the submit has been handled.
 */
package com.belratix.newssdk.custom;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The dialog in which a comment is written: a title, a text input and a submit button. */
public class CommentDialog extends DialogFragment {

	public interface CommentListener {
		void onSubmit(String comments);
	}

	private final String title;
	private final CommentListener listener;
	/**
	 * Kept as a field so afterSubmit can reach the button after onCreateView has returned.
	 */
	private Button submitButton;

	public CommentDialog(String title, CommentListener listener) {
		this.title = title;
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(getActivity());
		titleView.setText(title);
		final EditText input = new EditText(getActivity());
		submitButton = new Button(getActivity());
		submitButton.setText("提交");
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays disabled until afterSubmit, so one text is not handed on twice.
				submitButton.setEnabled(false);
				// The text is passed as typed, empty or not; it is not trimmed or checked.
				listener.onSubmit(input.getText().toString());
			}
		});
		layout.addView(titleView);
		layout.addView(input);
		layout.addView(submitButton);
		return layout;
	}

	/** Readies the dialog for another submit. */
	public void afterSubmit() {
		// The button exists only after onCreateView has run, so this must not be called before
		// that.
		submitButton.setEnabled(true);
	}
}
