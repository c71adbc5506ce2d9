// Stand-in for the TakePhoto library, which no registry serves: only what the app calls.
package org.devio.takephoto.model;

public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
