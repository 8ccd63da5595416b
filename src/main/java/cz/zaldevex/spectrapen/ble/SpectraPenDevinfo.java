/*
 * Plain holder for device information strings and a pixel count; a field that is never set reads
 * as empty or zero rather than null.
 */
package cz.zaldevex.spectrapen.ble;

/**
 * Device info struct of spectrapen
 *
 */
class SpectraPenDevinfo {

    public String ManufacturerName = "";
    public String ModelNumber = "";
    public String SerialNumber = "";
    public String FirmwareRevision = "";
    public String HardwareRevision = "";

    public String Sensor = "";
    public Integer Pixels = 0;

    public String Front = "";
    public String LED = "";
    public String Filter = "";
    public String SensorNumber = "";

}
