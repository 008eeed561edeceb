// Stand-in for Share2 (gdut.bsx.share2), which the registry doesn't serve: shareBySystem() sends
// the file Uri with an ACTION_SEND intent of the given content type - straight to the named
// component when it is installed, else through the system chooser.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

public class Share2 {
    private final Activity activity;
    private final String componentPackage;
    private final String componentClass;
    private final String contentType;
    private final Uri fileUri;

    private Share2(Builder builder) {
        activity = builder.activity;
        componentPackage = builder.componentPackage;
        componentClass = builder.componentClass;
        contentType = builder.contentType;
        fileUri = builder.fileUri;
    }

    public void shareBySystem() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(contentType)
                .putExtra(Intent.EXTRA_STREAM, fileUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (componentPackage != null && componentClass != null) {
            Intent direct = new Intent(send).setComponent(new ComponentName(componentPackage, componentClass));
            if (direct.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(direct);
                return;
            }
        }
        activity.startActivity(Intent.createChooser(send, null));
    }

    public static class Builder {
        private final Activity activity;
        private String componentPackage;
        private String componentClass;
        private String contentType = "*/*";
        private Uri fileUri;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setShareToComponent(String packageName, String className) {
            componentPackage = packageName;
            componentClass = className;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri uri) {
            fileUri = uri;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
