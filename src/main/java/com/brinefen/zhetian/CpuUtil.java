/*
 * Finds a CPU temperature by reading a fixed list of kernel thermal files in priority order,
 * wrapped in an RxJava Maybe. Each subscription runs the callable, which tries readTemp on every
 * path until one gives a usable value and wraps that path and value in a CpuTemperatureResult.
 * Nothing is cached, so every subscription reads the files again.
 */
package com.brinefen.zhetian;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;

/**
 * Reads the CPU temperature from the first thermal file that gives a plausible value.
 */
public class CpuUtil {

    /**
     * List order is search priority: a valid reading from an earlier path hides every later one.
     */
    private static final List<String> THERMAL_FILES = Arrays.asList(
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/class/thermal/thermal_zone1/temp",
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
            "/sys/class/hwmon/hwmon0/device/temp1_input",
            "/sys/devices/platform/s5p-tmu/curr_temp",
            "/sys/class/i2c-adapter/i2c-4/4-004c/temperature"
    );

    /**
     * Probes synchronously on the subscribing thread: emits the first valid reading (°C), or
     * completes empty when no file gives one.
     */
    public static Maybe<CpuTemperatureResult> getCpuTemperatureFinder() {
        return Maybe.fromCallable(new Callable<CpuTemperatureResult>() {
            @Override
            public CpuTemperatureResult call() {
                for (String path : THERMAL_FILES) {
                    Integer temp = readTemp(path);
                    if (temp != null) {
                        return new CpuTemperatureResult(path, temp);
                    }
                }
                return null;
            }
        });
    }

    // 读取温度，单位为千分之一度（>1000）时换算成摄氏度；读不到或不在 0~150 之间返回 null
    private static Integer readTemp(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            int value = Integer.parseInt(line.trim());
            // Example: 45000 becomes 45 and passes; 1000 is not above 1000, stays 1000 and is then
            // rejected by the range check.
            if (value > 1000) {
                value = value / 1000;
            }
            return value > 0 && value < 150 ? value : null;
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }
}
