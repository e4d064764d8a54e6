package com.tormevo.sanctuary.c8;

import java.util.Properties;

/**
 * Object that converts itself to Properties for transport (srs.util.PropertiesEncoderDecoder.encode).
 */
public interface IPropertiesMarshaller
{
	Properties toProperties();
}
