package com.veldafen.ai;

/**
 * Marker interface for the activity component.
 */
public interface ActivityComponentMarker {
}
