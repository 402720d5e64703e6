/*
 * Builds a device identifier by joining manufacturer and model with an underscore and encoding
 * each space as %20, so Maker and X 1 give Maker_X%201.
 */
package cec.cfloat;

import pt.cec.guinchofw.GuinchoKit;

class gDeviceModelName {
    GuinchoKit guinchoKit;
    AppData appData;
    String deviceManufacturer;
    String deviceModel;
    String realDeviceName;

    /**
     * Only stores the references; getDeviceNameFor does not use them.
     */
    void initDeviceModelSearchWith(AppData appDataIn,GuinchoKit guinchoKitIn) {
        appData=appDataIn;
        guinchoKit=guinchoKitIn;
    }

    String getDeviceNameFor(String deviceModelIn,String deviceManufacturerIn) {
        deviceModel=deviceModelIn;
        deviceManufacturer=deviceManufacturerIn;
        realDeviceName=deviceManufacturer+"_"+deviceModel;
        if(realDeviceName.contains(" ")) {
            realDeviceName=realDeviceName.replace(" ","%20");
        }
        return realDeviceName;
    }
}
