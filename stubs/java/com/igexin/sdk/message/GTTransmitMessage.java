// Stand-in for Getui's GTTransmitMessage (com.igexin.sdk): the Getui SDK is not served by any
// registry reachable here and needs Getui's push service. A pass-through message is its payload
// bytes, handed over by whoever plays the push service (in tests, the test).
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
