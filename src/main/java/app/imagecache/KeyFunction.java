/*
 * Contract for turning request data and its context into a string key.
 */
package app.imagecache;

import images.ImageRequestContext;

public interface KeyFunction {
   String key(Object data, ImageRequestContext options);
}
