/*
 * Extracts a zip archive into a directory on a background thread and reports success to Observable
 * observers. ZipExtractTask.doInBackground reads the archive path and destination from its
 * parameters and extracts the entries one by one through extractEntry. It returns false on the
 * first failure. onPostExecute then marks the extractor changed and notifies observers with the
 * Boolean result on the UI thread.
 */
package com.brirelin.template;

import android.os.AsyncTask;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor extends Observable {
    public String sourcePath;
    public String destDir;

    public ZipExtractor(String sourcePath, String destDir) {
        this.sourcePath = sourcePath;
        this.destDir = destDir;
    }

    public class ZipExtractTask extends AsyncTask {

        public ZipExtractTask() {}

        /**
         * Creates the directory and any missing parents; a failed mkdirs becomes a
         * RuntimeException, which the catch in doInBackground turns into false.
         */
        public final void ensureDir(File dir) {
            if(!dir.exists()){
                if(!dir.mkdirs()) {
                    throw new RuntimeException("Can not create dir " + dir);
                }
            }
        }

        /**
         * Both paths are canonicalized, so names like ../x and symlinked parents are compared
         * after resolution; an entry that resolves outside the output root throws and ends
         * extraction. The separator added to the prefix keeps a sibling such as /data/out2 from
         * passing as inside /data/out.
         */
        public final void extractEntry(ZipFile zipfile, ZipEntry zipEntry, String outputDir) throws Exception, IOException {
            final File outputRoot = new File(outputDir);
            final String name = zipEntry.getName();
            final String outputPath = outputRoot.getCanonicalPath();
            final String outputPrefix = outputPath.endsWith(File.separator) ? outputPath : outputPath + File.separator;
            final String entryPath = new File(outputRoot, name).getCanonicalPath();
            if (!entryPath.equals(outputPath) && !entryPath.startsWith(outputPrefix)) {
                throw new Exception("Cp not sw td."); //Critical security problem
            }

            if (zipEntry.isDirectory()) {
                ensureDir(new File(outputDir, zipEntry.getName()));
            } else {
                File outFile = new File(outputDir, zipEntry.getName());
                // An existing file is deleted and written again; parent directories are created
                // because a file entry can come before its directory entry.
                if (outFile.exists()) {
                    outFile.delete();
                }
                if (!outFile.getParentFile().exists()) {
                    ensureDir(outFile.getParentFile());
                }

                BufferedInputStream bufferedInputStream = new BufferedInputStream(zipfile.getInputStream(zipEntry));
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile));
                // The streams are closed in finally, so a failed copy still releases them before
                // the exception reaches doInBackground.
                try {
                    IOUtils.copy(bufferedInputStream, bos);
                } finally {
                    bos.close();
                    bufferedInputStream.close();
                }
            }
        }
        @Override
        public Object doInBackground(Object[] params) {

                // params must be a String array: archive path first, destination second.
                String[] paths = (String[]) params;
                String zipFilePath = paths[0];
                String destDir = paths[1];
                File zipFile = new File(zipFilePath);

                ZipFile zf = null;
                try {
                    zf = new ZipFile(zipFile);
                    for (Enumeration enumeration = zf.entries();
                         enumeration.hasMoreElements(); ) {
                        ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                        extractEntry(zf, zipEntry, destDir);
                    }
                } catch (Exception e) {
                    // Any failure, including the path check, yields false; entries extracted
                    // before it stay on disk.
                    return false;
                } finally {
                    if(zf != null) {
                        try {
                            zf.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            return true;
        }

        @Override
        public void onPostExecute(Object param) {
            Boolean result = (Boolean) param;
            // setChanged must come first, or Observable.notifyObservers does nothing.
            setChanged();
            notifyObservers(result);
        }
    }
}
