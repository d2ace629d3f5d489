/*
 * Checks the moon phase calculator against itself for the current date: main must print a cycle
 * day from 0 to 29, and the segment must match the range that day falls into.
 */
package com.raldeza.walkingobjectslwp;

import com.raldeza.walkingobjectslwp.util.MoonPhaseCalculator;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MoonPhaseCalculatorTest {

	@Test
	public void mainPrintsTheCurrentPhase() {
		// System.out is restored in finally, so a failure inside main cannot leave later tests
		// printing into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			MoonPhaseCalculator.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String line = printed.toString().trim();
		assertTrue(line, line.matches("Current moon phase is: ([0-9]|[12][0-9])"));
	}

	@Test
	public void theSegmentFollowsTheDayOfTheCycle() {
		// Days 0, 1 and 29 are new moon; 2-5, 6-9, 10-13, 14-16, 17-20, 21-24, 25-28 the lit phases.
		int[] firstDays = { 2, 6, 10, 14, 17, 21, 25, 29 };
		int day = MoonPhaseCalculator.calculateCurrentMoonPhase();
		int segment = 0;
		// Segment 0 remains for days 0, 1 and 29. Day 15, for example, lies in 14-16, which is i =
		// 3, so the expected segment is 4.
		for (int i = 0; i < 7; i++)
			if (day >= firstDays[i] && day < firstDays[i + 1]) segment = i + 1;
		assertEquals(segment, MoonPhaseCalculator.calculateCurrentMoonPhaseSegment());
	}
}
