// Stand-in for Firebase Storage's StorageReference, for running the app under Robolectric.
// getFile copies the object <contenu.storage>/<path> into the given file.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Unlike Firebase, whose getFile downloads in the background, this task has already succeeded
     * or failed when getFile returns.
     */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        String folder = System.getProperty("contenu.storage");
        File object = new File(folder + "/" + path);
        try {
            if (folder == null || !object.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + path);
            }
            Files.copy(object.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            task.source.setResult(task.new TaskSnapshot());
        } catch (IOException e) {
            task.source.setException(e);
        }
        return task;
    }
}
