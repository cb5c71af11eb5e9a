/*
 * Callback for SD card queries and formatting. Implementers must handle both getSDCardResult
 * overloads and the format result.
 */
package com.sky.lib.jwcamera.listener;

public interface SDCardDataListener {

    void getSDCardResult(int result, int sdStatus);

    /**
     * The four-int overload also reports total, free and recorded capacity along with the status.
     */
    void getSDCardResult(int totalCapacity, int freeCapacity, int recordedCapacity, int sdStatus);

    void sdFormatResult(int sdFormatStatus);
}
