/*
 * Sends one text message and reports the send outcome to a ResultListener. The constructor builds
 * pending intents for the sent and delivered broadcasts but registers a receiver for the sent
 * action only. That receiver unregisters itself on the first broadcast, which makes each instance
 * good for one message. It maps the result code to either onSent or onResult with code "1" and a
 * message, then closes the progress dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

public class SmsSender {
	private Context context;
	private ResultListener callback;
	private PendingIntent sentIntent;
	private PendingIntent deliveredIntent;
	private ProgressDialog progressDialog;
	private SmsResultReceiver receiver;

	public SmsSender(Context context, ResultListener callback) {
		this.context = context;
		this.callback = callback;
		Intent intent = new Intent("SENT_SMS_ACTION");
		// Both PendingIntents use request code 0 and no flags, so every instance gets the same
		// system intent for a given action.
		sentIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		Intent deliverIntent = new Intent("DELIVERED_SMS_ACTION");
		deliveredIntent = PendingIntent.getBroadcast(context, 0, deliverIntent,
				0);
		IntentFilter filter = new IntentFilter("SENT_SMS_ACTION");
		receiver = new SmsResultReceiver(callback);
		// Registered at construction, and removed either by release or by the receiver's own
		// onReceive.
		context.registerReceiver(receiver, filter);
	}

	public void sendSms(String phone, String data, String dialogMsg,
			boolean showProgressDialog) {
		Logger.debug("SmsSender","phone:" + phone);
		try {
			SmsManager sms = SmsManager.getDefault();
			if (showProgressDialog) {
				showProgress(dialogMsg);
			}
			// The delivered broadcast is requested, but only the sent action has a receiver here.
			sms.sendTextMessage(phone, null, data, sentIntent, deliveredIntent);
		} catch (Exception e) {
			// On failure, the receiver is unregistered and the dialog closed before the exception
			// is rethrown to the caller.
			release();
			e.printStackTrace();
			throw e;
		}
	}

	private void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void release() {
		context.unregisterReceiver(receiver);
		dismissProgress();
	}

	@Override
	protected void finalize() {
		release();
	}

	class SmsResultReceiver extends BroadcastReceiver {
		private ResultListener callback;

		public SmsResultReceiver(ResultListener callback) {
			this.callback = callback;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// Unregistering first makes the receiver handle only one broadcast.
			context.unregisterReceiver(this);
			int resultCode = getResultCode();
			Logger.debug("SENT_SMS_ACTION", "result code : " + resultCode);
			String message;
			// Any code other than RESULT_OK becomes onResult with code "1". Unknown codes reuse
			// the generic-failure text.
			switch (resultCode) {

				case Activity.RESULT_OK :
					message = StringResources.getString(
							"message_sendsms_success", context);
					// The dialog shows the success text only until dismissProgress runs after the
					// switch.
					showProgress(message);
					if (callback != null) {
						callback.onSent();
					}
					break;
					
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					message = StringResources.getString(
							"error_sms_generic_failure", context);
					if (callback != null) {
						callback.onResult(new String[] { "1", message });
					}
					break;
					
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					message = StringResources.getString(
							"error_sms_radio_off", context);
					if (callback != null) {
						callback.onResult(new String[] { "1", message });
					}
					break;
					
				case SmsManager.RESULT_ERROR_NULL_PDU:
					message = StringResources.getString(
							"error_sms_null_pdu", context);
					if (callback != null) {
						callback.onResult(new String[] { "1", message });
					}
					break;
					
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					message = StringResources.getString(
							"error_sms_no_service", context);
					if (callback != null) {
						callback.onResult(new String[] { "1", message });
					}
					break;
					
				default:
					message = StringResources.getString(
							"error_sms_generic_failure", context);
					if (callback != null) {
						callback.onResult(new String[] { "1", message });
					}
					break;
			}
			dismissProgress();
		}
	}
}
