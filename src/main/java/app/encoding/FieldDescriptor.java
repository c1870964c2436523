/*
 * Names a field for encoding and carries a map of extra properties. of gives an empty map, and
 * builderOf hands construction to DescriptorBuilder. Two descriptors are equal only when both the
 * name and the property map are equal. hashCode combines the same two parts, so equal descriptors
 * hash alike.
 */
package app.encoding;

import java.util.Collections;
import java.util.Map;

import support.DescriptorBuilder;

public final class FieldDescriptor {

  public final String name;
  public final Map properties;

  public FieldDescriptor(String name, Map properties) {
    this.name = name;
    this.properties = properties;
  }

  public static DescriptorBuilder builderOf(String name) {
    return new DescriptorBuilder(15, name);
  }

  public static FieldDescriptor of(String name) {
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  @Override
  public String toString() {
    // Only the property values are printed, not their keys.
    return "FieldDescriptor{name="
        + this.name
        + ", properties="
        + this.properties.values()
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor fieldDescriptor = (FieldDescriptor) o;
    return this.name.equals(fieldDescriptor.name)
        && this.properties.equals(fieldDescriptor.properties);
  }

  @Override
  public int hashCode() {
    return this.properties.hashCode() + (this.name.hashCode() * 31);
  }
}
