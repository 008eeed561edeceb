// Stand-in for EasyPhotos' ImageEngine (com.huantansheng.easyphotos.engine): the type of the image
// loader the app hands to createAlbum. The system picker draws its own thumbnails, so nothing is
// called on it.
package com.huantansheng.easyphotos.engine;

public interface ImageEngine {
}
