/*
 * Converts tire pressure between PSI, kPa and bar, and temperature between Celsius and Fahrenheit.
 * The string-keyed methods pick a converter by exact unit text and pass the value through, or
 * return a default, for unlisted units. pressureToInt and pressureToFloat convert between a bar
 * float and an int in the chosen unit.
 */
package com.obnetra.tpms.util;

import java.math.BigDecimal;

public class UnitConverter {
    /**
     * @Description psi转kpa
     */
    public static int psiToKpa(int value) {
        // Integer math truncates, e.g. 32 psi gives 32000 / 145 = 220, not 221.
        return value * 1000 / 145;
    }

    /**
     * @Description 乘10除以145，保留1位小数
     */
    public static float psiToBar(int value) {
        // For example, 32 psi gives 320 / 145 = 2.2069; times 10 this rounds to 22, giving 2.2
        // bar.
        return Math.round(value * 10 / 145.0F * 10.0F) / 10.0F;
    }

    /**
     * @Description kpa转psi，四舍五入取整
     */
    public static int kpaToPsi(int kpa) {
        // BigDecimal keeps 0.145 exact before half-up rounding, e.g. 220 kPa gives 31.9, rounded
        // to 32.
        return BigDecimal.valueOf(kpa).multiply(BigDecimal.valueOf(0.145)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * @Description 除以100，保留1位小数
     */
    public static float kpaToBar(int value) {
        // For example, 225 kPa gives 22.5 tenths, which Math.round takes up to 23, so 2.3 bar.
        return Math.round(value / 100.0F * 10.0F) / 10.0F;
    }

    /**
     * @Description 乘145除以10，四舍五入取整
     */
    public static int barToPsi(float value) {
        // For example, 2.2 bar gives 31.9, rounded to 32 psi.
        return Math.round(145.0F * value / 10.0F);
    }

    /**
     * @Description kpa参数是1位小数类型转int类型（乘以100）
     */
    public static int barToKpa(float bar) {
        // Rounds to the nearest whole kPa, e.g. 2.1 gives 210.
        return Math.round(bar * 100);
    }

    /**
     * @Description 摄氏度转华氏度
     */
    public static int celsiusToFahrenheit(int celsius) {
        // The cast truncates toward zero, e.g. 37 °C gives 98.6, returned as 98.
        return (int) (celsius * 1.8 + 32);
    }

    /**
     * @Description 华氏度转摄氏度
     */
    public static int fahrenheitToCelsius(int fahrenheit) {
        // Truncates toward zero, e.g. 0 °F gives -17.8, returned as -17, so a round trip can
        // drift.
        return (int) ((fahrenheit - 32) / 1.8);
    }

    /**
     * @Description convertTemperature
     * @param from 来源类型
     * @param to 目标类型
     * @param currentValue 等待转化的值
     */
    public static int convertTemperature(String from, String to, int currentValue) {
        int result = currentValue;
        // Units must match "°C" or "°F" exactly. Any other pair returns the value unchanged, and a
        // null from throws NullPointerException.
        switch (from) {
            case "°C":
                switch (to) {
                    case "°F":
                        result = celsiusToFahrenheit(currentValue);
                        break;
                }
                break;
            case "°F":
                switch (to) {
                    case "°C":
                        result = fahrenheitToCelsius(currentValue);
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * @Description 空气压力单位转换 from --> to
     */
    public static int convertPressure(String from, String to, int currentValue) {
        int result = currentValue;
        // Only PSI and KPA are handled here. Any other pair, including the same unit twice,
        // returns the value unchanged.
        switch (from) {
            case "PSI":
                switch (to) {
                    case "KPA":
                        result = psiToKpa(currentValue);
                        break;
                }
                break;
            case "KPA":
                switch (to) {
                    case "PSI":
                        result = kpaToPsi(currentValue);
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * @Description 气压单位转int
     */
    public static int pressureToInt(String unit, float value) {
        int result = 0;
        // Other units give 0, whereas pressureToFloat returns the input unchanged for them.
        switch (unit) {
            case "PSI":
                result = barToPsi(value);
                break;
            case "KPA":
                result = barToKpa(value);
                break;
        }
        return result;
    }

    /**
     * @Description 气压单位转float
     */
    public static float pressureToFloat(String unit, int value) {
        float result = value;
        switch (unit) {
            case "PSI":
                result = psiToBar(value);
                break;
            case "KPA":
                result = kpaToBar(value);
                break;
        }
        return result;
    }
}
