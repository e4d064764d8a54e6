package com.tormevo.sanctuary.srs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.tormevo.sanctuary.lm.mgr.TrialSlipsRequest;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class PropertiesEncoderDecoderTest
{
	private static String encoded()
	{
		return PropertiesEncoderDecoder.encode(new TrialSlipsRequest("j\u00f6rg", "a:_:b@example.com", "pw", "en", "1"));
	}

	@Test
	void encodedBlockIsOneFormSafeLineThatDecodesBack()
	{
		String block = encoded();
		assertEquals(true, block.matches("[A-Za-z0-9_-]+"), block);
		Properties props = PropertiesEncoderDecoder.decode(block);
		assertEquals("j\u00f6rg", props.getProperty("username"));
		assertEquals("a:_:b@example.com", props.getProperty("email"));
		assertNull(props.getProperty("lec"));
	}

	@Test
	void damagedBlockGivesTheDecodingError()
	{
		String block = encoded();
		char c = block.charAt(20);
		String damaged = block.substring(0, 20) + (c == 'A' ? 'B' : 'A') + block.substring(21);
		assertEquals("1", PropertiesEncoderDecoder.decode(damaged).getProperty("lec"));
		assertEquals("1", PropertiesEncoderDecoder.decode(block.substring(0, 12)).getProperty("lec"));
		assertEquals("1", PropertiesEncoderDecoder.decode(null).getProperty("lec"));
	}
}
