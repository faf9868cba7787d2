/*
 * Unpacks a tar archive into a folder on disk, reading it from an app asset or any stream, and
 * gunzips each entry whose name ends in .gz. setupFromAssets opens the asset and hands it to
 * extract. extract walks the archive in 512-byte blocks, reads each header's type byte, name and
 * octal size through readTypeFlag, readName and readOctalSize, and copies file data with
 * writeEntry. Every read skips forward from the stream's reset position and then calls reset, so
 * all offsets are absolute and the stream must support reset back to its start. The
 * replaceExistingSettings flag decides whether files already present in subfolders are kept.
 */
package com.sydalio.android;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

final class ResourceExtractor {
    /**
     * Tar headers and data are laid out in 512-byte blocks, and every offset the walk computes is
     * a multiple of this.
     */
    private static final int    BLOCK_SIZE    = 512;  //bytes
    /**
     * Header field positions within a block: the type byte sits at 156, the NUL-padded name fills
     * the first 100 bytes, and the 12-byte octal size starts at 124.
     */
    private static final int    TYPEFLAG_OFFSET = 156;
    private static final int    NAME_OFFSET   = 0;
    private static final int    NAME_LENGTH   = 100;
    private static final int    SIZE_OFFSET   = 124;
    private static final int    SIZE_LENGTH   = 12;
    private static final int    MODE_OFFSET   = 100; //mode, size, times etc..(unix file mode)
    /**
     * 51200 bytes, the chunk size used both for copying entry data and for gunzipping.
     */
    private static final int    BUFFER_SIZE   = 100 * BLOCK_SIZE;

    /**
     * Returns the type byte of the header that starts at off, then rewinds the stream so the next
     * read can skip from the start again.
     */
    private static byte readTypeFlag(InputStream is, int off) throws IOException {
        is.skip(off + TYPEFLAG_OFFSET);
        byte typeFlag = (byte) is.read();
        is.reset();
        return typeFlag;
    }

    /**
     * Ungzip the content to a file outside the apk. The output file name will
     * be the name of the input file minus its last extension.
     *
     * @param input the gzip file to unpack
     * @throws java.io.IOException
     */
    private static void gunzip(File input) throws IOException {
        FileInputStream     fis;
        GZIPInputStream gStream     = null;
        String              unzipPath   = input.getAbsolutePath();

        fis = new FileInputStream(input);
        FileOutputStream out = null;
        try {
            gStream = new GZIPInputStream(fis);
            // Drops the last extension, so a path ending in settings.xml.gz is written as
            // settings.xml next to it; writeEntry only calls this for names ending in .gz, so a
            // dot is found.
            unzipPath = unzipPath.substring(0, unzipPath.lastIndexOf("."));

            byte[] buffer = new byte[BUFFER_SIZE];
            out = new FileOutputStream(unzipPath);

            int read;
            while ((read = gStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            if (out != null) out.close();
            // Closing the gzip stream also closes fis beneath it; fis is closed directly only when
            // the gzip header couldn't be read and gStream stayed null.
            if (gStream != null) gStream.close(); else fis.close();
        }
    }

    /**
     * Copies size bytes, starting at absolute offset start of the archive stream, into filename
     * and replaces any existing file; if createNewFile returns false, nothing is written and the
     * method returns without error.
     */
    private static void writeEntry(InputStream is, int start, int size, String filename) throws IOException {
        int remaining = size;
        File outFile = new File(filename);
        if (outFile.exists()) {
            outFile.delete();
        }
        boolean created = outFile.createNewFile();
        if (created) {
            FileOutputStream fos = new FileOutputStream(outFile);
            try {
                //copy in chunks of bufsize
                while (remaining > BUFFER_SIZE) {
                    // Each full chunk is read at its absolute offset and the stream is rewound;
                    // for example, size 120000 copies two 51200-byte chunks, at start and at
                    // start+51200, and then the last 17600 bytes.
                    byte[] buffer = new byte[BUFFER_SIZE];
                    is.skip(start);
                    new DataInputStream(is).readFully(buffer, 0, BUFFER_SIZE);
                    is.reset();
                    fos.write(buffer);

                    start += BUFFER_SIZE;
                    remaining -= BUFFER_SIZE;
                }
                //copy the remaining bytes (remaining<=bufsize)
                byte[] buffer = new byte[remaining];
                is.skip(start);
                new DataInputStream(is).readFully(buffer, 0, remaining);
                is.reset();
                fos.write(buffer);
            } finally {
                fos.close();
            }

            // A .gz entry is expanded beside itself and the compressed copy is deleted, so only
            // the unpacked file remains.
            if (filename.endsWith(".gz")) {
                gunzip(outFile);
                outFile.delete();
            }
        }

    }

    /**
     * This returns false if the asset cannot be opened. Otherwise it returns the result of
     * extract.
     */
    static boolean setupFromAssets(Context context, String outputFolder, String assetName, boolean replaceExistingSettings) {
        //get the bytes
        InputStream is;
        // An asset that can't be opened is logged as error 108 and reported as false; otherwise
        // the stream is closed after extract, whatever its result.
        try {
            is = context.getAssets().open(assetName);
            Logger.info("Sydalio Setting found : %s value : %s", "SydalioSettingsFilename", assetName);
        } catch (IOException e) {
            Logger.error("Error 108 - Could not find %s file in assets folder!", assetName);

            return false;
        }

        if (is != null) {
            boolean extracted = extract(outputFolder, is, replaceExistingSettings);
            try { is.close(); } catch (IOException e) {}
            return extracted;
        }
        return false;
    }

    /**
     * Same walk over the archive as extract, but the caller supplies the total byte count.
     */
    private static boolean extractTarEntries(String outputFolder, InputStream is, int size, boolean replaceExistingSettings) throws IOException {
        String name;
        final int total = size;
        int blocks;
        byte flag;
        // Walks the archive the same way as extract, except that total comes from size instead of
        // the stream's available count; see extract for how each type byte moves current.
        for(int current = 0; current<total; current+=blocks*BLOCK_SIZE) {
            blocks = 1; //current block
            flag = readTypeFlag(is, current);
            switch (flag) {
                case 0:
                    break;
                case '0':
                    name = readName(is, current);
                    if (name.startsWith("./")) {
                        name = name.substring(2);
                    }
                    final String outputFile = outputFolder + File.separator + name;
                    int filesize = readOctalSize(is, current);
                    if(filesize == 0){
                        Logger.error("Error 104 - Archive empty_file - %s", outputFile);
                        File emptyFile = new File(outputFile);
                        emptyFile.createNewFile();
                        break;
                    }
                    blocks = (filesize - 1) / BLOCK_SIZE + 1 + 1; //1 block more, for info block
                    // existing files in subfolders are kept; otherwise hidden entries are skipped
                    boolean skip;
                    if (replaceExistingSettings && name.contains("/")) {
                        skip = new File(outputFile).exists();
                        if (outputFile.endsWith(".gz") && new File(outputFile.substring(0, outputFile.lastIndexOf("."))).exists()) {
                            skip = true;
                        }
                    } else {
                        skip = name.startsWith(".");
                    }
                    if(skip) break;
                    ResourceExtractor.writeEntry(is, current + BLOCK_SIZE, filesize, outputFile);
                    break;
                case '1': //hard link
                case '2': //symbolic link
                case '3': //character device
                case '4': //block device
                case '6': //FIFO node
                case '7': //reserved
                case 'g': //global extended header, ignored
                    Logger.error("Error 105 - Archive unsupported block");
                    int num = readOctalSize(is, current);
                    double blocksToSkip = 1 + Math.ceil(num / (double) BLOCK_SIZE);
                    blocks = (int) blocksToSkip;
                    break;
                case '5':
                    name = readName(is, current);
                    // skip
                    if (name.contentEquals("./") || name.contentEquals(".")) break;
                    if (name.startsWith("./")) {
                        name = name.substring(2);
                    }
                    final String outputDir = outputFolder + File.separator + name;
                    File outputDirFile = new File(outputDir);
                    if(!(replaceExistingSettings && name.contains("/") && outputDirFile.isDirectory() && outputDirFile.exists())){
                        outputDirFile.mkdirs();
                    }
                    break;
                case 'x': //custom POSIX header
                    blocks += 1;
                    break;
                default:
                    Logger.error("Error 106 - Archive invalid block type %c", flag);
                    return false;
            }
        }
        return true;
    }

    static boolean extract(String outputFolder, InputStream fis, boolean replaceExistingSettings) {
        int size;
        try {
            // The count of bytes left unread in the stream is taken as the archive length, and the
            // walk stops once current reaches it.
            size = fis.available();
        } catch (IOException e) {
            Logger.error("Error 101 - File does not exist: %s", e.getLocalizedMessage(), e);
            return false;
        }

        if (size > Integer.MAX_VALUE) {
            Logger.error("Error 102 - File Too Big. Max Allowed: %f", Integer.MAX_VALUE / 1024d);
        } else {
            try {
                final int total = size; //total byte count

                int blocks;
                int current;
                byte flag;
                // current is the absolute offset of the header being read; each case sets blocks
                // to the number of blocks its entry spans, header included.
                for (current = 0; current < total; current += blocks * BLOCK_SIZE) { //blocks = 1 + data blocks
                    blocks = 1; //current block
                    flag = readTypeFlag(fis, current);
                    switch (flag) {
                        // A zero type byte, as in the zero-filled blocks that close a tar archive,
                        // is passed over one block at a time.
                        case 0:
                            break;
                        case '0':
                            String name = readName(fis, current);
                            // Names stored with a leading ./ are made relative so they join
                            // outputFolder directly.
                            if (name.startsWith("./")) {
                                name = name.substring(2);
                            }
                            final String outputFile = outputFolder + File.separator + name;
                            int filesize = readOctalSize(fis, current);
                            // A zero-length entry has no data blocks, so blocks stays 1; the file
                            // is created empty and the case is logged as error 104.
                            if(filesize == 0){
                                Logger.error("Error 104 - Archive empty_file - %s", outputFile);
                                File emptyFile = new File(outputFile);
                                emptyFile.createNewFile();
                                break;
                            }
                            // Header plus data, rounded up to whole blocks: 1000 bytes gives
                            // 999/512 = 1, so 1 + 1 + 1 = 3 blocks, and 512 bytes gives 0 + 1 + 1
                            // = 2.
                            blocks = (filesize - 1) / BLOCK_SIZE + 1 + 1; //1 block more, for info block
                            // existing files in subfolders are kept; otherwise hidden entries are skipped
                            boolean skip;
                            // With replaceExistingSettings, an entry in a subfolder is skipped if
                            // its file, or for a .gz name the unpacked file, already exists.
                            // Otherwise, and for top-level names under that flag too, only names
                            // that begin with a dot are skipped, and every other entry overwrites
                            // what is there.
                            if (replaceExistingSettings && name.contains("/")) {
                                skip = new File(outputFile).exists();
                                if (outputFile.endsWith(".gz") && new File(outputFile.substring(0, outputFile.lastIndexOf("."))).exists()) {
                                    skip = true;
                                }
                            } else {
                                skip = name.startsWith(".");
                            }
                            if(skip) break;
                            // Data starts in the block after the header.
                            ResourceExtractor.writeEntry(fis, current + BLOCK_SIZE, filesize, outputFile);
                            break;
                        case '1': //hard link
                        case '2': //symbolic link
                        case '3': //character device
                        case '4': //block device
                        case '6': //FIFO node
                        case '7': //reserved
                        case 'g': //global extended header, ignored
                            Logger.error("Error 105 - Archive unsupported block");
                            int num = readOctalSize(fis, current);
                            double blocksToSkip = 1 + Math.ceil(num / (double) BLOCK_SIZE);
                            // Link, device and similar entries are skipped together with their
                            // data; a size of 1000 gives 1 + ceil(1000/512) = 3 blocks.
                            blocks = (int) blocksToSkip;
                            break;
                        case '5':
                            name = readName(fis, current);
                            // skip
                            if (name.contentEquals("./") || name.contentEquals(".")) break;
                            if (name.startsWith("./")) {
                                name = name.substring(2);
                            }
                            final String outputDir = outputFolder + File.separator + name;
                            File outputDirFile = new File(outputDir);
                            // mkdirs runs unless the flag is set, the name lies in a subfolder and
                            // that folder already exists.
                            if(!(replaceExistingSettings && name.contains("/") && outputDirFile.isDirectory() && outputDirFile.exists())){
                                outputDirFile.mkdirs();
                            }
                            break;
                        case 'x': //custom POSIX header
                            // An extended header moves past itself and exactly one following
                            // block, whatever its size field holds.
                            blocks += 1;
                            break;
                        default:
                            // Any other type byte ends the walk at once with false, and files
                            // already written stay on disk.
                            Logger.error("Error 106 - Archive invalid block type %c", flag);
                            return false;
                    }
                }
                return true;
            } catch (IOException e) {
                Logger.error("Error 103 - Archive Error: %s", e.getLocalizedMessage(), e);
            }
        }
        return false;
    }

    private static byte[] readBytes(InputStream is, int start, int size) throws IOException {
        // One extra byte past the field stays zero, so the NUL scans in readName and readOctalSize
        // stop inside the array even when the field has no terminator.
        byte[] bytes = new byte[size + 1];
        Arrays.fill(bytes, (byte) 0);

        // Skips from the stream's reset position to start, reads exactly size bytes, then rewinds;
        // readFully throws EOFException if the stream ends first.
        is.skip(start);
        new DataInputStream(is).readFully(bytes, 0, size);
        is.reset();
        return bytes;
    }

    private static String readName(InputStream is, int off) throws IOException {
        byte[] bytes = readBytes(is, off + NAME_OFFSET, NAME_LENGTH);
        Charset cs = Charset.forName("UTF-8");

        int end = 0;
        // The name ends at the first NUL, and a 100-byte name with none uses the whole field.
        while(end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, cs);
    }

    private static int readOctalSize(InputStream is, int off) throws IOException {
        byte[] bytes = readBytes(is, off + SIZE_OFFSET, SIZE_LENGTH);
        Charset cs = Charset.forName("UTF-8");

        int end = 0;
        while(end < bytes.length && bytes[end] != 0){
            end++;
        }
        // The size field is octal text padded with a NUL or a space: "00000001750 " trims to
        // 00000001750, which parses as 1000.
        String s = new String(bytes, 0, end, cs).trim(); //size leaves empty char
        return Integer.parseInt(s, 8);
    }

}
