package org.garranix.garranix;

import android.graphics.ImageDecoder;

import java.io.*;

import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Robolectric's legacy ImageDecoder lacks the SDK 35 form of opening a file descriptor (it returns
 * null, so ImageView.setImageURI of a cover fails): this one reads the descriptor as a stream.
 */
@Implements(ImageDecoder.class)
public class CoverDecoderShadow extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
        return nCreate(new FileInputStream(fd), new byte[8192], animated, source);
    }
}
