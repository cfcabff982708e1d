/*
 * Checks ReplayFileIO against byte-exact replay files built here. Each file is GZIP around a
 * DataOutputStream payload. The payload holds the "LRPL" magic, an int format version, and
 * length-prefixed UTF-8 Minecraft and mod versions. Then come a long creation time, an int tick
 * count, seven key names and the ticks. Load must refuse each damage case with a message
 * containing the given text. Version 1 files are upgraded to version 2 in memory. Auto-named saves
 * avoid existing names and check metadata before touching the disk.
 */
package com.valrenia.localreplay.replay.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valrenia.localreplay.TestTicks;
import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayMetadata;
import com.valrenia.localreplay.replay.data.ReplayTick;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReplayFileIOTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Lets lambdas that throw IOException write a payload into the stream that gzip supplies.
     */
    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    @Test
    public void loadRefusesDamagedFiles() throws Exception {
        assertRefused("Invalid replay magic", gzip(out -> out.write("LRPX".getBytes(StandardCharsets.US_ASCII))));
        // Versions 1 and 2 load in this test; 3 is refused.
        assertRefused("Unsupported replay format version: 3", header(3, 1, "1.12.2"));
        assertRefused("tick count is invalid: 0", header(2, 0, "1.12.2"));
        // The expected message shows MAX_TICKS is 1000000, so the accepted range is 1 to that.
        assertRefused("tick count is invalid: 1000001", header(2, ReplayFileIO.MAX_TICKS + 1, "1.12.2"));
        assertRefused("minecraftVersion is blank or too long", header(2, 1, "   "));
        // Builds a 65-character string of 'x', which is over the length limit.
        assertRefused("minecraftVersion is blank or too long", header(2, 1, new String(new char[65]).replace('\0', 'x')));
        // The payload ends with a zero length where the Minecraft version text should start.
        assertRefused("minecraftVersion length is invalid: 0", gzip(out -> {
            out.write("LRPL".getBytes(StandardCharsets.US_ASCII));
            out.writeInt(2);
            out.writeInt(0);
        }));
        assertRefused("minecraftVersion is not valid UTF-8", gzip(out -> {
            out.write("LRPL".getBytes(StandardCharsets.US_ASCII));
            out.writeInt(2);
            out.writeInt(2);
            // 0xC3 starts a two-byte UTF-8 sequence but 0x28 is not a continuation byte, so
            // decoding fails.
            out.write(new byte[] {(byte) 0xC3, (byte) 0x28});
        }));
        // A NaN x makes tick 0 invalid.
        assertRefused("Invalid tick 0", withTicks(2, out -> writeV2Tick(out, Double.NaN)));
        // One tick is declared, so the byte after it is surplus.
        assertRefused("unexpected trailing data", withTicks(2, out -> {
            writeV2Tick(out, 0);
            out.writeByte(0);
        }));
        // Only one double of the tick is present, so reading runs out.
        assertRefused("ended unexpectedly", withTicks(2, out -> out.writeDouble(0)));
        assertRefused("not a valid GZIP replay", "plain text".getBytes(StandardCharsets.UTF_8));
        assertRefused("Replay file is empty.", new byte[0]);

        // setLength makes a file one byte over 64 MiB without writing content; it is refused for
        // its size.
        Path large = folder.newFile("large.lreplay").toPath();
        try (RandomAccessFile file = new RandomAccessFile(large.toFile(), "rw")) {
            file.setLength(64L * 1024L * 1024L + 1L);
        }
        assertRefused(large, "Replay file is too large.");
    }

    @Test
    public void version1TicksAreUpgradedWithMotionFromTheirNeighbours() throws Exception {
        // Version 1 ticks carry only x, y, z, rotations and one input byte. Motion comes from the
        // z step to the next tick: 0.25 - 0 = 0.25 and 0.75 - 0.25 = 0.5.
        Path file = write(withTicks(1, 3, out -> {
            writeV1Tick(out, 0.0D, (byte) 0x01);
            writeV1Tick(out, 0.25D, (byte) 0x11);
            writeV1Tick(out, 0.75D, (byte) 0x7F);
        }));
        ReplayData data = ReplayFileIO.load(file);
        assertEquals(2, data.getMetadata().getFormatVersion());
        assertEquals(0.25D, data.getTick(0).getMotionZ(), 0.0D);
        assertEquals(0.5D, data.getTick(1).getMotionZ(), 0.0D);
        // The last tick has no successor and takes the step before it.
        assertEquals(0.5D, data.getTick(2).getMotionZ(), 0.0D);
        assertTrue(data.getTick(1).isJumpDown());
        assertTrue(data.getTick(2).isSneakDown());
        assertFalse(data.getTick(0).isOnGround());
        // The summary reports the file's own version 1, while the loaded data reports 2.
        assertEquals(1, ReplayFileIO.readSummary(file).getFormatVersion());

        // 0x80 sets the eighth bit, outside the seven bits that 0x7F shows are accepted.
        assertRefused("unsupported input flag bits", withTicks(1, 1, out -> writeV1Tick(out, 0.0D, (byte) 0x80)));
    }

    @Test
    public void savingPicksAFreeNameAndRefusesInconsistentData() throws Exception {
        Path directory = folder.getRoot().toPath().resolve("replays");
        ReplayData data = data(1000L, 2, 2);
        // Both saves share the creation time, so the second gets the first's name with "_2" before
        // the extension.
        Path first = ReplayFileIO.saveAutoNamed(directory, data);
        Path second = ReplayFileIO.saveAutoNamed(directory, data);
        assertTrue(second.getFileName().toString().endsWith("_2.lreplay"));
        assertEquals(first.getFileName().toString().replace(".lreplay", "_2.lreplay"), second.getFileName().toString());

        Path other = folder.getRoot().toPath().resolve("other");
        try {
            // Metadata claims 3 ticks but 2 are given, and the save fails before the directory is
            // created.
            ReplayFileIO.saveAutoNamed(other, data(1000L, 3, 2));
            fail();
        } catch (ReplayFileException expected) {
            assertEquals("Replay metadata tick count does not match data.", expected.getMessage());
        }
        assertFalse(Files.exists(other));
    }

    /**
     * Builds replay data whose metadata tick count may differ from the actual ground ticks at z =
     * 0, 1, ...
     */
    private static ReplayData data(long createdAt, int metadataTicks, int ticks) {
        ReplayTick[] array = new ReplayTick[ticks];
        for (int i = 0; i < ticks; i++) {
            array[i] = TestTicks.ground(i);
        }
        return new ReplayData(new ReplayMetadata(2, "1.12.2", "0.1.0", createdAt, metadataTicks, TestTicks.KEYS), array);
    }

    private void assertRefused(String message, byte[] content) throws Exception {
        assertRefused(write(content), message);
    }

    /**
     * Fails if the load succeeds, and otherwise requires the exception message to contain the
     * expected text.
     */
    private static void assertRefused(Path file, String message) {
        try {
            ReplayFileIO.load(file);
            fail("loaded a file that should fail with: " + message);
        } catch (ReplayFileException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(message));
        }
    }

    private Path write(byte[] content) throws IOException {
        Path file = folder.newFile().toPath();
        Files.write(file, content);
        return file;
    }

    private static byte[] header(int version, int tickCount, String minecraftVersion) throws IOException {
        return gzip(out -> writeHeader(out, version, tickCount, minecraftVersion));
    }

    private static byte[] withTicks(int version, Body ticks) throws IOException {
        return withTicks(version, 1, ticks);
    }

    private static byte[] withTicks(int version, int tickCount, Body ticks) throws IOException {
        return gzip(out -> {
            writeHeader(out, version, tickCount, "1.12.2");
            ticks.write(out);
        });
    }

    /**
     * Header layout, in order: magic, version, Minecraft version, mod version, creation time 1000,
     * tick count and seven key names.
     */
    private static void writeHeader(DataOutputStream out, int version, int tickCount, String minecraftVersion) throws IOException {
        out.write("LRPL".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(version);
        writeText(out, minecraftVersion);
        writeText(out, "0.1.0");
        out.writeLong(1000L);
        out.writeInt(tickCount);
        for (String key : new String[] {"W", "A", "S", "D", "SPACE", "LCONTROL", "LSHIFT"}) {
            writeText(out, key);
        }
    }

    /**
     * Each text is a 4-byte byte count followed by its UTF-8 bytes.
     */
    private static void writeText(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /**
     * A version 2 tick: six doubles (x, then y 64 and four zeros), two floats and two bytes.
     */
    private static void writeV2Tick(DataOutputStream out, double x) throws IOException {
        for (double value : new double[] {x, 64, 0, 0, 0, 0}) {
            out.writeDouble(value);
        }
        out.writeFloat(0);
        out.writeFloat(0);
        out.writeByte(0);
        out.writeByte(1);
    }

    private static void writeV1Tick(DataOutputStream out, double z, byte inputFlags) throws IOException {
        out.writeDouble(0);
        out.writeDouble(64);
        out.writeDouble(z);
        out.writeFloat(0);
        out.writeFloat(0);
        out.writeByte(inputFlags);
    }

    private static byte[] gzip(Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in the try block finishes the GZIP trailer before the bytes are
        // taken.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            body.write(out);
        }
        return bytes.toByteArray();
    }
}
