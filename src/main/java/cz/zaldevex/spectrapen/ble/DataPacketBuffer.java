package cz.zaldevex.spectrapen.ble;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Class to handle fragmented data
 *
 */
class DataPacketBuffer {

    /**
     * Block data size in bytes (without header)
     */
    private static final int SPECTRUM_DATA_BLOCK_B_SIZE = 144;

    /***
     * Number of bytes in one received block including header
     */
    private static final int SPECTRUM_DATA_BUFFER_BLOCK_B_SIZE = 146;

    /***
     * Number of bytes in the buffer for spectrum data packet header
     */
    private static final int SPECTRUM_DATA_BUFFER_BLOCK_HEADER_B_SIZE = 2;


    /***
     * Number of bytes in the buffer for spectrum data packet
     */
    private static final int SPECTRUM_DATA_BUFFER_B_SIZE = 576;

    /**
     * Number of points in spectrum data
     */
    public static final int SPECTRUM_DATA_LEN = 288;

    /**
     * Maximum value of spectrum point
     */
    public static final int SPECTRUM_MAX_VAL = 65535;

    /**
     * Number of blocks in data packet
     */
    private static final int SPECTRUM_DATA_BUFFER_BLOCKS = 4;



    /**
     * Each block payload is 144 bytes, or 72 16-bit points, so block n fills points [72n, 72n +
     * 72): 0-72, 72-144, 144-216 and 216-288. That gives the 288 points of SPECTRUM_DATA_LEN from
     * 576 bytes.
     */
    private final static int[] BLOCK_0_IDX = new int[] {0, 0 + SPECTRUM_DATA_BLOCK_B_SIZE / 2 };
    private final static int[] BLOCK_1_IDX = new int[] {SPECTRUM_DATA_BLOCK_B_SIZE / 2, 1 * SPECTRUM_DATA_BLOCK_B_SIZE / 2 + SPECTRUM_DATA_BLOCK_B_SIZE / 2 };
    private final static int[] BLOCK_2_IDX = new int[] {2 * SPECTRUM_DATA_BLOCK_B_SIZE / 2, 2* SPECTRUM_DATA_BLOCK_B_SIZE / 2 + SPECTRUM_DATA_BLOCK_B_SIZE / 2 };
    private final static int[] BLOCK_3_IDX = new int[] {3 * SPECTRUM_DATA_BLOCK_B_SIZE / 2, 3 * SPECTRUM_DATA_BLOCK_B_SIZE / 2 + SPECTRUM_DATA_BLOCK_B_SIZE / 2 };


    /***
     * Positions of each block in spectrum data
     */
    private final ArrayList<BlockPositions> blockPositions;

    /***
     * Packet number of each received block
     */
    public Integer[] block_num_buffer;

    /***
     * Currently assembled block
     */
    private byte[] block_buff;

    /***
     * Current block number
     */
    private int block_num;

    /***
     * Current packet number
     */
    private int packet_number;

    /***
     * List of spectrum value points
     */
    public ArrayList<Float> mSpectrumData;

    public DataPacketBuffer() {

        blockPositions = new ArrayList<>(SPECTRUM_DATA_BUFFER_BLOCKS);
        // Must exist before clearPacket runs below, because clearPacket clears this list.
        mSpectrumData = new ArrayList<>(SPECTRUM_DATA_LEN);
        block_num_buffer = new Integer[SPECTRUM_DATA_BUFFER_BLOCKS];

        // array allocation
        clearPacket();

        blockPositions.add(new BlockPositions(BLOCK_0_IDX));
        blockPositions.add(new BlockPositions(BLOCK_1_IDX));
        blockPositions.add(new BlockPositions(BLOCK_2_IDX));
        blockPositions.add(new BlockPositions(BLOCK_3_IDX));
    }


    /**
     * Adds block to spectrum data and returns if successful
     *
     * @param data_block Data block
     * @return DataBuilderResult enum
     */
    public BleUtils.DataBuilderResult addBlock(byte[] data_block) {

        // Keeps a reference to the caller's array, not a copy.
        block_buff = data_block;

        if (isBlockValid() == BleUtils.DataBuilderResult.BLOCK_OK) {

            // Skips the two header bytes (packet number, block index) and copies the 144 payload
            // bytes. The default big-endian order applies, so getChar reads each point as an
            // unsigned 16-bit value from 0 to 65535. The cast to Buffer before rewind keeps the
            // call working on older runtimes.
            ByteBuffer buffer = ByteBuffer.allocate(SPECTRUM_DATA_BLOCK_B_SIZE).put(block_buff, SPECTRUM_DATA_BUFFER_BLOCK_HEADER_B_SIZE, SPECTRUM_DATA_BLOCK_B_SIZE);
            ((Buffer) buffer).rewind();

            // Blocks are expected in order 0 to 3, each once, so the list must hold exactly
            // copy_from points. A block lost, out of turn or repeated fails this and resets the
            // packet.
            if (block_num >= 0 && block_num < blockPositions.size() && mSpectrumData.size() == blockPositions.get(block_num).copy_from) {

                // Inserts at index i, which is the end of the list.
                for (int i = blockPositions.get(block_num).copy_from; i < blockPositions.get(block_num).copy_to; i++) {
                    mSpectrumData.add(i, (float) buffer.getChar());
                }

                return BleUtils.DataBuilderResult.BLOCK_OK;
            }

            clearPacket();
            return BleUtils.DataBuilderResult.ERR;
        }

        return BleUtils.DataBuilderResult.ERR;
    }

    /**
     * Byte 0 is the packet number and byte 1 the block index. Block 0 starts a new packet and
     * discards any partial one. The other blocks must carry the packet number of that block 0, and
     * any rejection resets the packet.
     */
    private BleUtils.DataBuilderResult isBlockValid() {

        // test if block size is ok
        if (block_buff == null || block_buff.length != SPECTRUM_DATA_BUFFER_BLOCK_B_SIZE) {
            clearPacket();
            return BleUtils.DataBuilderResult.ERR;
        }

        BleUtils.DataBuilderResult result;

        // 1st block
        if (block_buff[1] == 0x00) {

            clearPacket();
            // Stored as a signed byte value (-128 to 127) so it matches the byte comparison below.
            packet_number = block_buff[0];
            block_num = block_buff[1];
            block_num_buffer[block_num] = packet_number;
            result = BleUtils.DataBuilderResult.BLOCK_OK;

        // > 1st block
        } else if (block_buff[0] == packet_number) {

            int received_block_num = block_buff[1];
            if (received_block_num < 0 || received_block_num >= SPECTRUM_DATA_BUFFER_BLOCKS) {
                clearPacket();
                return BleUtils.DataBuilderResult.ERR;
            }
            block_num = received_block_num;
            block_num_buffer[block_num] = packet_number;
            result = BleUtils.DataBuilderResult.BLOCK_OK;

        //ERROR not consistent  packet_number
        } else {
            clearPacket();
            return BleUtils.DataBuilderResult.ERR;
        }

        return result;
    }

    /**
     * Returns BLOCK_OK while any of the four slots is empty, and DATA_COMPLETED once all four hold
     * the same packet number.
     */
    public BleUtils.DataBuilderResult isDataValid() {

        if(block_num_buffer[0] == null || block_num_buffer[1] == null || block_num_buffer[2] == null || block_num_buffer[3] == null) {
            return BleUtils.DataBuilderResult.BLOCK_OK;
        }

        // Compares Integer objects with ==. This matches only because boxed values from -128 to
        // 127 are cached instances, and the byte-range values here always fall in that range.
        if(block_num_buffer[0] == block_num_buffer[1] && block_num_buffer[1] == block_num_buffer[2] && block_num_buffer[2] == block_num_buffer[3]) {
            return BleUtils.DataBuilderResult.DATA_COMPLETED;
        }

        clearPacket();
        return BleUtils.DataBuilderResult.ERR;
    }

    /**
     * Resets the packet state and the point list. The slot array is replaced, not cleared.
     */
    public void clearPacket() {
        block_num_buffer = new Integer[SPECTRUM_DATA_BUFFER_BLOCKS];
        packet_number = 0;
        block_num = 0;
        mSpectrumData.clear();
    }

}
