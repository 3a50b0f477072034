package com.jalvono.delphi.obu.domain.model.status;

import com.jalvono.delphi.obu.data.rest.Resource;

/**
 * A response body kept as raw bytes, such as a static map image.
 */
public class ByteArrayResource implements Resource {

    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
