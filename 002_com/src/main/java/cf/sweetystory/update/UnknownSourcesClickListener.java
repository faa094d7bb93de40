/*
 * Dialog button handler that opens the system page where the user can let this package install
 * unknown apps.
 */
package cf.sweetystory.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

final class UnknownSourcesClickListener implements DialogInterface.OnClickListener {
	final Context context;

	UnknownSourcesClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Below API 26 a click does nothing, and the dialog stays open.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Uri packageURI = Uri.parse("package:" + context.getPackageName());
			Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
			context.startActivity(intent);
			dialog.cancel();
		}
	}
}
