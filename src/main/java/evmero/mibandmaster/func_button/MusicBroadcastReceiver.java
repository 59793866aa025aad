/*
 * Takes track-change broadcasts and passes their "artist" and "track" string extras (either may be
 * null) to the headset controller, but only when the controller exists.
 */
package evmero.mibandmaster.func_button;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import evmero.mibandmaster.MainService;

public class MusicBroadcastReceiver extends BroadcastReceiver
{
	public void onSettingsReset()
	{
		
	}
	@Override
	public void onReceive(Context appContext, Intent intent)
	{
		String artist = intent.getStringExtra("artist");
		String track = intent.getStringExtra("track");
		if(MainService.headsetController != null)
			MainService.headsetController.onTrackChanged(artist, track);
	}
}
