// Stand-in for the support library's DocumentFile under its real name; the shrunk a_2 does the work.
package android.support.v4.provider;

import android.content.Context;
import android.net.Uri;
import android.support.v4.g.a_2;

public class DocumentFile extends a_2 {

    private DocumentFile(Context context, Uri uri) {
        super(context, uri);
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        return new DocumentFile(context, treeRoot(treeUri));
    }

    @Override
    protected a_2 child(Uri childUri) {
        return new DocumentFile(context, childUri);
    }

    public DocumentFile findFile(String name) {
        return (DocumentFile) b(name);
    }

    public DocumentFile createDirectory(String name) {
        return (DocumentFile) a(name);
    }

    public DocumentFile createFile(String mimeType, String name) {
        return (DocumentFile) a(mimeType, name);
    }

    public Uri getUri() {
        return a();
    }

    public long length() {
        return c();
    }
}
