/*
 * Callback that receives the File once it has been loaded.
 */
package velmedex;

import java.io.File;

public interface FileLoadListener {
    void onFileLoaded(File file);
}
