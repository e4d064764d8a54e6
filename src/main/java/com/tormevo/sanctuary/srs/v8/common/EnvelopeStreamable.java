package com.tormevo.sanctuary.srs.v8.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

// exposes an envelope map and can write itself out as a stream, in current or legacy form
public interface EnvelopeStreamable {

	public TreeMap getEnvelope();		
	
	public InputStream toStream() throws IOException;
	public InputStream toLegacyStream() throws IOException;
	
}
