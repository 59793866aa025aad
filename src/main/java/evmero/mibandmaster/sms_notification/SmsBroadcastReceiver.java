/*
 * Turns an incoming SMS into a band notification. onReceive checks that the band controller exists
 * and contacts permission is granted, joins the body of every PDU in the broadcast and passes
 * sender and text to processNotification. That method resolves the sender to a contact name, then
 * scans the stored SMS rules for the active band version: the first enabled rule for that exact
 * contact whose content filters let the text through wins, otherwise the last passing all_contacts
 * rule is used. showNotification builds a queue entry from the chosen rule, drops it if the queue
 * reports a duplicate, and otherwise queues it, bumps the SMS counter and refreshes statistics.
 */
package evmero.mibandmaster.sms_notification;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.NotificationEntry;
import unnamed.NotificationQueue;
import unnamed.SmsNotificationDB;
import unnamed.SmsNotification;
import unnamed.StatsInfoFragment;
import unnamed.StatsDatabase;

public class SmsBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Example: the sender resolves to contact 42 and the rules are [all_contacts passing, contact
	 * 42 filtered out, all_contacts passing]; the contact rule is skipped, the third rule
	 * overwrites the first as default, and that third rule is shown.
	 */
	void processNotification(String smsOriginatingAddress, String smsMessage)
	{
		ArrayList<SmsNotification> notificationList;

		// A pending reload reads the list afresh; otherwise the cached list is reused.
		if (SmsNotificationDB.needsReload) notificationList = SmsNotificationDB.getList();
		else notificationList = SmsNotificationDB.notifications;

		if (notificationList == null)
		{
			AppUtils.logError("SmsBroadcastReceiver.ProcessNotification notificationList == null");
			return;
		}

		String name = null;
		String contactId = null;
		SmsNotification defaultNotify = null;

		// When the number has no contact, contactId stays null, so only all_contacts rules can
		// match and the raw number becomes the displayed name.
		contactId = AppUtils.getContactIdByNumber(MainService.context, smsOriginatingAddress);
		if (contactId != null) name = AppUtils.getContactName(MainService.context, contactId);
		else AppUtils.logError("SmsBroadcastReceiver.ProcessNotification contact_id by number not found");

		if (name == null)
		{
			AppUtils.logError("SmsBroadcastReceiver.ProcessNotification name = number");
			name = smsOriginatingAddress;
		}

		for (int i = 0; i < notificationList.size(); ++i)
		{
			SmsNotification item = notificationList.get(i);

			if (item.enabled != 1) continue; // skip if disabled
			// Rules belong to one band version; those for another version are ignored.
			if (item.mibandVersion != MainService.settings.mibandVersion) continue; // skip if selected another profile

			// An all_contacts rule is only remembered here, because a contact-specific rule
			// anywhere in the list takes precedence over it.
			if (item.contactId.equals("all_contacts"))
			{
				if (!needIgnoreByFilter(smsMessage, item)) // if not ignored by filter, use as default notify
				{
					defaultNotify = item;
				}
			}

			if ((contactId != null) && item.contactId.equals(contactId)) // custom notification found
			{
				if (needIgnoreByFilter(smsMessage, item)) continue; // if ignored by filter, skip this item

				AppUtils.logInfo("SmsBroadcastReceiver.ProcessNotification found custom notification");
				showNotification(item, name, smsMessage);
				// Returning stops the scan, so at most one notification is shown per SMS.
				return;
			}
		}

		if (defaultNotify != null) // custom notification not found, use default notify
		{
			AppUtils.logInfo("SmsBroadcastReceiver.ProcessNotification use default notification");
			showNotification(defaultNotify, name, smsMessage);
			return;
		}
	}

	void showNotification(SmsNotification item, String name, String sms)
	{
		NotificationEntry entry = new NotificationEntry(
			NotificationQueue.TYPE_SMS,
			item.notificationIcon,
			item.notificationIcon2,
			item.notificationIconSwapDelay,
			item.vibrationTime,
			item.vibrationDelay,
			item.vibrationCount,
			item.color,
			item.userText,
			item.textType,
			item.textPieces,
			item.notificationTemplate,
			item.notificationType,
			item.notificationDelay,
			item.notificationRepeatCount,
			item.notificationRepeatDelay,
			name,
			sms,
			item.notificationScreenOn,
			item.notificationSilentMode,
			item.notificationVibrateMode,
			item.notificationNormalMode,
			item.textTranslit,
			"Sms"
		);

		// The queue, counters and stats only change for entries that are not duplicates.
		if (!NotificationQueue.isDuplicate(entry))
		{
			MainService.trackerHolder.addNotification(entry);
			MainService.trackerHolder.processQueue();

			++MainService.userProfile.smsNotificationCount;
			StatsDatabase.updateSettings();

			// The stats screen is refreshed only when its static context is set, and the refresh
			// is posted to the main looper.
			if (StatsInfoFragment.appContext != null)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						StatsInfoFragment.updateCounters();
					}
				});
			}
		}
	}

	/** Use to filter content of notification */
	boolean needIgnoreByFilter(String notification, SmsNotification item)
	{
		// The include filter runs first: a non-empty include list that finds no match rejects the
		// text; then a non-empty exclude list that finds a match rejects it. Empty lists impose
		// nothing, so a rule with both lists empty always passes.
		if (!item.filterContentInclude.isEmpty())
		{
			if (!AppUtils.matchesFilter(notification, item.filterContentInclude))
			{
				AppUtils.logInfo("SmsBroadcastReceiver.NeedIgnoreByFilter ignore filter_content_include");
				return true; // ignore notifications without matches
			}
		}

		if (!item.filterContentExclude.isEmpty())
		{
			if (AppUtils.matchesFilter(notification, item.filterContentExclude))
			{
				AppUtils.logInfo("SmsBroadcastReceiver.NeedIgnoreByFilter ignore filter_content_exclude");
				return true; // ignore notifications if have matches
			}
		}

		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppUtils.logInfo("SmsBroadcastReceiver.onReceive");

		// Without a band controller there is nowhere to deliver the notification.
		if (MainService.bandController == null)
		{
			AppUtils.logError("SmsBroadcastReceiver.onReceive MainService.mMiBandApi == null");
			return;
		}

		// Contacts permission is needed to map the sender number to a name; when the service
		// context is null the check is skipped.
		if (MainService.context != null)
		{
			if (ContextCompat.checkSelfPermission(MainService.context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
			{
				AppUtils.logError("SmsBroadcastReceiver.onReceive !PERMISSION_GRANTED");
				return;
			}
		}

		String smsSender = "";
		String smsMessage = "";
		Bundle bundle = intent.getExtras();

		if (bundle == null)
		{
			AppUtils.logError("SmsBroadcastReceiver.onReceive bundle == null");
			return;
		}

		// A long SMS arrives as several PDUs; their bodies are concatenated in order, while the
		// sender is taken from the last one read. A null message stops the loop and keeps what was
		// gathered so far.
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus != null)
		{
			for (Object pdu : pdus) 
			{
				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
				if (message == null)
				{
					AppUtils.logError("SmsBroadcastReceiver.onReceive message == null");
					break;
				}

				smsSender = message.getDisplayOriginatingAddress();
				smsMessage += message.getDisplayMessageBody();
			}
		}

		// smsSender starts empty, so this only triggers when a PDU reported a null address; with
		// no PDUs the empty sender and text still proceed.
		if (smsSender == null)
		{
			AppUtils.logError("SmsBroadcastReceiver.ProcessNotification smsOriginatingAddress == null");
			return;
		}

		processNotification(smsSender, smsMessage);
	}
}
