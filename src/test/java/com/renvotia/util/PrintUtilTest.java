/*
 * Pins PrintUtil's column layout, where a Chinese character counts as 2 bytes and an ASCII
 * character as 1. The first test checks byte counting and padding. The second checks how an
 * overlong first column wraps, with the other columns printed beside its last line or, for
 * threeColumnSameWidth, the rest of the name moved below the row.
 */
package com.renvotia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrintUtilTest {

    @Test
    public void columnsArePaddedInGb2312BytesOnA32ByteLine() {
        // 沪 counts 2, and A and 1 count 1 each, giving 4.
        assertEquals(4, PrintUtil.getBytesLength("沪A1"));
        // 机油 takes 4 bytes, and 7 spaces pad it to 11 before the 2; 10 spaces separate 2 from 90.
        assertEquals("机油" + " ".repeat(7) + "2" + " ".repeat(10) + "90", PrintUtil.threeColumnSameWidth("机油", "2", "90"));
        assertEquals("机油" + " ".repeat(7) + "1" + "  " + "90" + " ".repeat(8) + "90",
                PrintUtil.fourColumnSpec("机油", "1", "90", "90"));
    }

    @Test
    public void longFirstColumnWrapsWithTheOtherColumnsBeside() {
        String name = "一二三四五六七八九十甲乙丙丁戊己庚辛壬癸子丑寅";
        // The first line holds 11 characters (22 bytes) and the second 9 (18 bytes); the last 3
        // characters are 6 bytes, and 6 + 23 spaces + 3 bytes of 9.0 make 32.
        assertEquals(name.substring(0, 11) + "\n" + name.substring(11, 20) + "\n" + name.substring(20) + " ".repeat(23) + "9.0\n",
                PrintUtil.twoColumnSameSpace(name, "9.0"));
        String longName = name + "卯辰巳午未申酉";
        assertEquals(longName.substring(0, 11) + "\n" + longName.substring(11, 20) + "\n" + longName.substring(20) + " ".repeat(9) + "9.0\n",
                PrintUtil.twoColumnSameSpace(longName, "9.0"));
        // ASCII text breaks after the 11 bytes of Bosch wiper, and the 17-byte remainder plus 11
        // spaces plus 45.0 makes 32.
        assertEquals("Bosch wiper\n blade 600mm pair" + " ".repeat(11) + "45.0\n",
                PrintUtil.twoColumnSameSpace("Bosch wiper blade 600mm pair", "45.0"));
        // The first column keeps 5 characters (10 bytes) and a space, 11 bytes in all, and the
        // rest of the name goes on a line after the row.
        assertEquals("全合成机油 2" + " ".repeat(10) + "90\n保养套餐", PrintUtil.threeColumnSameWidth("全合成机油保养套餐", "2", "90"));
        assertEquals("全合成机油\n保养套餐" + " ".repeat(3) + "1" + "  " + "90" + " ".repeat(8) + "90",
                PrintUtil.fourColumnSpec("全合成机油保养套餐", "1", "90", "90"));
        assertEquals("Castr\nol 5W-30" + " ".repeat(3) + "1" + "  " + "90" + " ".repeat(8) + "90",
                PrintUtil.fourColumnSpec("Castrol 5W-30", "1", "90", "90"));
    }
}
