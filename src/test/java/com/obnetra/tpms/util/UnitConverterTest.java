/*
 * Pins UnitConverter's conversions and rounding with worked values.
 */
package com.obnetra.tpms.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConverterTest {

    @Test
    public void convertsBetweenKpaPsiAndBar() {
        assertEquals(35, UnitConverter.kpaToPsi(240));
        // Some directions drop the fraction: 30 PSI is about 206.8 kPa, giving 206, and 100 °F is
        // about 37.8 °C, giving 37.
        assertEquals(206, UnitConverter.psiToKpa(30));
        assertEquals(2.4f, UnitConverter.kpaToBar(240), 0f);
        assertEquals(2.4f, UnitConverter.psiToBar(35), 0f);
        assertEquals(35, UnitConverter.barToPsi(2.4f));
        assertEquals(250, UnitConverter.barToKpa(2.5f));
        // 2.1f and 4.7f sit just below 2.1 and 4.7, so a plain cast of the product would give 209
        // and 469; 210 and 470 show barToKpa rounds.
        assertEquals(210, UnitConverter.barToKpa(2.1f));
        assertEquals(470, UnitConverter.barToKpa(4.7f));
    }

    @Test
    public void convertsTemperaturesAndLeavesUnknownUnitsAlone() {
        assertEquals(77, UnitConverter.convertTemperature("°C", "°F", 25));
        assertEquals(37, UnitConverter.convertTemperature("°F", "°C", 100));
        assertEquals(25, UnitConverter.convertTemperature("°C", "°C", 25));
        assertEquals(35, UnitConverter.convertPressure("KPA", "PSI", 240));
        // The int convertPressure leaves a BAR target unchanged, 240 in and 240 out; only kpaToBar
        // yields 2.4.
        assertEquals(240, UnitConverter.convertPressure("KPA", "BAR", 240));
    }
}
