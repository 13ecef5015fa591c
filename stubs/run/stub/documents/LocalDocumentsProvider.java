package stub.documents;

import android.Manifest;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.database.*;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.provider.DocumentsContract.Document;

import java.io.*;

import org.robolectric.android.controller.ContentProviderController;

/**
 * Stand-in for the storage behind the system folder picker: a DocumentsProvider over a local
 * folder (its root document is "r", the others "r/" + their path), answering what DocumentFile
 * asks of a tree: list, read, create, write, delete, rename.
 */
public final class LocalDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "stub.documents";
    private final File folder;

    private LocalDocumentsProvider(File folder) { this.folder = folder; }

    public static Intent pick(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        LocalDocumentsProvider documents = ContentProviderController.of(new LocalDocumentsProvider(folder)).create(info).get();
        // Robolectric's resolver asks a provider the pre-Android-O query form, which DocumentsProvider
        // refuses: a front registered over it passes on the form Android itself uses.
        ContentProviderController.of(new ContentProvider() {
            @Override public boolean onCreate() { return true; }

            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                return documents.query(uri, projection, (Bundle) null, null);
            }

            @Override public Bundle call(String method, String arg, Bundle extras) {
                return documents.call(method, arg, extras);
            }

            @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
                return documents.openFile(uri, mode);
            }

            @Override public String getType(Uri uri) { return documents.getType(uri); }

            // DocumentsProvider's own insert, delete and update throw
            // UnsupportedOperationException; this front returns null or 0 instead.
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }

            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        }).create(info);
        return new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, "r"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }

    private File file(String id) throws FileNotFoundException {
        File f = id.equals("r") ? folder : new File(folder, id.substring(2));
        if (!f.exists()) throw new FileNotFoundException(id);
        return f;
    }

    private static String child(String parentId, String name) { return parentId + "/" + name; }

    private static String[] columns(String[] projection) {
        return projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};
    }

    private void row(MatrixCursor cursor, String id) throws FileNotFoundException {
        File f = file(id);
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, id);
        row.add(Document.COLUMN_DISPLAY_NAME, f.getName());
        row.add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
        row.add(Document.COLUMN_SIZE, f.length());
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                | (f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE));
    }

    @Override public boolean onCreate() { return true; }

    @Override public Cursor queryRoots(String[] projection) {
        MatrixCursor roots = new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID,
                DocumentsContract.Root.COLUMN_DOCUMENT_ID});
        roots.addRow(new Object[]{"r", "r"});
        return roots;
    }

    @Override public Cursor queryDocument(String id, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(columns(projection));
        row(cursor, id);
        return cursor;
    }

    @Override public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(columns(projection));
        String[] names = file(parentId).list();
        for (String name : names == null ? new String[0] : names) row(cursor, child(parentId, name));
        return cursor;
    }

    @Override public boolean isChildDocument(String parentId, String id) { return id.startsWith(parentId + "/"); }

    @Override public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode));
    }

    @Override public String createDocument(String parentId, String mimeType, String name) throws FileNotFoundException {
        File f = new File(file(parentId), name);
        try {
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !f.mkdir() : !f.createNewFile()) throw new IOException("exists");
        } catch (IOException e) { throw new FileNotFoundException(name + ": " + e.getMessage()); }
        return child(parentId, name);
    }

    @Override public void deleteDocument(String id) throws FileNotFoundException {
        if (!file(id).delete()) throw new FileNotFoundException(id);
    }

    @Override public String renameDocument(String id, String name) throws FileNotFoundException {
        File f = file(id);
        if (!f.renameTo(new File(f.getParentFile(), name))) throw new FileNotFoundException(id);
        return child(id.substring(0, id.lastIndexOf('/')), name);
    }
}
