/*
 * Mutable holder that ties a file's Uri to its name and path.
 */
package app.network.file;

import android.net.Uri;

public class FileLocation {
  public Uri uri;
  public String name;
  public String path;

  public FileLocation(Uri uri, String name, String path) {
    this.uri = uri;
    this.name = name;
    this.path = path;
  }
}
