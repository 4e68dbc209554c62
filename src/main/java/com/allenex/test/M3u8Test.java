/*
 * Instrumentation test case that holds the URL of an m3u8 playlist served from localhost.
 */
package com.allenex.test;

import android.test.InstrumentationTestCase;

public class M3u8Test extends InstrumentationTestCase{

	String m3u8Url = "http://localhost:8080/examples/lsn_450x254_15fps.m3u8";
	
	public void testM3u8() {
		
	}
}
