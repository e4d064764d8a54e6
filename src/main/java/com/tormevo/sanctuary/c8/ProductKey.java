package com.tormevo.sanctuary.c8;

/**
 * Map key that identifies a product.
 */
public interface ProductKey
{
}
