// Stand-in for the ID-card module's CopyFileToSD, which copies the module's decoder files to the
// SD card. Those files are not part of this project, so there is nothing to copy.
package android_serialport_api;

import android.content.Context;

public class CopyFileToSD {
    public void initDB(Context context) {
    }
}
