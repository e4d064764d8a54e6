package com.tormevo.sanctuary.c8;

/**
 * A warning with a level.
 */
public interface SanctWarning
{
	int getWarningLevel();
}
