/*
 * A box with the four-character type tenc and no fields of its own.
 */
package com.media.encryption.entries;

import com.boxes.base.common.TypedBox;

public class TrackEncryptionBox extends TypedBox {
    public TrackEncryptionBox() {
        super("tenc");
    }
}
