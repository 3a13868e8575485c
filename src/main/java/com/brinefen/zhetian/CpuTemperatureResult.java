/*
 * Immutable pair of a CPU temperature reading and the path of the file it came from, passed to the
 * temperature finder's observers.
 */
package com.brinefen.zhetian;

public class CpuTemperatureResult {
    //temp
    private int temp;
    //数据来源文件路径
    private String filePath;

    public CpuTemperatureResult(String filePath, int temp) {
        this.filePath = filePath;
        this.temp = temp;
    }
    public String getFilePath() {
        return filePath;
    }
    public int getTemp() {
        return temp;
    }
}
