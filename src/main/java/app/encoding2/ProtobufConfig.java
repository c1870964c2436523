/*
 * Carries a field's protobuf tag and integer encoding as a concrete Protobuf annotation value.
 * ProtobufDataEncoderContext reads it from a FieldDescriptor's properties to build wire keys.
 */
package app.encoding2;

public final class ProtobufConfig implements Protobuf {
    public final int tag;
    public final IntEncoding intEncoding;

    public ProtobufConfig(int tag, IntEncoding intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }

    /**
     * Returns Protobuf.class, so the object reports itself as that annotation type wherever it is
     * stored or compared.
     */
    @Override
    public Class<Protobuf> annotationType() {
        return Protobuf.class;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Protobuf)) {
            return false;
        }

        ProtobufConfig other = (ProtobufConfig) o;
        return this.tag == other.tag && this.intEncoding.equals(other.intEncoding);
    }

    @Override
    public int hashCode() {
        // Mixes both fields, which keeps it consistent with equals comparing tag and intEncoding.
        return (14552422 ^ this.tag) + (this.intEncoding.hashCode() ^ 2041407134);
    }

    @Override
    public String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf("
                + "tag=" + this.tag + "intEncoding=" + this.intEncoding + ")";
    }
}
