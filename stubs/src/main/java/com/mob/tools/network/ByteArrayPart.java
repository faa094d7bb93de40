// Stands in for the Mob tools HTTP library's byte body (com.mob.tools.network.ByteArrayPart).
package com.mob.tools.network;

public class ByteArrayPart {

    final byte[] buffer;

    public ByteArrayPart(byte[] buffer) {
        this.buffer = buffer;
    }
}
