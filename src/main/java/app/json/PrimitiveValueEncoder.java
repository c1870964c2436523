/*
 * Value encoder that writes one bare value into a ValueEncoderContext: variant 0 treats the object
 * as a String, any other variant as a Boolean. An object of the wrong type throws
 * ClassCastException at the cast.
 */
package app.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class PrimitiveValueEncoder implements ValueEncoder {
    public final int variant;

    public PrimitiveValueEncoder(int i) {
        this.variant = i;
    }

    @Override // app.encoding.Encoder
    public final void encode(Object obj, Object obj2) throws IOException {
        switch (this.variant) {
            case 0:
                String str = (String) obj;
                ((ValueEncoderContext) obj2).add(str);
                return;
            default:
                Boolean bool = (Boolean) obj;
                ((ValueEncoderContext) obj2).add(bool);
                return;
        }
    }
}
