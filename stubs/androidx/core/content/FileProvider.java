// Stand-in for AndroidX FileProvider: this project's replacement. It serves files under the
// external-path roots listed in the provider's FILE_PROVIDER_PATHS meta-data.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Unlike AndroidX FileProvider, this stub does not override attachInfo. It therefore skips the
 * check that throws SecurityException when the provider is exported or lacks grantUriPermissions.
 */
public class FileProvider extends ContentProvider {

    private static final String META_DATA = "android.support.FILE_PROVIDER_PATHS";

    // content://<authority>/<root name>/<path relative to that root>
    public static Uri getUriForFile(Context context, String authority, File file) {
        // This takes the first root, in meta-data order, that contains the file, whereas AndroidX
        // picks the most specific matching root. With nested roots the two can give different
        // Uris.
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rel = relative(root.getValue(), file);
            if (rel != null) {
                return new Uri.Builder().scheme("content").authority(authority)
                        .encodedPath(Uri.encode(root.getKey()) + "/" + Uri.encode(rel, "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String name = fileFor(uri).getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    // Name and size of the file, whatever the projection asks.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        File file = fileFor(uri);
        MatrixCursor cursor = new MatrixCursor(
                new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileFor(uri).delete() ? 1 : 0;
    }

    // Maps a Uri given by getUriForFile back to its file; refuses paths leaving the root.
    private File fileFor(Uri uri) {
        String path = uri.getEncodedPath();
        int slash = path.indexOf('/', 1);
        if (slash < 0) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        String name = Uri.decode(path.substring(1, slash));
        File root = roots(getContext(), uri.getAuthority()).get(name);
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file = canonical(new File(root, Uri.decode(path.substring(slash + 1))));
        if (relative(root, file) == null) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    // Path of file relative to root ("" for the root itself), or null if it lies outside.
    private static String relative(File root, File file) {
        String path = canonical(file).getPath();
        String rootPath = root.getPath();
        if (path.equals(rootPath)) {
            return "";
        }
        String prefix = rootPath.endsWith("/") ? rootPath : rootPath + "/";
        return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
    }

    // Root name to canonical directory, read from the provider's paths meta-data.
    private static Map<String, File> roots(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        // The meta-data is parsed again on every call, where AndroidX caches the roots per
        // authority.
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        XmlResourceParser parser = info.loadXmlMetaData(pm, META_DATA);
        if (parser == null) {
            throw new IllegalArgumentException("Missing " + META_DATA + " meta-data");
        }
        Map<String, File> roots = new LinkedHashMap<>();
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Only external-path is supported; other root kinds are ignored.
                if (type == XmlPullParser.START_TAG && "external-path".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    String path = parser.getAttributeValue(null, "path");
                    File dir = Environment.getExternalStorageDirectory();
                    roots.put(name, canonical(path == null ? dir : new File(dir, path)));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA + " meta-data", e);
        } finally {
            parser.close();
        }
        return roots;
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }
}
