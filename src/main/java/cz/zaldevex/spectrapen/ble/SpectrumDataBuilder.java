package cz.zaldevex.spectrapen.ble;

import java.util.ArrayList;

/***
 * Adding more functionality to packet buffer, to check if data are completed and create proper output
 *
 *
 */
public class SpectrumDataBuilder extends DataPacketBuffer {

    public SpectrumDataBuilder() {
        super();
    }

    public void ClearPreviousResults() {
        clearPacket();
    }

    /**
     * Returns packet data in float list
     *
     * @return ArrayList<Float>
     */
    public ArrayList<Float> getSpectrumValues() {
        // Returns the live list, which the next block 0 clears, so copy it before feeding more
        // blocks.
        return mSpectrumData;
    }

    /**
     * Feeds one block. Returns ERR when the block is rejected; otherwise returns whether the
     * packet is complete.
     */
    public BleUtils.DataBuilderResult UnpackSpectrumData(byte[] data_block) {
        BleUtils.DataBuilderResult result;

        result = addBlock(data_block);

        if (result == BleUtils.DataBuilderResult.BLOCK_OK) {

            return isDataValid();
        }

        return BleUtils.DataBuilderResult.ERR;

    }

}
