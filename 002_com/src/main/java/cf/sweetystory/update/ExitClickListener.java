/*
 * Dialog button handler that dismisses the dialog and then ends the whole process.
 */
package cf.sweetystory.update;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		System.exit(0);
	}
}
