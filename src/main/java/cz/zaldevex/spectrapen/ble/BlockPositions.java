/*
 * Holds one block's start and end point indices, read from a two-element array.
 */
package cz.zaldevex.spectrapen.ble;

class BlockPositions {

    int copy_from;
    int copy_to;

    BlockPositions(int[] data_idx){
        copy_from = data_idx[0];
        copy_to = data_idx[1];
    }

}
