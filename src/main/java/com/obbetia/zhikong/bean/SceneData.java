/*
 * Five raw bytes for a colour light in a scene: switch, colour and brightness. Only setters exist,
 * and each stores its byte unchanged, so a value of 128..255 must be cast and then reads as
 * negative, for example 200 as -56.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;

/**
 * 彩灯在场景中的设置：data1 开关，data2..data4 颜色（色调、饱和度），data5 亮度
 */
public class SceneData implements Serializable {
    private byte data1;
    private byte data2;
    private byte data3;
    private byte data4;
    private byte data5;

    public void setData1(byte data1) {
        this.data1 = data1;
    }

    public void setData2(byte data2) {
        this.data2 = data2;
    }

    public void setData3(byte data3) {
        this.data3 = data3;
    }

    public void setData4(byte data4) {
        this.data4 = data4;
    }

    public void setData5(byte data5) {
        this.data5 = data5;
    }
}
