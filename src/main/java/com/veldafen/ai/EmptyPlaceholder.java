/*
 * Declares no members: a final class with only the implicit no-argument constructor.
 */
package com.veldafen.ai;

public final class EmptyPlaceholder {
}
