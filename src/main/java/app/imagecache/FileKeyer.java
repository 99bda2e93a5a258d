/*
 * Builds a cache key for a File from its path, optionally tagged with its modification time so
 * that an edited file gets a new key.
 */
package app.imagecache;

import images.ImageRequestContext;

import java.io.File;

public final class FileKeyer implements KeyFunction {
   public final boolean includeModified;

   public FileKeyer(boolean includeModified) {
      this.includeModified = includeModified;
   }

   @Override
   public final String key(Object data, ImageRequestContext options) {
      // Any data that is not a File fails this cast.
      File file = (File)data;
      if (this.includeModified) {
         StringBuilder builder = new StringBuilder();
         builder.append(file.getPath());
         builder.append(':');
         builder.append(file.lastModified());
         return builder.toString();
      } else {
         return file.getPath();
      }
   }
}
