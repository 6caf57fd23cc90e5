/*
 * Tries the hi-res archive before the low-res one, each only when its bit is set in the document's
 * flags. It emits the first file that exists, has non-zero length and opens as a ZipFile. Open
 * errors are logged, and the next candidate is tried.
 */
package app.pageloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipFile;

import app.util.io.FileUtils;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Opens a page archive for the document and emits it. Nothing is emitted when no archive opens.
 */
public final class ZipFileLoader implements SingleOnSubscribe<ZipFile> {
    public final PageLoader loader;

    public ZipFileLoader(PageLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void subscribe(SingleEmitter<ZipFile> emitter) {

        ZipFile zipFile = null;
        try {
            List filesToOpen = new ArrayList();
            // Bit 2048 adds the hi-res archive and bit 16 adds the low-res one. For example, flags
            // 2064 add both, with hi-res first.
            boolean isZipHiRes = (loader.document.getFlags() & 2048) != 0;

            if (isZipHiRes) {
                filesToOpen.add(loader.document.getHiResArchive());
            }

            boolean isZipLowRes = (loader.document.getFlags() & 16) != 0;
            if (isZipLowRes) {
                filesToOpen.add(loader.document.getLowResArchive());
            }

            // the first archive that opens is emitted
            for (Iterator fileIterator = filesToOpen.iterator(); fileIterator.hasNext(); ) {
                File file = (File) fileIterator.next();

                // Returning here still runs finally, and at this point no archive is open yet.
                if (emitter.isDisposed()) {
                    return;
                }

                // Missing or empty files are skipped without an open attempt.
                if (file.exists() && file.length() > 0) {
                    try {
                        zipFile = new ZipFile(file);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                if (zipFile != null) {
                    break;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // An archive opened for a disposed subscriber is closed here. An emitted archive
            // passes to ZipFileConsumer, which closes it when the next one arrives.
            if (emitter.isDisposed()) {
                FileUtils.closeQuietly(zipFile);
            } else if (zipFile != null) {
                emitter.onSuccess(zipFile);
            }
        }
    }
}
