/*
 * Reads and writes replay recordings as GZIP-compressed binary files holding a four-byte magic, a
 * format version, two version strings, a creation time, a tick count, seven key names and then
 * fixed-size per-tick records. Saving validates the data, writes format 2 into a temporary file
 * beside the destination and only then moves it onto the final name, deleting the temporary file
 * if anything fails. Loading accepts formats 1 and 2, rebuilds missing motion for format 1 from
 * position differences, and rejects trailing bytes, while the summary reader parses only the
 * header. Both readers check the compressed file size first and count decompressed bytes through a
 * limiting stream. Low-level I/O failures and rejected values are reported to callers as
 * ReplayFileException with a descriptive message.
 */
package com.valrenia.localreplay.replay.io;

import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayKeyBindings;
import com.valrenia.localreplay.replay.data.ReplayMetadata;
import com.valrenia.localreplay.replay.data.ReplayTick;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class ReplayFileIO {
    public static final String FILE_EXTENSION = ".lreplay";
    /**
     * Upper bound on ticks, checked on save and on both reads. A format 2 record is 58 bytes (six
     * doubles, two floats, two bytes), so 1,000,000 ticks need 58,000,000 bytes of tick data,
     * which fits under the 67,108,864-byte decompressed cap.
     */
    public static final int MAX_TICKS = 1000000;

    private static final byte[] MAGIC = new byte[] { 'L', 'R', 'P', 'L' };
    /**
     * Counts UTF-16 chars of the decoded string. The byte limit below bounds the length prefix
     * instead: 64 chars of at most 3 bytes each is 192 bytes, within 256.
     */
    private static final int MAX_TEXT_CHARS = 64;
    private static final int MAX_TEXT_BYTES = 256;
    /**
     * Both caps are 64 MiB; the compressed one is compared with the file size before opening, the
     * decompressed one is enforced while reading.
     */
    private static final long MAX_COMPRESSED_BYTES = 64L * 1024L * 1024L;
    private static final long MAX_DECOMPRESSED_BYTES = 64L * 1024L * 1024L;

    private ReplayFileIO() {
    }

    /**
     * Validates before touching the file system, so invalid data never creates the directory. The
     * name comes from the creation time, and save validates the data again before writing.
     */
    public static Path saveAutoNamed(Path replayDirectory, ReplayData data) throws ReplayFileException {
        if (replayDirectory == null) {
            throw new IllegalArgumentException("replayDirectory cannot be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null");
        }
        validateDataForSave(data);

        try {
            Files.createDirectories(replayDirectory);
        } catch (IOException exception) {
            throw new ReplayFileException("Could not create the replay directory.", exception);
        }

        Path chosen = chooseUniquePath(replayDirectory, data.getMetadata().getCreatedAtEpochMillis());
        save(chosen, data);
        return chosen;
    }

    /**
     * The destination is made absolute first so that a bare name such as "a.lreplay", whose
     * relative parent is null, resolves against the working directory and gets a real parent.
     */
    public static void save(Path destination, ReplayData data) throws ReplayFileException {
        if (destination == null) {
            throw new IllegalArgumentException("destination cannot be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null");
        }
        validateDataForSave(data);

        Path absoluteDestination = destination.toAbsolutePath().normalize();
        Path parent = absoluteDestination.getParent();
        if (parent == null) {
            throw new ReplayFileException("Replay path has no parent directory.");
        }

        try {
            Files.createDirectories(parent);
        } catch (IOException exception) {
            throw new ReplayFileException("Could not create the replay directory.", exception);
        }

        Path temporary = null;
        try {
            // Creating the temporary file in the destination's own directory keeps the final move
            // on one file system, which is what lets an atomic move be attempted.
            temporary = Files.createTempFile(parent, ".localreplay-", ".tmp");
            writeV2(temporary, data);
            moveCommitted(temporary, absoluteDestination);
            // Clearing the reference marks success, so the finally block deletes the temporary
            // file only when writing or moving threw.
            temporary = null;
        } catch (ReplayFileException exception) {
            throw exception;
        } catch (IOException exception) {
            throw new ReplayFileException("Could not save replay file.", exception);
        } finally {
            if (temporary != null) {
                try {
                    // A failed cleanup is ignored so the exception that caused it is the one the
                    // caller sees.
                    Files.deleteIfExists(temporary);
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Checks the file on disk, then reads the header, the tick records and an end-of-stream check
     * in that order; the field order must mirror writeV2 exactly.
     */
    public static ReplayData load(Path source) throws ReplayFileException {
        if (source == null) {
            throw new IllegalArgumentException("source cannot be null");
        }

        Path absoluteSource = source.toAbsolutePath().normalize();
        try {
            if (!Files.isRegularFile(absoluteSource)) {
                throw new ReplayFileException("Replay file does not exist or is not a regular file.");
            }
            long compressedBytes = Files.size(absoluteSource);
            if (compressedBytes <= 0) {
                throw new ReplayFileException("Replay file is empty.");
            }
            if (compressedBytes > MAX_COMPRESSED_BYTES) {
                throw new ReplayFileException("Replay file is too large.");
            }
        } catch (ReplayFileException exception) {
            throw exception;
        } catch (IOException exception) {
            throw new ReplayFileException("Could not inspect replay file.", exception);
        }

        // The limiter sits after the GZIP stream, so it counts decompressed bytes; DataInputStream
        // reads big-endian values, matching DataOutputStream on the write side.
        try (InputStream fileIn = Files.newInputStream(absoluteSource);
             BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
             GZIPInputStream gzipIn = new GZIPInputStream(bufferedIn);
             LimitedInputStream limitedIn = new LimitedInputStream(gzipIn, MAX_DECOMPRESSED_BYTES);
             DataInputStream in = new DataInputStream(limitedIn)) {

            verifyMagic(in);
            int version = in.readInt();
            if (version != 1 && version != 2) {
                throw new ReplayFileException("Unsupported replay format version: " + version);
            }

            String minecraftVersion = readText(in, "minecraftVersion");
            String modVersion = readText(in, "modVersion");
            long createdAtEpochMillis = in.readLong();
            if (createdAtEpochMillis < 0) {
                throw new ReplayFileException("Replay creation time is invalid.");
            }

            // Validated before readV2Ticks or readAndUpgradeV1Ticks allocate arrays of this
            // length, so a corrupt header cannot request an enormous allocation.
            int tickCount = in.readInt();
            if (tickCount <= 0 || tickCount > MAX_TICKS) {
                throw new ReplayFileException("Replay tick count is invalid: " + tickCount);
            }

            // The seven names are read in the order forward, left, back, right, jump, sprint,
            // sneak, the same order writeV2 uses.
            ReplayKeyBindings bindings = new ReplayKeyBindings(
                readText(in, "forward key"),
                readText(in, "left key"),
                readText(in, "back key"),
                readText(in, "right key"),
                readText(in, "jump key"),
                readText(in, "sprint key"),
                readText(in, "sneak key")
            );

            ReplayTick[] ticks;
            if (version == 2) {
                ticks = readV2Ticks(in, tickCount);
            } else {
                ticks = readAndUpgradeV1Ticks(in, tickCount);
            }

            // A single extra byte after the last tick means the stream is longer than its header
            // declared, so the file is refused.
            if (in.read() != -1) {
                throw new ReplayFileException("Replay contains unexpected trailing data.");
            }

            // Loaded data is always held in the current (v2) format.
            ReplayMetadata metadata = new ReplayMetadata(
                2,
                minecraftVersion,
                modVersion,
                createdAtEpochMillis,
                tickCount,
                bindings
            );
            return new ReplayData(metadata, ticks);
        } catch (ReplayFileException exception) {
            throw exception;
        } catch (EOFException exception) {
            throw new ReplayFileException("Replay file ended unexpectedly.", exception);
        } catch (IllegalArgumentException exception) {
            throw new ReplayFileException("Replay contains invalid data: " + exception.getMessage(), exception);
        } catch (IOException exception) {
            throw new ReplayFileException("Replay file is damaged or is not a valid GZIP replay.", exception);
        }
    }

    /**
     * Parses the same header as load but stops before the tick records, so tick contents and
     * trailing data go unchecked. Unlike load, it reports the version stored in the file, so a
     * format 1 file shows 1 here.
     */
    public static ReplayFileSummary readSummary(Path source) throws ReplayFileException {
        if (source == null) {
            throw new IllegalArgumentException("source cannot be null");
        }

        Path absoluteSource = source.toAbsolutePath().normalize();
        try {
            if (!Files.isRegularFile(absoluteSource)) {
                throw new ReplayFileException("Replay file does not exist or is not a regular file.");
            }
            long compressedBytes = Files.size(absoluteSource);
            if (compressedBytes <= 0) {
                throw new ReplayFileException("Replay file is empty.");
            }
            if (compressedBytes > MAX_COMPRESSED_BYTES) {
                throw new ReplayFileException("Replay file is too large.");
            }
        } catch (ReplayFileException exception) {
            throw exception;
        } catch (IOException exception) {
            throw new ReplayFileException("Could not inspect replay file.", exception);
        }

        try (InputStream fileIn = Files.newInputStream(absoluteSource);
             BufferedInputStream bufferedIn = new BufferedInputStream(fileIn);
             GZIPInputStream gzipIn = new GZIPInputStream(bufferedIn);
             LimitedInputStream limitedIn = new LimitedInputStream(gzipIn, MAX_DECOMPRESSED_BYTES);
             DataInputStream in = new DataInputStream(limitedIn)) {

            verifyMagic(in);
            int version = in.readInt();
            if (version != 1 && version != 2) {
                throw new ReplayFileException("Unsupported replay format version: " + version);
            }

            String minecraftVersion = readText(in, "minecraftVersion");
            String modVersion = readText(in, "modVersion");
            long createdAtEpochMillis = in.readLong();
            if (createdAtEpochMillis < 0) {
                throw new ReplayFileException("Replay creation time is invalid.");
            }

            int tickCount = in.readInt();
            if (tickCount <= 0 || tickCount > MAX_TICKS) {
                throw new ReplayFileException("Replay tick count is invalid: " + tickCount);
            }

            // The key names are read only so their length and UTF-8 checks still run; the values
            // are discarded.
            readText(in, "forward key");
            readText(in, "left key");
            readText(in, "back key");
            readText(in, "right key");
            readText(in, "jump key");
            readText(in, "sprint key");
            readText(in, "sneak key");

            return new ReplayFileSummary(
                absoluteSource,
                version,
                minecraftVersion,
                modVersion,
                createdAtEpochMillis,
                tickCount
            );
        } catch (ReplayFileException exception) {
            throw exception;
        } catch (EOFException exception) {
            throw new ReplayFileException("Replay file ended during its header.", exception);
        } catch (IllegalArgumentException exception) {
            throw new ReplayFileException("Replay header contains invalid data: " + exception.getMessage(), exception);
        } catch (IOException exception) {
            throw new ReplayFileException("Replay file is damaged or is not a valid GZIP replay.", exception);
        }
    }

    /**
     * Closing the DataOutputStream flushes the buffer and finishes the GZIP trailer, so a failure
     * at close also surfaces as an IOException here.
     */
    private static void writeV2(Path path, ReplayData data) throws ReplayFileException {
        ReplayMetadata metadata = data.getMetadata();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
            new GZIPOutputStream(Files.newOutputStream(path))
        ))) {
            out.write(MAGIC);
            out.writeInt(2);
            writeText(out, metadata.getMinecraftVersion(), "minecraftVersion");
            writeText(out, metadata.getModVersion(), "modVersion");
            out.writeLong(metadata.getCreatedAtEpochMillis());
            // Written from data.size(), which validateDataForSave has already matched against the
            // metadata tick count.
            out.writeInt(data.size());

            ReplayKeyBindings bindings = metadata.getRecordedKeyBindings();
            writeText(out, bindings.getForward(), "forward key");
            writeText(out, bindings.getLeft(), "left key");
            writeText(out, bindings.getBack(), "back key");
            writeText(out, bindings.getRight(), "right key");
            writeText(out, bindings.getJump(), "jump key");
            writeText(out, bindings.getSprint(), "sprint key");
            writeText(out, bindings.getSneak(), "sneak key");

            // Each record is 58 bytes in this order; readV2Ticks reads the fields in the same
            // sequence.
            for (int i = 0; i < data.size(); i++) {
                ReplayTick tick = data.getTick(i);
                out.writeDouble(tick.getX());
                out.writeDouble(tick.getY());
                out.writeDouble(tick.getZ());
                out.writeDouble(tick.getMotionX());
                out.writeDouble(tick.getMotionY());
                out.writeDouble(tick.getMotionZ());
                out.writeFloat(tick.getYaw());
                out.writeFloat(tick.getPitch());
                // writeByte keeps only the low 8 bits of its int argument.
                out.writeByte(tick.getInputFlags());
                out.writeByte(tick.getStateFlags());
            }
        } catch (IOException exception) {
            throw new ReplayFileException("Could not write replay data.", exception);
        }
    }

    /**
     * IOExceptions such as EOF propagate to load's handlers, while a rejected tick is reported
     * with its zero-based index.
     */
    private static ReplayTick[] readV2Ticks(DataInputStream in, int tickCount) throws IOException, ReplayFileException {
        ReplayTick[] result = new ReplayTick[tickCount];
        for (int i = 0; i < tickCount; i++) {
            try {
                result[i] = new ReplayTick(
                    in.readDouble(),
                    in.readDouble(),
                    in.readDouble(),
                    in.readDouble(),
                    in.readDouble(),
                    in.readDouble(),
                    in.readFloat(),
                    in.readFloat(),
                    in.readByte(),
                    in.readByte()
                );
            } catch (IllegalArgumentException exception) {
                throw new ReplayFileException("Invalid tick " + i + ": " + exception.getMessage(), exception);
            }
        }
        return result;
    }

    /**
     * A format 1 record is 33 bytes: three position doubles, yaw and pitch floats, and one
     * input-flag byte, with no motion or state flags. Samples are validated as they are read, and
     * motion is computed only after all positions are known.
     */
    private static ReplayTick[] readAndUpgradeV1Ticks(DataInputStream in, int tickCount) throws IOException, ReplayFileException {
        double[] x = new double[tickCount];
        double[] y = new double[tickCount];
        double[] z = new double[tickCount];
        float[] yaw = new float[tickCount];
        float[] pitch = new float[tickCount];
        byte[] inputFlags = new byte[tickCount];
        for (int i = 0; i < tickCount; i++) {
            x[i] = in.readDouble();
            y[i] = in.readDouble();
            z[i] = in.readDouble();
            yaw[i] = in.readFloat();
            pitch[i] = in.readFloat();
            inputFlags[i] = in.readByte();
            validateV1Sample(i, x[i], y[i], z[i], yaw[i], pitch[i], inputFlags[i]);
        }

        // v1 stored no motion; derive it from neighbouring positions.
        ReplayTick[] result = new ReplayTick[tickCount];
        for (int i = 0; i < tickCount; i++) {
            double motionX;
            double motionY;
            double motionZ;
            if (tickCount == 1) {
                motionX = 0.0D;
                motionY = 0.0D;
                motionZ = 0.0D;
            } else if (i < tickCount - 1) {
                motionX = x[i + 1] - x[i];
                motionY = y[i + 1] - y[i];
                motionZ = z[i + 1] - z[i];
            } else {
                motionX = x[i] - x[i - 1];
                motionY = y[i] - y[i - 1];
                motionZ = z[i] - z[i - 1];
            }

            try {
                result[i] = new ReplayTick(
                    x[i], y[i], z[i],
                    motionX, motionY, motionZ,
                    yaw[i], pitch[i],
                    inputFlags[i],
                    (byte) 0
                );
            } catch (IllegalArgumentException exception) {
                throw new ReplayFileException("Invalid upgraded v1 tick " + i + ": " + exception.getMessage(), exception);
            }
        }

        return result;
    }

    private static void validateV1Sample(
        int index,
        double x,
        double y,
        double z,
        float yaw,
        float pitch,
        byte inputFlags
    ) throws ReplayFileException {
        if (!isFinite(x) || !isFinite(y) || !isFinite(z) || !isFinite(yaw) || !isFinite(pitch)) {
            throw new ReplayFileException("Invalid v1 tick " + index + ": non-finite numeric value.");
        }
        // Only the low seven bits carry input flags in v1.
        int validMask = 0x7F;
        // Masking with 0xFF undoes sign extension, so the byte is tested as 0..255. For example,
        // 0x45 passes, while (byte) 0x80 gives 0x80 & ~0x7F = 0x80 and is rejected.
        if ((inputFlags & 0xFF & ~validMask) != 0) {
            throw new ReplayFileException("Invalid v1 tick " + index + ": unsupported input flag bits.");
        }
    }

    /**
     * Fails at the first mismatching byte; a file shorter than four decompressed bytes ends in
     * EOFException instead.
     */
    private static void verifyMagic(DataInputStream in) throws IOException, ReplayFileException {
        for (int i = 0; i < MAGIC.length; i++) {
            if (in.readByte() != MAGIC[i]) {
                throw new ReplayFileException("Invalid replay magic. Expected LRPL.");
            }
        }
    }

    /**
     * Each string is an int byte-length prefix followed by UTF-8 bytes. The prefix is
     * range-checked before the buffer is allocated, so a negative or huge value cannot drive the
     * allocation.
     */
    private static String readText(DataInputStream in, String fieldName) throws IOException, ReplayFileException {
        int byteLength = in.readInt();
        if (byteLength <= 0 || byteLength > MAX_TEXT_BYTES) {
            throw new ReplayFileException(fieldName + " length is invalid: " + byteLength);
        }

        byte[] encoded = new byte[byteLength];
        in.readFully(encoded);
        String text = new String(encoded, StandardCharsets.UTF_8);
        // The blank and length checks apply to the untrimmed decoded text, so surrounding spaces
        // count toward the 64-char limit even though the trimmed value is returned.
        if (text.trim().isEmpty() || text.length() > MAX_TEXT_CHARS) {
            throw new ReplayFileException(fieldName + " is blank or too long.");
        }

        // Re-encoding must reproduce the exact bytes, otherwise the input was malformed UTF-8.
        byte[] canonical = text.getBytes(StandardCharsets.UTF_8);
        if (canonical.length != encoded.length) {
            throw new ReplayFileException(fieldName + " is not valid UTF-8.");
        }
        for (int i = 0; i < encoded.length; i++) {
            if (encoded[i] != canonical[i]) {
                throw new ReplayFileException(fieldName + " is not valid UTF-8.");
            }
        }

        return text.trim();
    }

    /**
     * Trims before encoding, so stored text carries no surrounding whitespace and readText returns
     * it unchanged. A null value becomes a ReplayFileException, not an IllegalArgumentException.
     */
    private static void writeText(DataOutputStream out, String value, String fieldName) throws IOException, ReplayFileException {
        if (value == null) {
            throw new ReplayFileException(fieldName + " cannot be null.");
        }
        String trimmed = value.trim();
        if (trimmed.isEmpty() || trimmed.length() > MAX_TEXT_CHARS) {
            throw new ReplayFileException(fieldName + " is blank or too long.");
        }
        byte[] encoded = trimmed.getBytes(StandardCharsets.UTF_8);
        if (encoded.length <= 0 || encoded.length > MAX_TEXT_BYTES) {
            throw new ReplayFileException(fieldName + " UTF-8 length is invalid.");
        }
        out.writeInt(encoded.length);
        out.write(encoded);
    }

    private static void validateDataForSave(ReplayData data) throws ReplayFileException {
        int tickCount = data.size();
        if (tickCount <= 0 || tickCount > MAX_TICKS) {
            throw new ReplayFileException("Replay tick count is invalid: " + tickCount);
        }

        ReplayMetadata metadata = data.getMetadata();
        if (metadata.getTickCount() != tickCount) {
            throw new ReplayFileException("Replay metadata tick count does not match data.");
        }
        if (metadata.getCreatedAtEpochMillis() < 0) {
            throw new ReplayFileException("Replay creation time is invalid.");
        }

        // Null ticks are caught here, before any file is created, rather than partway through
        // writing records.
        for (int i = 0; i < tickCount; i++) {
            if (data.getTick(i) == null) {
                throw new ReplayFileException("Replay contains a null tick at " + i + ".");
            }
        }
    }

    /**
     * Names follow the pattern yyyy-MM-dd_HH-mm-ss in the default time zone; Locale.ROOT keeps the
     * digits ASCII. The first candidate has no suffix, later ones add _2 up to _10000, and the
     * first name not present on disk is returned.
     */
    private static Path chooseUniquePath(Path directory, long epochMillis) throws ReplayFileException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getDefault());
        String base = format.format(new Date(epochMillis));

        for (int index = 1; index <= 10000; index++) {
            String fileName = index == 1
                ? base + FILE_EXTENSION
                : base + "_" + index + FILE_EXTENSION;
            Path candidate = directory.resolve(fileName);
            if (!Files.exists(candidate)) {
                return candidate;
            }
        }
        throw new ReplayFileException("Could not choose a unique replay filename.");
    }

    /**
     * An atomic move is tried first. If the file system does not support one, a plain move is
     * used, which fails when the destination already exists because no REPLACE_EXISTING option is
     * passed.
     */
    private static void moveCommitted(Path temporary, Path destination) throws IOException {
        try {
            Files.move(temporary, destination, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException exception) {
            Files.move(temporary, destination);
        }
    }

    private static boolean isFinite(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    // Guards against decompression bombs by capping the number of bytes read.
    private static final class LimitedInputStream extends FilterInputStream {
        /**
         * Total decompressed bytes allowed; count accumulates across both read methods for the
         * life of the stream.
         */
        private final long limit;
        private long count;

        private LimitedInputStream(InputStream in, long limit) {
            super(in);
            this.limit = limit;
        }

        @Override
        public int read() throws IOException {
            // End of stream (-1) is returned without counting, which lets load's trailing-data
            // check read -1 at exactly the limit.
            int value = super.read();
            if (value >= 0) {
                addCount(1L);
            }
            return value;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // Bytes are counted after the delegate fills the buffer, so the exception is raised
            // after the read but before the caller receives its length.
            int read = super.read(buffer, offset, length);
            if (read > 0) {
                addCount(read);
            }
            return read;
        }

        private void addCount(long amount) throws IOException {
            count += amount;
            // Reaching exactly the limit is allowed; the first byte past it throws. With a limit
            // of 10, reads of 6 then 4 bytes pass, and one more byte fails.
            if (count > limit) {
                throw new IOException("Replay decompressed data exceeds safety limit.");
            }
        }
    }
}
