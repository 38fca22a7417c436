/*
 * Wraps an AlertDialog builder for a message dialog that cannot be cancelled by the user. The
 * message is shown at 14 dp, the positive button's label comes from the message store, and a
 * negative button can be added. Each button click or cancel becomes a ButtonType passed to the
 * ResultListener, if one is set. A static counter shared by all instances limits how many of these
 * dialogs are shown at once. show displays a dialog only while fewer than maxShowCount are
 * counted, and each click or cancel lowers the count.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

import app.AppConfig;

public class MessageDialog implements DialogInterface.OnCancelListener {
	public enum ButtonType {
		POSITIVE,
		NEUTRAL,
		NEGATIVE
	}

	private AlertDialog.Builder	builder;
	private Context		context;
	protected DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			ButtonType button_type;

			if (DialogInterface.BUTTON_POSITIVE == which) {
				button_type = ButtonType.POSITIVE;
				if(null != resultListener) resultListener.onResult(button_type);
			} else if (DialogInterface.BUTTON_NEUTRAL == which) {
				button_type = ButtonType.NEUTRAL;
				if(null != resultListener) resultListener.onResult(button_type);
			} else if (DialogInterface.BUTTON_NEGATIVE == which) {
				button_type = ButtonType.NEGATIVE;
				if(null != resultListener) resultListener.onResult(button_type);
			}
			// Lowered on every click, even for a button code not matched above, so each answered
			// dialog frees its slot.
			--shownCount;
		}
	};

	/**
	 * Static, so the limit counts dialogs from every instance. A shown dialog that never gets a
	 * click or cancel keeps its slot.
	 */
	static int		shownCount = 0;
	private int		maxShowCount = 1;
	private ResultListener	resultListener;

	public MessageDialog(Context context, CharSequence title, CharSequence message) {
		this.context = context;
		SpannableStringBuilder       messageSS = new SpannableStringBuilder(message);
		final int	messageSize = 14;
		// With dip set to true, the size is 14 density-independent pixels, and the span covers the
		// whole message.
		messageSS.setSpan(new AbsoluteSizeSpan(messageSize, true), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		builder = new AlertDialog.Builder(this.context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(title);
		builder.setMessage(messageSS);
		// Back presses and outside taps do not cancel, so onCancel runs only when cancel is called
		// on the dialog itself.
		builder.setCancelable(false);
		builder.setOnCancelListener(this);

		String text_ok = AppConfig.messageStore.getString("text_ok");
		// A null or empty store entry falls back to "Ok".
		text_ok = (null == text_ok || text_ok.equals("")) ? "Ok" : text_ok;
		setPositiveButton(text_ok);
	}

	public static MessageDialog createNotify(Context context, CharSequence message) {
		String alert_title_notify = AppConfig.messageStore.getString("alert_title_notify");
		String title = (null == alert_title_notify || alert_title_notify.equals("")) ? "Notify" : alert_title_notify;
		return new MessageDialog(context, title, message);
	}

	public static MessageDialog create(Context context, CharSequence title, CharSequence message) {
		return new MessageDialog(context, title, message);
	}

	public void setNegativeButton(String label) {
		builder.setNegativeButton(label, buttonListener);
	}

	public void setResultListener(ResultListener listener) {
		this.resultListener = listener;
	}

	public void setPositiveButton(String label) {
		builder.setPositiveButton(label, buttonListener);
	}

	public MessageDialog show() {
		// With the default limit of 1, a second show while another dialog is counted does nothing
		// and still returns this.
		if (shownCount < maxShowCount) {
			++shownCount;
			builder.show();
		}
		return this;
	}

	public interface ResultListener {
		public void onResult(ButtonType type);
	}

	public void onCancel(DialogInterface dialog) {
		if(null != resultListener)
			resultListener.onResult(ButtonType.NEGATIVE);
		--shownCount;
	}
}
