// Stand-in for the support library's DocumentFile, over DocumentsContract and the ContentResolver.
package android.support.v4.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

public class DocumentFile {
    private final Context context;
    private final Uri uri;

    private DocumentFile(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /** From a single URI: a document URI, or a file URI or plain path (exists and getUri only). */
    public static DocumentFile fromSingleUri(Context context, Uri singleUri) {
        return new DocumentFile(context, singleUri);
    }

    /** From a tree URI: the document at the tree's root. */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        return new DocumentFile(context, treeRoot(treeUri));
    }

    private static Uri treeRoot(Uri treeUri) {
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
    }

    /** The document of a child URI. */
    private DocumentFile child(Uri childUri) {
        return new DocumentFile(context, childUri);
    }

    // The query-arguments form (API 26), which documents providers answer directly.
    private Cursor query(Uri documents, String... columns) {
        return context.getContentResolver().query(documents, columns, (Bundle) null, null);
    }

    /** The child with this display name, or null. */
    public DocumentFile findFile(String name) {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        try (Cursor cursor = query(children, Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                if (name.equals(cursor.getString(cursor.getColumnIndexOrThrow(Document.COLUMN_DISPLAY_NAME)))) {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(Document.COLUMN_DOCUMENT_ID));
                    return child(DocumentsContract.buildDocumentUriUsingTree(uri, id));
                }
            }
        } catch (Exception e) {
            // an unreadable directory has no children
        }
        return null;
    }

    public DocumentFile createDirectory(String name) {
        return createFile(Document.MIME_TYPE_DIR, name);
    }

    /** Null when the provider refuses. */
    public DocumentFile createFile(String mimeType, String name) {
        try {
            Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, name);
            return created == null ? null : child(created);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public Uri getUri() {
        return uri;
    }

    public boolean exists() {
        if (!"content".equals(uri.getScheme())) return new File(uri.getPath()).exists();
        try (Cursor cursor = query(uri, Document.COLUMN_DOCUMENT_ID)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Length in bytes, 0 when unknown. */
    public long length() {
        try (Cursor cursor = query(uri, Document.COLUMN_SIZE)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndexOrThrow(Document.COLUMN_SIZE)) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (FileNotFoundException e) {
            return false;
        }
    }
}
