/*
 * Builds the storage paths for the reader's book files under the app's private files directory. A
 * Builder collects folder names, each with a default, and build() resolves only the root against
 * Context.getFilesDir(). The other names are kept as relative segments. Each getter composes the
 * absolute root with those segments on every call. A book's folder is named by its id and sits
 * under either the remote or the local folder, and it holds one file per chapter plus a contents
 * file.
 */
package com.jalbenex.realbird.reader;

import android.content.Context;

import com.jalbenex.common.utility.Paths;

public class ReaderConfigure {

    private Context context;

    private String rootPath;

    private String downloadPath;

    private String remoteBookPath;

    private String localBookPath;

    private String sourcePath;

    private static final String SUFFIX = ".pdc";

    private static final String SUFFIX_CONTENTS = ".cont";

    /**
     * Not public, so instances come from Builder.build(), which fills the fields directly.
     */
    protected ReaderConfigure() {
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getDownloadPath() {
        return Paths.with(rootPath).get(downloadPath).build();
    }

    public String getRemoteBookPath() {
        return Paths.with(rootPath).get(remoteBookPath).build();
    }

    public String getLocalBookPath() {
        return Paths.with(rootPath).get(localBookPath).build();
    }

    /**
     * The flag picks the parent folder, local or remote, and the book id is the last segment, so
     * the same id gives two separate folders.
     */
    public String getBookPath(String bookId, boolean local) {
        if (local) {
            return Paths.with(rootPath).get(localBookPath, bookId).build();
        }
        return Paths.with(rootPath).get(remoteBookPath, bookId).build();
    }

    public String getRemoteChapterFile(String bookId, String chapterId) {
        // A chapter file is named by the chapter id plus the .pdc suffix and sits inside the
        // remote book folder from getBookPath.
        return Paths.with().get(getBookPath(bookId, false), chapterId + SUFFIX).build();
    }

    public String getRemoteContents(String bookId) {
        // The contents file is named after the book id itself, with the .cont suffix, so it sits
        // next to that book's chapter files.
        return Paths.with().get(getBookPath(bookId, false), bookId + SUFFIX_CONTENTS).build();
    }

    public String getLocalChapterFile(String bookId, String chapterId) {
        return Paths.with().get(getBookPath(bookId, true), chapterId + SUFFIX).build();
    }

    public String getLocalContents(String bookId) {
        return Paths.with().get(getBookPath(bookId, true), bookId + SUFFIX_CONTENTS).build();
    }

    public String getChapterFile(String bookId, String chapterId, boolean local) {
        if (local) {
            return getLocalChapterFile(bookId, chapterId);
        }
        return getRemoteChapterFile(bookId, chapterId);
    }

    public static class Builder {

        private Context context;

        /**
         * The defaults apply whenever a setter is not called; each value is a relative name.
         */
        private String rootPath = "realbird";

        private String downloadPath = "data";

        private String remoteBookPath = "remote";

        private String localBookPath = "local";

        private String sourcePath = "source";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRootPath(String rootPath) {
            this.rootPath = rootPath;
            return this;
        }

        public Builder setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
            return this;
        }

        public Builder setRemoteBookPath(String remoteBookPath) {
            this.remoteBookPath = remoteBookPath;
            return this;
        }

        public Builder setLocalBookPath(String localBookPath) {
            this.localBookPath = localBookPath;
            return this;
        }

        public Builder setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
            return this;
        }

        public ReaderConfigure build() {
            ReaderConfigure configure = new ReaderConfigure();
            configure.context = context;
            // Only the root becomes absolute here, under getFilesDir(). The context must not be
            // null, or this line throws NullPointerException. The other names are stored as they
            // are and added to this root in the getters.
            configure.rootPath = Paths.with(context.getFilesDir().getPath()).get(rootPath).build();
            configure.downloadPath = downloadPath;
            configure.remoteBookPath = remoteBookPath;
            configure.localBookPath = localBookPath;
            configure.sourcePath = sourcePath;
            return configure;
        }
    }
}
