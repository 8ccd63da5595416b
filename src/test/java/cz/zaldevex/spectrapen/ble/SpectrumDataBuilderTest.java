/*
 * Feeds SpectrumDataBuilder hand-made blocks of 146 bytes and checks both the answer of
 * UnpackSpectrumData for each block and what getSpectrumValues holds afterwards. Blocks 0 to 3 of
 * one packet, given in turn, complete a spectrum of 288 values. A wrong packet number, a short
 * array, a skipped or repeated block, or a block out of turn after ClearPreviousResults gives ERR,
 * and no values are left.
 */
package cz.zaldevex.spectrapen.ble;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpectrumDataBuilderTest {

    /** Block n of a packet: packet number, block index, then 72 big-endian points. */
    private static byte[] block(int packet, int n) {
        // Two header bytes plus 72 chars of two bytes each make 146 bytes, and ByteBuffer writes
        // big-endian by default.
        ByteBuffer buffer = ByteBuffer.allocate(146).put((byte) packet).put((byte) n);
        for (int i = 0; i < 72; i++) {
            // Point i of block n is 1000 + 72n + i, so the joined spectrum counts up by one from
            // 1000. For example, block 2, point 5 is 1149, which is index 149 of the result.
            buffer.putChar((char) (1000 + 72 * n + i));
        }
        return buffer.array();
    }

    @Test
    public void fourBlocksOfOnePacketMakeTheSpectrumInOrder() {
        SpectrumDataBuilder builder = new SpectrumDataBuilder();

        assertEquals(BleUtils.DataBuilderResult.BLOCK_OK, builder.UnpackSpectrumData(block(7, 0)));
        assertEquals(BleUtils.DataBuilderResult.BLOCK_OK, builder.UnpackSpectrumData(block(7, 1)));
        assertEquals(BleUtils.DataBuilderResult.BLOCK_OK, builder.UnpackSpectrumData(block(7, 2)));
        // Only the fourth block, index 3, reports DATA_COMPLETED, since 4 × 72 = 288 points.
        assertEquals(BleUtils.DataBuilderResult.DATA_COMPLETED, builder.UnpackSpectrumData(block(7, 3)));

        assertEquals(288, builder.getSpectrumValues().size());
        for (int i = 0; i < 288; i++) {
            // The comparison is exact because each value from 1000 to 1287 is an integer that a
            // float holds without rounding.
            assertEquals(1000f + i, builder.getSpectrumValues().get(i), 0f);
        }
    }

    @Test
    public void aBlockOfAnotherPacketOrSizeIsRejected() {
        SpectrumDataBuilder builder = new SpectrumDataBuilder();
        builder.UnpackSpectrumData(block(7, 0));

        // Block 1 would be in turn after block 0, but packet 8 differs from the packet 7 already
        // started.
        assertEquals(BleUtils.DataBuilderResult.ERR, builder.UnpackSpectrumData(block(8, 1)));
        // Twenty zero bytes are far short of the 146 that a block takes.
        assertEquals(BleUtils.DataBuilderResult.ERR, builder.UnpackSpectrumData(new byte[20]));
        assertEquals(0, builder.getSpectrumValues().size());
    }

    /** A block out of turn, twice, or after a reset is rejected, and no short spectrum completes. */
    @Test
    public void blocksOutOfTurnAreRejected() {
        SpectrumDataBuilder builder = new SpectrumDataBuilder();
        builder.UnpackSpectrumData(block(7, 0));
        // Block 1 is skipped here.
        assertEquals(BleUtils.DataBuilderResult.ERR, builder.UnpackSpectrumData(block(7, 2)));

        builder.UnpackSpectrumData(block(7, 0));
        builder.UnpackSpectrumData(block(7, 1));
        assertEquals(BleUtils.DataBuilderResult.ERR, builder.UnpackSpectrumData(block(7, 1)));
        builder.UnpackSpectrumData(block(7, 2));
        // Only blocks 0, 1 and 2 have been taken, with an error between them, so block 3 must not
        // complete a spectrum of fewer than 288 points.
        assertEquals(BleUtils.DataBuilderResult.ERR, builder.UnpackSpectrumData(block(7, 3)));

        builder.ClearPreviousResults();
        // After ClearPreviousResults, a sequence cannot start at block 2, even with packet number
        // 0.
        assertEquals(BleUtils.DataBuilderResult.ERR, builder.UnpackSpectrumData(block(0, 2)));
        assertEquals(0, builder.getSpectrumValues().size());
    }
}
