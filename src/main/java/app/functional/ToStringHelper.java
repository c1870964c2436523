/*
 * Builds strings of the form ClassName{name=value, ...} from a linked list of ValueHolder nodes.
 * head is an empty sentinel that is never printed, and tail starts at that same node.
 */
package app.functional;

import app.functional.ValueHolder;

import java.util.Arrays;

public final class ToStringHelper {
    public final String className;
    public final ValueHolder head;
    public ValueHolder tail;

    public ToStringHelper(String str) {
        ValueHolder valueHolder = new ValueHolder(null);
        this.head = valueHolder;
        this.tail = valueHolder;
        this.className = str;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(32);
        sb.append(this.className);
        sb.append('{');
        ValueHolder valueHolder = (ValueHolder) this.head.next;
        String str = "";
        while (valueHolder != null) {
            Object obj = valueHolder.value;
            // The separator is empty for the first entry and ", " afterwards, so no leading comma
            // appears. Entries without a name print only their value.
            sb.append(str);
            String str2 = (String) valueHolder.name;
            if (str2 != null) {
                sb.append(str2);
                sb.append('=');
            }
            if (obj != null && obj.getClass().isArray()) {
                // Wrapping the array in a one-element Object[] lets deepToString handle every
                // element type, including primitive and nested arrays; the outer brackets are then
                // cut off. Example: int[]{1,2} gives [[1, 2]], which is appended as [1, 2].
                String deepToString = Arrays.deepToString(new Object[]{obj});
                sb.append(deepToString, 1, deepToString.length() - 1);
            } else {
                sb.append(obj);
            }
            valueHolder = (ValueHolder) valueHolder.next;
            str = ", ";
        }
        sb.append('}');
        return sb.toString();
    }
}
