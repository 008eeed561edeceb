// Stand-in for Share2's FileUtil (gdut.bsx.share2), which the registry doesn't serve:
// getFileUri(context, contentType, file) gives a Uri another app may read - from the app's
// FileProvider (authority "<package>.FileProvider") on Android 7+, else, or when that provider
// doesn't cover the file, a file: Uri.
package gdut.bsx.share2;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil {
    public static Uri getFileUri(Context context, String contentType, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
            } catch (RuntimeException noProvider) {
                // not declared in the manifest, or the file lies outside its paths
            }
        }
        return Uri.fromFile(file);
    }
}
